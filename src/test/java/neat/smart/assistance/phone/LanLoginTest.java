/*
 * Walks the LAN login path. The login screen starts the gateway search, the search lists the
 * gateway that answered, picking it opens LanLoginActivity, and a good password finishes that
 * screen with RESULT_OK, after which the login screen starts MainActivity. The second test opens
 * LanLoginActivity directly and shows that a refused password keeps the screen open and gives the
 * gateway's reason as a toast.
 */
package neat.smart.assistance.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravex.assistance.utils.ServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import neat.smart.assistance.collections.GWSearcher.GWInfo;

@RunWith(RobolectricTestRunner.class)
public class LanLoginTest {

	@Test
	public void lanButtonFindsGatewayOnceAndLogsInToIt() throws Exception {
		TestSupport.host();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.login_lan_btn).performClick();
		Intent searchIntent = shadowOf(login.get()).getNextStartedActivity();
		final ActivityController<LanGWSearchActivity> search = Robolectric.buildActivity(LanGWSearchActivity.class,
				searchIntent).setup();
		final Button searchBtn = (Button) search.get().findViewById(R.id.lan_gwsearch_searchbtn);
		final ListView list = (ListView) search.get().findViewById(R.id.lan_gwsearch_listview);
		// 第二次发送时本轮结束; 两次回复只列出一次
		TestSupport.waitFor("the round to end", () -> list.getCount() > 0 && "查找智能网关".equals(searchBtn.getText()));
		assertEquals(1, list.getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list);
		// The row reads name@address, the same name and address the second test builds its GWInfo
		// from.
		assertEquals("我的网关@127.0.0.1", row.getText().toString());

		list.performItemClick(row, 0, 0);
		Intent lanIntent = shadowOf(search.get()).getNextStartedActivity();
		final ActivityController<LanLoginActivity> lan = Robolectric.buildActivity(LanLoginActivity.class, lanIntent).setup();
		enterAndLogin(lan.get(), "123456");
		TestSupport.waitFor("the login", () -> lan.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lan.get()).getResultCode());

		// Robolectric only records started intents, so each result is delivered by hand, innermost
		// screen first. The search's own result code is passed on unchanged, so the login screen
		// acts on what the search set.
		shadowOf(search.get()).receiveResult(lanIntent, Activity.RESULT_OK, null);
		shadowOf(login.get()).receiveResult(searchIntent, shadowOf(search.get()).getResultCode(), null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
		// After the whole chain, the core holds the chosen gateway's local address.
		assertEquals("127.0.0.1", ServiceUtil.getService().getZytCore().getAppInfo().getGwLocalhostIP());
		lan.pause().stop().destroy();
		search.pause().stop().destroy();
		login.pause().stop().destroy();
	}

	@Test
	public void refusedLoginSaysWhyAndStays() throws Exception {
		TestSupport.host();
		// The gwinfo extra lets this test skip the search and open the LAN login for the same
		// gateway.
		Intent intent = new Intent().putExtra("gwinfo", new GWInfo("GW0001", "我的网关", "127.0.0.1"));
		ActivityController<LanLoginActivity> lan = Robolectric.buildActivity(LanLoginActivity.class, intent).setup();
		enterAndLogin(lan.get(), "wrong");
		TestSupport.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(lan.get().isFinishing());
		lan.pause().stop().destroy();
	}

	/**
	 * Fills in the user name demo and the given password, then clicks login. The answer arrives
	 * later, so callers wait on it.
	 */
	private static void enterAndLogin(Activity activity, String password) {
		((EditText) activity.findViewById(R.id.lan_login_username)).setText("demo");
		((EditText) activity.findViewById(R.id.lan_login_password)).setText(password);
		activity.findViewById(R.id.lan_login_btn).performClick();
	}
}
