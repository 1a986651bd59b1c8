/*
 * Opens the area details dialog from the title of the home page that holds device "101" and checks
 * it against that page, then follows a change made from the gateway side into the dialog's grid.
 * TestSupport.host and openMain must run first, because the page is only found through
 * MyApplication.fragmentMap once MainActivity is up. MyApplication returns the dialog while it is
 * shown and null once it is dismissed, which the assertSame and assertNull pair checks.
 */
package neat.smart.assistance.phone;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalravex.assistance.utils.ServiceUtil;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AreaDetailsTest {

    @Test
    public void showsTheAreaAndFollowsAChange() throws Exception {
        TestSupport.host();
        ActivityController<MainActivity> main = TestSupport.openMain("");
        View page = MyApplication.getInstance().fragmentMap.get("101").getView();
        page.findViewById(R.id.title_layout).performClick();
        AreaDetailsDialog dialog = (AreaDetailsDialog) ShadowDialog.getLatestDialog();
        assertSame(dialog, MyApplication.getInstance().getAreaDetailsDialog());
        assertEquals("客厅", ((TextView) dialog.findViewById(R.id.area_details_title)).getText().toString());
        final GridView grid = (GridView) dialog.findViewById(R.id.area_details_grid);
        // The dialog's grid must hold exactly as many cells as the home page grid it was opened
        // from.
        assertEquals(((GridView) page.findViewById(R.id.home_grid_view)).getAdapter().getCount(), grid.getAdapter().getCount());
        TestSupport.waitFor("客厅灯 开", () -> state(grid).equals("开"));

        // 网关上关掉客厅灯, 再读一次 (读请求不理会所带的值)
        for (HA_CMDID_E cmd : new HA_CMDID_E[]{HA_CMDID_E.HA_CMDID_DEV_ON_OFF, HA_CMDID_E.HA_CMDID_DEV_READ}) {
            ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
            pm.getAttrEditable().setCmdId(cmd);
            pm.getAttrEditable().setEqName("101");
            pm.getAttrEditable().setValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, "OFF");
            ServiceUtil.getService().getZytCore().getMessageManager().sendMessage(pm);
        }
        TestSupport.waitFor("客厅灯 关", () -> state(grid).equals("关"));

        dialog.dismiss();
        assertNull(MyApplication.getInstance().getAreaDetailsDialog());
        main.pause().stop().destroy();
    }

    /** The state the dialog's adapter draws for 客厅灯 (the area's first device). */
    private static String state(GridView grid) {
        // A null convertView makes the adapter build a fresh cell from its current data, so each
        // poll sees the latest state and not a view drawn earlier.
        return ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.location_text)).getText().toString();
    }
}
