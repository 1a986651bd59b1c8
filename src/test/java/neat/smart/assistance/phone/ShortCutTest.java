/*
 * Opens the shortcut screen from a cloud-logged-in home screen, adds the first offered device and
 * switches it through the grid, checking the HostStandIn state and toast each time. It then shows
 * that the shortcut is kept per gateway id, and that a confirmed long press removes it. The same
 * Intent is reused to rebuild the screen, so each build reads the stored shortcuts again.
 */
package neat.smart.assistance.phone;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.dalravex.assistance.utils.ServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.HostStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortCutTest {

    @Test
    public void addUseAndRemoveAShortcutOfThisGateway() throws Exception {
        final HostStandIn host = TestSupport.host();
        ActivityController<MainActivity> main = TestSupport.openMain("");
        main.get().findViewById(R.id.btn_pullupbutton).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<ShortCutActivity> cut = Robolectric.buildActivity(ShortCutActivity.class, intent).setup();
        GridView grid = (GridView) cut.get().findViewById(R.id.short_cut_grid);
        assertEquals(0, grid.getAdapter().getCount());

        cut.get().findViewById(R.id.short_cut_add).performClick();
        // clickOnItem(0) picks the first device in the add dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 客厅灯
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        // The first tap switches the device off, so the host must start with it on. host.state
        // reads the X0001 value of device 101.
        TestSupport.waitFor("switched off", () -> "OFF".equals(host.state("101", "X0001")) && "关".equals(ShadowToast.getTextOfLatestToast()));
        grid.performItemClick(null, 0, 0);
        TestSupport.waitFor("switched on", () -> "ON".equals(host.state("101", "X0001")) && "开".equals(ShadowToast.getTextOfLatestToast()));
        cut.pause().stop().destroy();

        // 另一个网关看不到这个快捷设备
        Field gwid = ServiceUtil.getService().getZytCore().getAppInfo().getClass().getDeclaredField("gwid");
        gwid.setAccessible(true);
        gwid.set(ServiceUtil.getService().getZytCore().getAppInfo(), "GW0002");
        ActivityController<ShortCutActivity> other = Robolectric.buildActivity(ShortCutActivity.class, intent).setup();
        assertEquals(0, ((GridView) other.get().findViewById(R.id.short_cut_grid)).getAdapter().getCount());
        other.pause().stop().destroy();
        gwid.set(ServiceUtil.getService().getZytCore().getAppInfo(), "GW0001");

        cut = Robolectric.buildActivity(ShortCutActivity.class, intent).setup();
        grid = (GridView) cut.get().findViewById(R.id.short_cut_grid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work queued by the confirm finish before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getAdapter().getCount());
        cut.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}
