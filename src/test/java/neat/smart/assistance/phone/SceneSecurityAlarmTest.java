/*
 * Covers three home-screen features against HostStandIn: the scene list and its activation, the
 * security modes set after the gesture lock, and alarm dialogs pushed by the gateway and cleared
 * with the gesture. The helpers share no state. res identifies a drawable by its resource, scenes
 * builds a SceneActivity and collects what its grid shows, alarm raises an alarm and returns its
 * new dialog, and cancel takes a dialog's positive button through the gesture lock. Every gesture
 * drawn is LockAndRemoteTest.draw with 0,1,2,4.
 */
package neat.smart.assistance.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravex.assistance.utils.ServiceUtil;
import com.dalravex.smarthome.client.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.HostStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SceneSecurityAlarmTest {

    /**
     * Robolectric records the resource id a drawable was created from, so icons and backgrounds
     * are compared as R.drawable ids.
     */
    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * Sets up SceneActivity from the given intent and appends, for each grid item, its label and
     * the icon of a freshly built cell view to the caller's lists. The controller is returned
     * still running, so the caller must tear it down.
     */
    private static ActivityController<SceneActivity> scenes(Intent intent, List<String> labels, List<Integer> icons) {
        ActivityController<SceneActivity> c = Robolectric.buildActivity(SceneActivity.class, intent).setup();
        GridView grid = (GridView) c.get().findViewById(R.id.gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((SceneActivity.SceneInfo) grid.getAdapter().getItem(i)).getLable());
            icons.add(res(((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.img)).getDrawable()));
        }
        return c;
    }

    @Test
    public void scenesAreListedAndActivated() throws Exception {
        HostStandIn host = TestSupport.host();
        ActivityController<MainActivity> main = TestSupport.openMain("");
        // Both the mode button and a downward fling must start SceneActivity. The button's intent
        // is kept to build the screen, while the fling's is checked only by class.
        main.get().findViewById(R.id.text_mode).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        for (int i = 0; i < 3; i++) { // a down fling opens it too
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Three events sent straight to onTouchEvent move at x 200 from y 100 to y 300 over 20
            // ms.
            main.get().onTouchEvent(MotionEvent.obtain(0, i * 10, action, 200, 100 + i * 100, 0));
        }
        assertEquals(SceneActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // The configuration changed at the gateway since the login: s-1 is gone there.
        File saved = new File(ServiceUtil.getService().getFilesDir(), "GW0001.xml");
        // GW0001.xml is rewritten in place, renaming s-1 to s-0, so the app still lists a scene
        // that the gateway lacks.
        Files.write(saved.toPath(), new String(Files.readAllBytes(saved.toPath()), "UTF-8").replace("\"s-1\"", "\"s-0\"").getBytes("UTF-8"));

        List<String> labels = new ArrayList<String>();
        List<Integer> icons = new ArrayList<Integer>();
        ActivityController<SceneActivity> scene = scenes(intent, labels, icons);
        // sid 8 (起床) and 12 (外出) are left out on a zigbee gateway; 报警联动 is listed here.
        assertEquals("[回家, 会客, 睡眠, 观影, 报警联动]", labels.toString());
        assertEquals("[" + R.drawable.scene_huijia_icon + ", " + R.drawable.scene_huike_icon + ", " + R.drawable.scene_shuimian_icon
                + ", " + R.drawable.scene_dianying_icon + ", " + R.drawable.scene_quanguan_icon + "]", icons.toString());
        GridView grid = (GridView) scene.get().findViewById(R.id.gv);
        grid.performItemClick(null, 3, 3); // 观影: 客厅灯 off, 电视 on
        TestSupport.waitFor("情景已激活", () -> ShadowToast.showedToast("情景已激活"));
        assertEquals("OFF", host.state("101", "X0001"));
        assertEquals("ON", host.state("105", "X0001"));
        // The first scene points at an id the gateway no longer knows after the rewrite, so its
        // reply shows as the 情景不存在 toast.
        grid.performItemClick(null, 0, 0);
        TestSupport.waitFor("情景不存在", () -> ShadowToast.showedToast("情景不存在"));
        scene.pause().stop().destroy();

        // With the gateway type set to "wifi", a rebuilt screen lists the two scenes that the
        // zigbee list leaves out, after the same five.
        MyApplication.getInstance().setGateway("wifi");
        labels.clear();
        scenes(intent, labels, icons).pause().stop().destroy();
        assertEquals("[回家, 会客, 睡眠, 观影, 报警联动, 起床, 外出]", labels.toString());
        main.pause().stop().destroy();
    }

    @Test
    public void securityAfterTheGestureSetsTheModesAndCancels() throws Exception {
        final HostStandIn host = TestSupport.host();
        ActivityController<MainActivity> main = TestSupport.openMain("");
        final TextView button = (TextView) main.get().findViewById(R.id.btn_open_security);
        TestSupport.waitFor("未布防", () -> button.getText().toString().equals("未布防"));
        alarm(host, "门磁报警");
        button.performClick();
        ActivityController<GestureLockActivity> lock = Robolectric.buildActivity(GestureLockActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        LockAndRemoteTest.draw(lock.get(), 0, 1, 2, 4);
        Intent intent = shadowOf(lock.get()).getNextStartedActivity();
        // The gesture screen hands the current mode to SecurityActivity in the "security" extra.
        assertEquals("未布防", intent.getStringExtra("security"));
        ActivityController<SecurityActivity> security = Robolectric.buildActivity(SecurityActivity.class, intent).setup();
        final SecurityActivity s = security.get();
        assertEquals(R.drawable.security_selected, res(s.findViewById(R.id.security_quxiao_bufang).getBackground()));
        // The state read is over when the latest dialog is a ProgressDialog that is no longer
        // showing. Only then is the web view's URL checked.
        TestSupport.waitFor("the state read", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        String url = shadowOf((WebView) s.findViewById(R.id.security_webview)).getLastLoadedUrl();
        assertEquals(RequestManager.getServerRootUrl() + "/icos/push/msg/toList.html?gwid=GW0001&type=1", url);
        // The page is opened with URL.openStream and read in one piece through the \A delimiter,
        // and it must list the alarm raised above.
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("门磁报警"));

        final String[][] modes = {{"周界布防", "IAS_AROUND"}, {"正常布防", "IAS_NORMAL"}, {"未布防", "IAS_CANCEL"}};
        final int[] ids = {R.id.security_zhoujie_bufang, R.id.security_safe_bufang, R.id.security_quxiao_bufang};
        // Each mode is pressed in turn. HostStandIn's IAS status, the home button text and the
        // success toast must all hold in the same poll, and the pressed button then carries the
        // selected background.
        for (int i = 0; i < 3; i++) {
            final String[] m = modes[i];
            ShadowToast.reset();
            s.findViewById(ids[i]).performClick();
            TestSupport.waitFor(m[0], () -> m[1].equals(host.iasStatus()) && button.getText().toString().equals(m[0])
                    && "命令发送成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(R.drawable.security_selected, res(s.findViewById(ids[i]).getBackground()));
        }
        ShadowToast.reset();
        // The first 消警 clears the alarm raised above. The second finds none and shows the
        // gateway's 当前没有报警.
        s.findViewById(R.id.security_xiaojing).performClick();
        TestSupport.waitFor("消警", () -> "命令发送成功".equals(ShadowToast.getTextOfLatestToast()));
        s.findViewById(R.id.security_xiaojing).performClick();
        TestSupport.waitFor("no alarm", () -> "当前没有报警".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未布防", button.getText().toString());
        security.pause().stop().destroy();
        lock.pause().stop().destroy();
        main.pause().stop().destroy();
    }


    private static AlertDialog alarm(HostStandIn host, String title) throws Exception {
        // The previous alert dialog is kept so that the wait ends only on a new one titled 收到报警消息.
        // As a result, two alarms in a row each return their own dialog.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        host.raiseAlarm(title, "书房门被打开");
        TestSupport.waitFor("the alarm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && "收到报警消息".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** 消警 on the dialog, then the right gesture; waits for the toast. */
    private static void cancel(AlertDialog dialog, final String toast) throws Exception {
        // The gesture lock started by the positive button is read from the application's shadow
        // rather than an activity's, and it must carry type cancelAlarm.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cancelAlarm", intent.getStringExtra("type"));
        ActivityController<GestureLockActivity> lock = Robolectric.buildActivity(GestureLockActivity.class, intent).setup();
        LockAndRemoteTest.draw(lock.get(), 0, 1, 2, 4);
        // The right gesture finishes the lock screen at once. The toast with the gateway's answer
        // comes later.
        assertTrue(lock.get().isFinishing());
        TestSupport.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        lock.pause().stop().destroy();
    }

    @Test
    public void alarmShowsTheDialogAndIsCancelledWithTheGesture() throws Exception {
        HostStandIn host = TestSupport.host();
        ActivityController<MainActivity> main = TestSupport.openMain("");
        AlertDialog dialog = alarm(host, "门磁报警");
        assertEquals("门磁报警\n书房门被打开", shadowOf(dialog).getMessage().toString());
        // The negative button only closes the dialog: no activity is started.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        cancel(alarm(host, "烟感报警"), "消警成功");
        main.pause().stop().destroy();
    }

    @Test
    public void cancellingAnAlarmAlreadyCancelledShowsTheGatewaysError() throws Exception {
        HostStandIn host = TestSupport.host();
        ActivityController<MainActivity> main = TestSupport.openMain("");
        AlertDialog first = alarm(host, "门磁报警");
        // The second alarm is cancelled first, so when the first dialog's 消警 runs the gateway has
        // no alarm left and answers with the failure text.
        cancel(alarm(host, "门磁报警"), "消警成功");
        main.pause().resume(); // back on the home screen
        cancel(first, "消警失败：当前没有报警");
        main.pause().stop().destroy();
    }
}
