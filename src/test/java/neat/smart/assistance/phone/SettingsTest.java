/*
 * Drives the side menu of a logged-in home screen into the settings screens and checks gateway
 * info, firmware update, cloud account unbinding, gesture password change, LAN-only refusals,
 * advice, manual, about, news and logout against HostStandIn. Each test logs in through
 * TestSupport and taps a menu entry. It then follows every started Intent by building the named
 * activity with that Intent. Every controller built this way goes into opened, so that close() can
 * tear them all down. The menu helpers set the host and main fields, so a test must call one of
 * them before it reads either field.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravex.assistance.entity.WorkConfig;
import com.dalravex.assistance.utils.ServiceUtil;
import com.dalravex.smarthome.client.RequestManager;
import com.tcxy.assistance.zyt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.HostStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu's entries, the settings screens and logout, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Holds every activity controller a test builds, in build order. close() walks it backwards,
     * so later screens are destroyed before the screens that started them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    private HostStandIn host;
    private MainActivity main;

    /**
     * Runs after each test, even a failing one, so no screen of one test goes on running its
     * lifecycle into the next.
     */
    @After
    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    /** Logs in (lanIp "" = through the cloud) and opens an entry of the side menu. */
    private <T extends Activity> T menu(String lanIp, int id, Class<T> type) throws Exception {
        // host() must run before openMain, which logs in again through TestSupport.login. The
        // reset it does also drops the listeners left by earlier tests' screens.
        host = TestSupport.host();
        ActivityController<MainActivity> controller = TestSupport.openMain(lanIp);
        opened.add(controller);
        return menu(controller.get(), id, type);
    }

    /**
     * Opens the side menu with its button, waits until the chosen entry exists, taps it and
     * returns the activity that the tap started. It also stores home in main, for tests that use
     * the menu again later.
     */
    private <T extends Activity> T menu(MainActivity home, int id, Class<T> type) throws Exception {
        main = home;
        main.findViewById(R.id.btn_slid_more).performClick();
        // The entry's view may not exist right after the click, so the main looper runs until
        // findViewById finds it. After 20 s the test fails.
        TestSupport.waitFor("side menu", () -> main.getSlidingMenu().findViewById(id) != null);
        main.getSlidingMenu().findViewById(id).performClick();
        return next(main, type);
    }

    /**
     * Takes the Intent the activity last started and checks that it names type. It then builds
     * that activity through create, start and resume with the same Intent, so the extras arrive.
     * getNextStartedActivity consumes the Intent, so a second call sees the next one.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Taps an entry of the settings screen and returns the screen it opened. The check in next()
     * fails the test if the started activity is of another class.
     */
    private <T extends Activity> T entry(SettingActivity settings, int id, Class<T> type) {
        settings.findViewById(id).performClick();
        return next(settings, type);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due by then,
     * including tasks posted with a delay.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws a code on the gesture view in the container: points "0".."8" by rows. */
    private static void draw(Activity a, int container, String code) {
        // The gesture view is the container's first child. It is measured with unspecified size
        // and laid out at that size, so its width can give the size of the grid cells.
        ViewGroup gesture = (ViewGroup) ((ViewGroup) a.findViewById(container)).getChildAt(0);
        gesture.measure(0, 0);
        gesture.layout(0, 0, gesture.getMeasuredWidth(), gesture.getMeasuredHeight());
        // Every touch of the stroke goes to the gesture view's last child.
        View line = gesture.getChildAt(gesture.getChildCount() - 1);
        // Each column and row is a third of the width, and point p sits at the centre of column p
        // % 3, row p / 3. For "0124" with width 300, block is 100 and the points are (50,50),
        // (150,50), (250,50) and (150,150).
        int block = gesture.getMeasuredWidth() / 3;
        // The loop runs code.length() + 1 times: DOWN on the first point, MOVE on the remaining
        // points, and a final UP on the last point again, which Math.min clamps. Event times are
        // the loop index in ms.
        for (int i = 0; i <= code.length(); i++) {
            int p = code.charAt(Math.min(i, code.length() - 1)) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < code.length() ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            MotionEvent e = MotionEvent.obtain(0, i, action, p % 3 * block + block / 2, p / 3 * block + block / 2, 0);
            line.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Over LAN, the info screen shows the host's id, name, version and a time starting with a
     * four-digit year. Confirming the update dialog ends with the download-success toast.
     */
    @Test
    public void gatewayInfoAndFirmwareUpdate() throws Exception {
        SettingActivity settings = menu("127.0.0.1", R.id.menu_setting, SettingActivity.class);
        final SettingActivityGateway gw = entry(settings, R.id.set_info, SettingActivityGateway.class);
        TestSupport.waitFor("gateway info", () -> text(gw, R.id.set_info_id).equals("GW0001"));
        assertEquals("我的网关", text(gw, R.id.set_info_name));
        assertEquals("1.0.0", text(gw, R.id.set_info_version));
        assertTrue(text(gw, R.id.set_info_time).matches("\\d{4}-.+"));

        gw.findViewById(R.id.gatewayinfo_checkupdate_btn).performClick();
        // The update dialog is a support-library AlertDialog, so the wait checks its type before
        // the cast on the next line.
        TestSupport.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("update toast", () -> "网关升级包下载成功，请等待重启".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The cloud account screen lists the current user first, marked as current, then two others.
     * Unbinding both others leaves one row. Unbinding oneself, once confirmed, goes back to login
     * and leaves the gateway with no users.
     */
    @Test
    public void cloudAccountsUnbindOthersThenSelf() throws Exception {
        SettingActivity settings = menu("127.0.0.1", R.id.menu_setting, SettingActivity.class);
        SettingActivityCloud cloud = entry(settings, R.id.set_cloud, SettingActivityCloud.class);
        final ListView list = (ListView) cloud.findViewById(R.id.cloud_swiplistview);
        TestSupport.waitFor("accounts", () -> list.getAdapter().getCount() == 3);
        String[] rows = {"demo(当前)", "alice", "bob"};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.cloud_account_text)).getText().toString());
        }

        // bob is tapped before alice's reply has come.
        list.getAdapter().getView(1, null, list).findViewById(R.id.cloud_account_delete).performClick();
        // Row views are rebuilt from the adapter for each click, so positions 1 and 2 are read as
        // they were before any unbind reply arrived.
        list.getAdapter().getView(2, null, list).findViewById(R.id.cloud_account_delete).performClick();
        TestSupport.waitFor("alice and bob unbound", () -> list.getAdapter().getCount() == 1);
        assertEquals("demo(当前)", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.cloud_account_text)).getText().toString());
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // Reads the host's user list directly, to show that the unbinding reached the gateway and
        // not only the list view.
        assertEquals(1, RequestManager.userListName("GW0001").getExtdata().size());

        list.getAdapter().getView(0, null, list).findViewById(R.id.cloud_account_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the Intent in place, so the next line can still consume
        // it.
        TestSupport.waitFor("back to login", () -> shadowOf(cloud).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(cloud).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, RequestManager.userListName("GW0001").getExtdata().size());
    }

    /**
     * The old gesture 0124 is accepted, and a new gesture is drawn twice and stored on the host as
     * its md5. A fresh lock screen then takes the new gesture, finishes, and starts
     * SecurityActivity.
     */
    @Test
    public void changePasswordThenGestureLockTakesIt() throws Exception {
        SettingActivity settings = menu("127.0.0.1", R.id.menu_setting, SettingActivity.class);
        final SettingActivityPassword pw = entry(settings, R.id.set_password, SettingActivityPassword.class);
        draw(pw, R.id.password_gesture_old, "0124");
        assertEquals("请输入新密码", text(pw, R.id.gesture_hint));
        draw(pw, R.id.password_gesture_container, "36785");
        assertEquals("请再次输入密码", text(pw, R.id.gesture_hint));
        // The 100 ms idle runs any delayed tasks that the first new entry posted before the
        // confirming draw begins.
        idle(100);
        draw(pw, R.id.password_gesture_container, "36785");
        TestSupport.waitFor("password set", () -> text(pw, R.id.gesture_hint).equals("设置手势密码成功"));
        // The host keeps the md5 of the gesture's digit string, so the check compares against
        // zyt.md5 of the same digits.
        assertEquals(zyt.md5("36785"), host.securityHash());

        ActivityController<GestureLockActivity> lock = Robolectric.buildActivity(GestureLockActivity.class).setup();
        opened.add(lock);
        draw(lock.get(), R.id.password_gesture_container, "36785");
        assertTrue(lock.get().isFinishing());
        assertEquals(SecurityActivity.class.getName(), shadowOf(lock.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A wrong old gesture, a three-point gesture (below the four-point minimum) and two different
     * new entries each show their own hint. The host's hash stays the md5 of 0124 throughout.
     */
    @Test
    public void passwordErrors() throws Exception {
        SettingActivity settings = menu("127.0.0.1", R.id.menu_setting, SettingActivity.class);
        SettingActivityPassword pw = entry(settings, R.id.set_password, SettingActivityPassword.class);
        draw(pw, R.id.password_gesture_old, "0125");
        assertEquals("密码输入错误", text(pw, R.id.gesture_hint));
        idle(10);
        draw(pw, R.id.password_gesture_old, "0124");
        draw(pw, R.id.password_gesture_container, "012");
        assertEquals("连点不能少于4个", text(pw, R.id.gesture_hint));
        idle(10);
        draw(pw, R.id.password_gesture_container, "3678");
        idle(100);
        draw(pw, R.id.password_gesture_container, "2468");
        assertEquals("2次密码输入不一致,请重试", text(pw, R.id.gesture_hint));
        assertEquals(zyt.md5("0124"), host.securityHash());
    }

    /**
     * With a cloud login, the gateway info and password entries refuse with a LAN-only toast and
     * start no activity.
     */
    @Test
    public void lanOnlyEntriesRefuseCloudLogin() throws Exception {
        SettingActivity settings = menu("", R.id.menu_setting, SettingActivity.class);
        for (int id : new int[]{R.id.set_info, R.id.set_password}) {
            // The toast is reset on each pass, so the second entry's check cannot pass on the
            // first entry's toast.
            ShadowToast.reset();
            settings.findViewById(id).performClick();
            assertEquals("请在局域网操作", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(settings).getNextStartedActivity());
        }
    }

    /**
     * Empty advice is refused. Sending to a port with no listener fails and keeps the screen open.
     * The retry, made after the property is put back, finishes the screen, and the host records
     * the user and text.
     */
    @Test
    public void adviceInstructionAboutAndNews() throws Exception {
        SettingActivity settings = menu("127.0.0.1", R.id.menu_setting, SettingActivity.class);
        SettingActivityAdvice advice = entry(settings, R.id.set_advice, SettingActivityAdvice.class);
        advice.findViewById(R.id.setting_advice_submit).performClick();
        assertEquals("请输入内容后在提交", ShadowToast.getTextOfLatestToast());
        ((EditText) advice.findViewById(R.id.setting_advice_edit)).setText("希望增加定时开关功能");
        String cloud = System.getProperty("zyt.cloud.url");
        System.setProperty("zyt.cloud.url", "http://127.0.0.1:1"); // nothing listens there
        try {
            advice.findViewById(R.id.setting_advice_submit).performClick();
            TestSupport.waitFor("the failure", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The finally block restores the old cloud URL even if the wait fails, so the retry
            // below uses the usual cloud.
            System.setProperty("zyt.cloud.url", cloud);
        }
        assertFalse(advice.isFinishing());
        advice.findViewById(R.id.setting_advice_submit).performClick();
        TestSupport.waitFor("the advice sent", advice::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("demo: 希望增加定时开关功能"), host.advice());

        SettingActivityInstruction manual = entry(settings, R.id.set_instruction, SettingActivityInstruction.class);
        assertEquals("file:///android_asset/manual.html",
                shadowOf((WebView) manual.findViewById(R.id.setting_instruction_webview)).getLastLoadedUrl());
        // The bundled manual must be more than 1000 bytes, so an empty asset fails this check.
        assertTrue(manual.getAssets().open("manual.html").available() > 1000);

        SettingActivityAbout about = entry(settings, R.id.set_about, SettingActivityAbout.class);
        assertEquals("智能助手", text(about, R.id.setting_about_name));
        assertEquals("版本 1.0", text(about, R.id.setting_about_version));

        // main was set by menu(), and the side menu is still among its views, so the news entry
        // can be tapped directly. The expected URL carries gateway id GW0001 and type 0.
        main.getSlidingMenu().findViewById(R.id.menu_news).performClick();
        NewsActivity news = next(main, NewsActivity.class);
        assertEquals(RequestManager.getServerRootUrl() + "/icos/push/msg/toList.html?gwid=GW0001&type=0",
                shadowOf((WebView) news.findViewById(R.id.news_webview)).getLastLoadedUrl());
    }

    /**
     * Logs in as alice through the launcher, then logs out from settings. The login preferences
     * end up empty, the gateway id is emptied and settings finishes, while the next login screen
     * still shows alice.
     */
    @Test
    public void logoutClearsTheCacheAndTheLauncherKeepsTheAccount() throws Exception {
        host = TestSupport.host();
        // The launcher is the first controller in opened, so close() destroys it last.
        opened.add(Robolectric.buildActivity(LoginActivity.class).setup());
        LoginActivity launcher = (LoginActivity) opened.get(0).get();
        ((EditText) launcher.findViewById(R.id.login_username)).setText("alice");
        ((EditText) launcher.findViewById(R.id.login_password)).setText("alice1");
        launcher.findViewById(R.id.login_btn).performClick();
        TestSupport.waitFor("the home screen", launcher::isFinishing);
        SettingActivity settings = menu(next(launcher, MainActivity.class), R.id.menu_setting, SettingActivity.class);
        SharedPreferences login = ServiceUtil.getService().getSharedPreferences(WorkConfig.LOGIN_INFO, Activity.MODE_PRIVATE);
        // A username is written into the login preferences just before logout. The emptiness check
        // then proves that logout cleared the file, and the login screen showing alice shows that
        // its name does not come from this demo value.
        login.edit().putString("username", "demo").commit();
        settings.findViewById(R.id.set_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs the tasks already posted by the confirm click without moving the clock.
        idle(0);
        assertTrue(login.getAll().isEmpty());
        assertEquals("alice", text(next(settings, LoginActivity.class), R.id.login_username));
        assertEquals("", ServiceUtil.getService().getZytCore().getAppInfo().getGwid());
        assertTrue(settings.isFinishing());
    }
}
