/*
 * Covers devices whose cells start activities: the smart lock, reached only through the gesture
 * lock, and the remote control. tapDevice and draw are static because SceneSecurityAlarmTest draws
 * the same gesture with them. A wrong pattern keeps the gesture screen open with a hint. The right
 * one starts the lock control and finishes the gesture screen.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.HostStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockAndRemoteTest {

    /** Taps a device on its home-screen page, as the user does, and gives the screen it starts. */
    static Intent tapDevice(MainActivity main, String name) throws Exception {
        // Both loops run over the full counts with no break: every match is selected or clicked. A
        // name with no cell leads to no click, and the returned intent is then null.
        HomeViewpagetFragment page = MyApplication.getInstance().fragmentMap.get(name);
        ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (((HomeFragmentPagerAdapter) pager.getAdapter()).getItem(i) == page) {
                pager.setCurrentItem(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) page.getView().findViewById(R.id.home_grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((EquipmentInfo) grid.getAdapter().getItem(i)).getName().equals(name)) {
                grid.performItemClick(null, i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Points are numbered 0 to 8 row by row on a 3×3 grid, with p % 3 as the column and p / 3 as
     * the row, and each touch lands at the centre of its cell. For 0,1,2,4 on a 300 pixel view,
     * block is 100, giving (50,50), (150,50), (250,50) and (150,150). The loop runs one step past
     * the end: the first event is a down, the middle ones are moves, and the extra step repeats
     * the last point as the up.
     */
    static void draw(Activity lock, int... pts) {
        // The drawing view is taken as the last child of the container's first child, so this
        // depends on it being added after the dots.
        ViewGroup content = (ViewGroup) ((ViewGroup) lock.findViewById(R.id.password_gesture_container)).getChildAt(0);
        View line = content.getChildAt(content.getChildCount() - 1);
        int block = line.getWidth() / 3;
        for (int i = 0; i <= pts.length; i++) {
            int p = pts[Math.min(i, pts.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < pts.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            MotionEvent e = MotionEvent.obtain(0, i, action, p % 3 * block + block / 2, p / 3 * block + block / 2, 0);
            line.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void lockOpensAfterTheRightGestureAndOpensAndCloses() throws Exception {
        final HostStandIn host = TestSupport.host();
        ActivityController<MainActivity> main = TestSupport.openMain("");
        ActivityController<GestureLockActivity> gesture = Robolectric.buildActivity(GestureLockActivity.class,
                tapDevice(main.get(), "401")).setup();
        shadowOf(Looper.getMainLooper()).idle();

        draw(gesture.get(), 0, 1, 2, 5);
        assertEquals("密码输入错误", ((TextView) gesture.get().findViewById(R.id.gesture_hint)).getText().toString());
        assertNull(shadowOf(gesture.get()).getNextStartedActivity());
        // Idling 10 ms lets the wrong-pattern state pass on the main looper before the second
        // gesture is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        draw(gesture.get(), 0, 1, 2, 4);
        Intent intent = shadowOf(gesture.get()).getNextStartedActivity();
        assertEquals(DeviceControlSmartLockActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(gesture.get().isFinishing());

        ActivityController<DeviceControlSmartLockActivity> lock = Robolectric.buildActivity(DeviceControlSmartLockActivity.class, intent).setup();
        final TextView status = (TextView) lock.get().findViewById(R.id.lock_status_textview);
        // The lock shows 门已关 once its state has been read. Opening and closing are then each
        // checked on both HostStandIn's X0001 value and the status text.
        TestSupport.waitFor("lock state", () -> status.getText().toString().equals("门已关"));
        lock.get().findViewById(R.id.smart_lock_open).performClick();
        TestSupport.waitFor("lock opened", () -> "ON".equals(host.state("401", "X0001")) && status.getText().toString().endsWith("未布防"));
        lock.get().findViewById(R.id.smart_lock_close).performClick();
        TestSupport.waitFor("lock closed", () -> "OFF".equals(host.state("401", "X0001")) && status.getText().toString().equals("门已关"));
        lock.pause().stop().destroy();
        gesture.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void remoteButtonsAreAcknowledged() throws Exception {
        final HostStandIn host = TestSupport.host();
        ActivityController<MainActivity> main = TestSupport.openMain("");
        ActivityController<DeviceControlTelecontrolActivity> remote = Robolectric.buildActivity(DeviceControlTelecontrolActivity.class,
                tapDevice(main.get(), "110")).setup();
        // The toast is reset before every click, so an earlier 命令发送成功 cannot satisfy the wait for
        // the next button.
        for (int id : new int[]{R.id.yaokongqi_return, R.id.tv_yinliang_jia, R.id.yaokongqi_standby}) {
            ShadowToast.reset();
            remote.get().findViewById(id).performClick();
            TestSupport.waitFor("命令发送成功", () -> "命令发送成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        // These values are checked only after all three presses, so no single button is tied to
        // either one.
        assertEquals("PLUS", host.state("110", "X000A"));
        assertEquals("REP_ALL", host.state("110", "X0009"));
        remote.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}
