/*
 * Prefills the saved username and offers two ways in. The account button first checks both fields.
 * A worker thread then logs in to the cloud through RequestManager and, when the cloud accepts, to
 * the gateway host and port it returns; mHandler brings the outcome back to the main thread. The
 * LAN button starts LanGWSearchActivity for a result, and an OK result opens MainActivity just as
 * a cloud login does. loginGateway and getLoginInfo are shared with LanLoginActivity.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalravex.assistance.entity.LoginEntity;
import com.dalravex.assistance.utils.ServiceUtil;
import com.dalravex.smarthome.client.RequestManager;

/**
 * The launcher: logs in with the account at the cloud, then to the gateway the cloud names; or
 * finds a gateway on the LAN.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private static final int LAN_LOGIN = 1;
	private static final int MSG_LOGIN_SUCCESS = 0x1001;
	private static final int MSG_LOGIN_FAILED = 0x1002;

	private EditText usernameEdit, passwordEdit;
	private Button loginBtn;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enabled on both outcomes so a failed login can be retried; onClick disabled it to
			// keep a second thread from starting.
			loginBtn.setEnabled(true);
			switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				openMain();
				break;
			case MSG_LOGIN_FAILED:
				Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_layout);
		usernameEdit = (EditText) findViewById(R.id.login_username);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		findViewById(R.id.login_lan_btn).setOnClickListener(this);
		usernameEdit.setText(getLoginInfo().getString("username", ""));
	}

	/** The saved account, kept apart from WorkConfig.LOGIN_INFO, the cache that logging out clears. */
	static SharedPreferences getLoginInfo() {
		return ServiceUtil.getService().getSharedPreferences("saved_account", MODE_PRIVATE);
	}

	/**
	 * Logs in to the gateway and keeps the account; "" on success, else why it failed. Blocks, so
	 * it runs on a worker thread.
	 */
	static String loginGateway(String host, int port, String username, String password, String lanIp) {
		// The core returns an empty string on success. Only then is the username set on the
		// application and written to the saved account, which both login screens read back to
		// prefill their username field.
		String error = ServiceUtil.getService().getZytCore().login(host, port, username, password, lanIp);
		if (error.isEmpty()) {
			MyApplication.getInstance().setUsername(username);
			// commit writes synchronously, which is acceptable because this method runs on a
			// worker thread.
			getLoginInfo().edit().putString("username", username).commit();
		}
		return error;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			final String username = usernameEdit.getText().toString().trim();
			final String password = passwordEdit.getText().toString();
			if (username.isEmpty() || password.isEmpty()) {
				Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
				return;
			}
			loginBtn.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					LoginEntity entity = RequestManager.login(username, password);
					// A result of 1 means the cloud accepted the account, and lanIp is passed
					// empty because the gateway is reached at the host the cloud returned. Any
					// other result turns the cloud's message into the error shown.
					String error = entity.getResult() == 1
							? loginGateway(entity.getHost(), entity.getPort(), username, password, "") : entity.getMsg();
					if (error.isEmpty()) {
						mHandler.obtainMessage(MSG_LOGIN_SUCCESS).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_LOGIN_FAILED, error).sendToTarget();
					}
				}
			}).start();
			break;
		case R.id.login_lan_btn:
			startActivityForResult(new Intent(this, LanGWSearchActivity.class), LAN_LOGIN);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LAN_LOGIN && resultCode == RESULT_OK) {
			openMain();
		}
	}

	private void openMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
