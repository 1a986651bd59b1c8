/*
 * Checks the launcher login, refused and then accepted, and the home screen built after a cloud
 * login. That covers one pager page per area that has devices, each device's state text, the
 * security label, the second pager, the side menu opened by button and by fling, and the rebuild
 * after recreate. state() reads the first pager through its adapter's fragments, so it can read
 * pages other than the current one once their fragments have views.
 */
package neat.smart.assistance.phone;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalravex.assistance.utils.ServiceUtil;
import com.tcxy.assistance.DeviceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    /**
     * A wrong password gives a refusal toast and the screen stays. The right password finishes it,
     * starts MainActivity, sets gateway id GW0001 and saves that gateway's device config.
     */
    @Test
    public void launcherLogsInAndAWrongPasswordStays() throws Exception {
        TestSupport.host();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("neat.smart.assistance.phone");
        // The package's launch intent must resolve to LoginActivity.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        ((EditText) login.findViewById(R.id.login_username)).setText("demo");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal nothing was started and the screen stays, so the second attempt runs
        // on the same activity.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.waitFor("the home screen", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("GW0001", ServiceUtil.getService().getZytCore().getAppInfo().getGwid());
        // The config is saved as GW0001.xml in the application's files dir and must parse back
        // into a first spatial that is not empty.
        File saved = new File(ServiceUtil.getService().getFilesDir(), "GW0001.xml");
        assertFalse(DeviceConfig.fromXml(new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"))
                .getFirstSpatial().empty());
    }

    /** The state text the page's grid shows for a device. */
    private static String state(ViewPager pager, int page, String name) {
        // Looks the device up by name in the page's grid adapter and returns its state text, or
        // null when the page has no such device, so waitFor can poll it until the states arrive.
        View view = ((HomeFragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        ListAdapter grid = ((GridView) view.findViewById(R.id.home_grid_view)).getAdapter();
        for (int i = 0; i < grid.getCount(); i++) {
            if (((EquipmentInfo) grid.getItem(i)).getName().equals(name)) {
                return ((EquipmentInfo) grid.getItem(i)).getStateText();
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheAreasTheirDeviceStatesAndSecurity() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.openMain("");
        final MainActivity main = controller.get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewPager);
        // Four spatials have devices; the fifth has none and gets no page.
        assertEquals(4, pager.getAdapter().getCount());
        View page = ((HomeFragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        assertEquals("客厅", ((TextView) page.findViewById(R.id.home_location_text)).getText().toString());
        // 15 devices, less the door station (18) and the light strip (26).
        assertEquals("共13个设备", ((TextView) page.findViewById(R.id.home_info_text)).getText().toString());

        // The checks are joined with and, so the wait lasts until all four living-room cells show
        // their states. The text for 115 begins with a space.
        TestSupport.waitFor("the first page's states", () -> "开".equals(state(pager, 0, "101"))
                && "正开".equals(state(pager, 0, "104")) && "关".equals(state(pager, 0, "105"))
                && " ！".equals(state(pager, 0, "115")));
        // The first cell, the living room's light, shows the first colour set's light, on.
        GridView grid = (GridView) page.findViewById(R.id.home_grid_view);
        // getCreatedFromResId gives the drawable resource the ImageView was set from, so the icon
        // check needs no bitmap comparison.
        TestSupport.waitFor("the light's icon", () -> shadowOf(((ImageView) grid.getChildAt(0).findViewById(R.id.img))
                .getDrawable()).getCreatedFromResId() == R.drawable.darkgreen_light_open);
        TestSupport.waitFor("the security state", () -> "未布防".equals(
                ((TextView) main.findViewById(R.id.btn_open_security)).getText().toString()));
        pager.setCurrentItem(1);
        TestSupport.waitFor("the bedroom's states", () -> "正关".equals(state(pager, 1, "204")) && "关".equals(state(pager, 1, "201")));
        pager.setCurrentItem(2);
        TestSupport.waitFor("the kitchen's states", () -> "停".equals(state(pager, 2, "301")));

        ViewPager pager2 = (ViewPager) main.findViewById(R.id.home_viewPager2);
        // btn_laying switches between the two pagers. The second pager shows two pages while the
        // first is gone, and a second click shows the first again.
        main.findViewById(R.id.btn_laying).performClick();
        assertEquals(View.VISIBLE, pager2.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(2, pager2.getAdapter().getCount());
        main.findViewById(R.id.btn_laying).performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());

        main.findViewById(R.id.btn_slid_more).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        main.findViewById(R.id.btn_slid_more).performClick();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        // A fling from x 10 to x 300 with an x velocity of 2000 opens the side menu, as the button
        // does.
        main.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0),
                MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 300, 310, 0), 2000, 0);
        assertTrue(main.getSlidingMenu().isMenuShowing());

        // Turning the phone builds the screen again, with its areas.
        controller.recreate();
        // The old pager belongs to the destroyed activity, so the new pager is looked up on
        // controller.get().
        ViewPager turned = (ViewPager) controller.get().findViewById(R.id.home_viewPager);
        page = ((HomeFragmentPagerAdapter) turned.getAdapter()).getItem(0).getView();
        assertEquals("客厅", ((TextView) page.findViewById(R.id.home_location_text)).getText().toString());
        controller.pause().stop().destroy();
    }
}
