/*
 * Opens each kind of device control as a user does, by tapping its cell on the home screen, and
 * checks both ends of a command: the value HostStandIn holds for the device and the state text
 * shown. openHome and closeHome give every test its own MainActivity. open keeps the tapped cell
 * in the field cell, so close and the offline check read the cell of the control opened last. open
 * must therefore come before press and close.
 */
package neat.smart.assistance.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HostStandIn;

/** Each control opened from its cell on the home screen, run against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

	private HostStandIn host;
	private ActivityController<MainActivity> main;
	private EquipmentInfo cell;

	@Before
	public void openHome() throws Exception {
		host = TestSupport.host();
		main = TestSupport.openMain("");
	}

	@After
	public void closeHome() {
		main.pause().stop().destroy();
	}

	@Test
	public void applianceAndLightSwitch() throws Exception {
		Dialog appliance = open("102"); // 电视插座, id 1, on
		press(appliance, "102", R.id.device_control_off, "OFF", "关");
		assertEquals("关", close(appliance));
		Dialog light = open("201"); // 卧室灯, id 37, off
		press(light, "201", R.id.device_control_on, "ON", "开");
		assertEquals("开", close(light));
	}

	@Test
	public void airConditionersSwitchAndSetTheTemperature() throws Exception {
		Dialog air = open("103"); // 客厅空调, id 3
		press(air, "103", R.id.device_control_on, "ON", "开");
		ProgressBarView bar = (ProgressBarView) air.findViewById(R.id.device_control_temperature);
		// 20 on the 16..30 dial: 30 degrees past straight down, then 4/14 of the 300 degree arc.
		float c = bar.getLayoutParams().width / 2f, r = c * 2 / 3, a = (float) Math.toRadians(30 + 4 * 300 / 14f);
		// c is the centre, taken from the layout width for both axes, and r lies two thirds of the
		// way out. The angle a is measured from straight down, turning towards the left. With a =
		// 30 + 4·300/14 ≈ 115.7 degrees, x = c − 0.90r and y = c − 0.43r, a point up and to the
		// left of the centre.
		touch(bar, c - r * (float) Math.sin(a), c + r * (float) Math.cos(a));
		TestSupport.waitFor("the temperature", () -> "20".equals(host.state("103", "X000B")));
		// The assert shows that a touch at the centre leaves the progress where it was, at 20.
		touch(bar, c, c); // the middle is off the arc
		assertEquals(20, bar.getProgress());
		assertEquals("开", close(air));
		Dialog center = open("206"); // 中央空调, id 55
		press(center, "206", R.id.device_control_on, "ON", "开");
		assertEquals("开", close(center));
	}

	@Test
	public void freshAirRunsAndStops() throws Exception {
		Dialog fan = open("112"); // 客厅新风, id 22
		press(fan, "112", R.id.device_control_stop, "STOP", "停");
		assertEquals("停", close(fan));
		Dialog hood = open("309"); // 油烟机, id 31: 高 / 低 / 停
		// The hood labels its on button 高 rather than 开.
		assertEquals("高", text(hood, R.id.device_control_on));
		press(hood, "309", R.id.device_control_on, "ON", "高");
		assertEquals("高", close(hood));
		Dialog fresh56 = open("207"); // 卧室新风, id 56
		press(fresh56, "207", R.id.device_control_on, "ON", "开");
		assertEquals("开", close(fresh56));
	}

	@Test
	public void freshAirReportsWhatTheReadSays() throws Exception {
		// readAndClose returns the cell text as soon as the control shows any state, so each value
		// comes from the first read of the device.
		assertEquals("正开", readAndClose("104")); // LEVEL UP
		assertEquals("正关", readAndClose("204")); // LEVEL DOWN
		assertEquals("停", readAndClose("301")); // STOP, id 47
	}

	@Test
	public void offlineDeviceKeepsItsMark() throws Exception {
		Dialog socket = open("115"); // 落地插座, offline at the stand-in
		TestSupport.waitFor("the error", () -> " ！".equals(cell.getStateText())
				&& "设备离线".equals(text(socket, R.id.device_control_state)));
		assertEquals(" ！", close(socket));
	}

	@Test
	public void unknownDeviceShowsTheGatewaysError() throws Exception {
		// Built directly with "999", a name no cell carries, so the gateway's error shows in the
		// state text and as a toast. The listener, attached after show, ends up holding -1.
		DeviceControlXinFeng56Activity control = new DeviceControlXinFeng56Activity(main.get(), "56", "999", "新风",
				R.style.area_Dialog);
		control.show();
		final int[] reported = {0};
		control.setMyListener2((name, state) -> reported[0] = state);
		TestSupport.waitFor("the error", () -> "设备不存在".equals(text(control, R.id.device_control_state)));
		assertEquals("设备不存在", ShadowToast.getTextOfLatestToast());
		control.dismiss();
		assertEquals(-1, reported[0]);
	}

	@Test
	public void musicPlaysAndTurnsTheVolumeUp() throws Exception {
		// This device starts an activity instead of a dialog, so only the class of the started
		// intent is checked.
		open("107");
		assertEquals(DeviceControlMusic54Activity.class.getName(),
				shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		open("106"); // 背景音乐, id 24
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		ActivityController<DeviceControlMusicActivity> music = Robolectric.buildActivity(DeviceControlMusicActivity.class,
				intent).setup();
		assertEquals("背景音乐", ((TextView) music.get().findViewById(R.id.device_control_title)).getText().toString());
		music.get().findViewById(R.id.music_play).performClick();
		TestSupport.waitFor("playing", () -> "START".equals(host.state("106", "X0001"))
				&& "播放".equals(((TextView) music.get().findViewById(R.id.device_control_state)).getText().toString()));
		music.get().findViewById(R.id.music_volume_up).performClick();
		TestSupport.waitFor("the volume", () -> "PLUS".equals(host.state("106", "X000A")));
		music.pause().stop().destroy();
	}

	/** Taps the device's cell on its page of the home screen; the control it opened. */
	private Dialog open(String name) {
		HomeViewpagetFragment page = MyApplication.getInstance().fragmentMap.get(name);
		ViewPager pager = (ViewPager) main.get().findViewById(R.id.home_viewPager);
		int i = 0;
		while (((FragmentPagerAdapter) pager.getAdapter()).getItem(i) != page) {
			i++;
		}
		pager.setCurrentItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) page.getView().findViewById(R.id.home_grid_view);
		for (int p = 0; ; p++) {
			cell = (EquipmentInfo) grid.getAdapter().getItem(p);
			if (cell.getName().equals(name)) {
				grid.performItemClick(null, p, p);
				return ShadowDialog.getLatestDialog();
			}
		}
	}

	private void press(Dialog control, String name, int button, String value, String shown) throws Exception {
		control.findViewById(button).performClick();
		// Both the value HostStandIn holds under X0001 and the control's state text must match in
		// the same poll.
		TestSupport.waitFor(name + " " + value, () -> value.equals(host.state(name, "X0001"))
				&& shown.equals(text(control, R.id.device_control_state)));
	}

	private static void touch(ProgressBarView bar, float x, float y) {
		// A down and an up at the same point make one tap on the dial.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Closes the control; the state text of its cell on the home screen. */
	private String close(Dialog control) {
		// Dismissing first means the returned text is what the home cell keeps once the control is
		// gone.
		control.dismiss();
		return cell.getStateText();
	}

	private String readAndClose(String name) throws Exception {
		Dialog control = open(name);
		TestSupport.waitFor(name + " read", () -> !text(control, R.id.device_control_state).isEmpty());
		return close(control);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
