/*
 * Shows the chosen gateway's label and LAN address, and prefills the last saved username. A click
 * starts a login on a worker thread that goes straight to the gateway's LAN IP. The worker reports
 * through mHandler, which runs on the main thread. On success it returns RESULT_OK and closes, so
 * LoginActivity's onActivityResult opens the main screen. On failure it toasts the returned error
 * and lets the user try again.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravex.assistance.entity.WorkConfig;

import neat.smart.assistance.collections.GWSearcher.GWInfo;

/**
 * Logs in to the gateway chosen in LanGWSearchActivity (extra "gwinfo") on its LAN address;
 * RESULT_OK on success.
 */
public class LanLoginActivity extends Activity implements View.OnClickListener {

	private static final int MSG_LOGIN_SUCCESS = 0x1001;
	private static final int MSG_LOGIN_FAILED = 0x1002;

	/**
	 * Read from the "gwinfo" extra in onCreate, and dereferenced there at once to fill the header,
	 * so the activity must be started with that extra.
	 */
	private GWInfo gwInfo;
	private EditText usernameEdit, passwordEdit;
	private Button loginBtn;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enabled for both outcomes, undoing the disable in onClick, which keeps a second
			// login thread from starting while one is running.
			loginBtn.setEnabled(true);
			switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				setResult(RESULT_OK);
				finish();
				break;
			case MSG_LOGIN_FAILED:
				Toast.makeText(LanLoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lan_login_layout);
		gwInfo = getIntent().getParcelableExtra("gwinfo");
		((TextView) findViewById(R.id.lan_login_gw)).setText(gwInfo.getGWLabel() + "@" + gwInfo.getGWIp());
		usernameEdit = (EditText) findViewById(R.id.lan_login_username);
		passwordEdit = (EditText) findViewById(R.id.lan_login_password);
		loginBtn = (Button) findViewById(R.id.lan_login_btn);
		loginBtn.setOnClickListener(this);
		usernameEdit.setText(LoginActivity.getLoginInfo().getString("username", ""));
	}

	@Override
	public void onClick(View v) {
		final String username = usernameEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		loginBtn.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The LAN IP serves as both the host and the lanIp argument, and the port comes
				// from WorkConfig; an empty string back means the login succeeded.
				String error = LoginActivity.loginGateway(gwInfo.getGWIp(), WorkConfig.gatewayPort(),
						username, password, gwInfo.getGWIp());
				if (error.isEmpty()) {
					mHandler.obtainMessage(MSG_LOGIN_SUCCESS).sendToTarget();
				} else {
					mHandler.obtainMessage(MSG_LOGIN_FAILED, error).sendToTarget();
				}
			}
		}).start();
	}
}
