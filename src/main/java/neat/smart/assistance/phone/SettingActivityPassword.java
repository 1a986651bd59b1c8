/*
 * Changes the gesture password in two stages. The first gesture view accepts the old code, and its
 * zyt.md5 value must equal the stored password before the new-code view appears. The new code must
 * be drawn twice with at least 4 points. A matching pair is sent to
 * SystemAction.settingNewPassword on a worker thread, together with the old code in its raw form.
 * mHandler shows the outcome and, only on success, stores the zyt.md5 value of the new code.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tcxy.assistance.zyt;
import com.dalravex.smarthome.client.SystemAction;

import neat.smart.assistance.phone.gesture.GestureContentView;
import neat.smart.assistance.phone.gesture.GestureDrawline;
import neat.smart.assistance.phone.gesture.SystemUtils;

public class SettingActivityPassword extends Activity {

	private FrameLayout containerframe; // 手势密码容器
	private FrameLayout containerold; // 原手势密码容器
	private TextView hintText;	//提示消息
	private TextView closeText;	//关闭按钮
	GestureContentView contentView;
	private GestureContentView contentViewold;

    private Context context;
    /**
     * true means the next gesture is the first drawing of the new code, and false means it is the
     * repeat that must match firstPassword.
     */
    boolean isFirstInput = true; // 是否为首次输入
    String firstPassword; // 暂存首次输入的密码
    private String oldPassword; // 已保存的原密码
    /**
     * The raw old code is kept because settingNewPassword takes it unhashed, while the stored
     * value is the zyt.md5 form.
     */
    String oldPasswordUnMd5 = "";	//未加密的原密码
    
    private static final int MSG_PASSWORD_SET_RESULT = 1024 * 4 + 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_password_layout);
		context = this;
		oldPassword = MyApplication.getInstance().getPassword();
		
		closeText = (TextView) findViewById(R.id.setting_password_close);
        closeText.setOnClickListener(new android.view.View.OnClickListener() {		
     		@Override
     		public void onClick(View v) {
     			SettingActivityPassword.this.finish();
     		}
     	});
        
        hintText = (TextView) findViewById(R.id.gesture_hint);
        // 屏幕宽度
        int screenWidth = SystemUtils.getScreenDispaly(context)[0];
        // Both gesture views are three fifths of the screen width; on a 1080-pixel-wide screen
        // that is 648.
        int gesture_view_width = screenWidth * 3 / 5;

        containerold = (FrameLayout) findViewById(R.id.password_gesture_old);
        // 初始化一个显示手势解锁的视图
        contentViewold = new GestureContentView(context, gesture_view_width, false, oldPassword,
				new GestureDrawline.GestureCallBack() {
					@Override
					public void onGestureCodeInput(String inputCode) {
						// The stored password is compared with zyt.md5 of the drawn code, so it
						// must be kept in that same form.
						if (SettingActivityPassword.this.oldPassword.equals(zyt.md5(inputCode))) {
							containerold.setVisibility(View.GONE);
							containerframe.setVisibility(View.VISIBLE);
							hintText.setText("请输入新密码");
							oldPasswordUnMd5 = inputCode;
						} else {
							hintText.setText("密码输入错误");
							contentViewold.clearDrawlineState(10L);
						}
					}

					@Override
					public void checkSuccess() {
					}
  
					@Override
					public void checkFail() {
					}
				});
        containerframe = (FrameLayout) findViewById(R.id.password_gesture_container);
        containerframe.setVisibility(View.GONE);
		// 初始化一个显示手势密码设置的视图
		contentView = new GestureContentView(context, gesture_view_width, false, "",
				new GestureDrawline.GestureCallBack() {

					@Override
					public void onGestureCodeInput(String inputCode) {
						if (isFirstInput) {
							firstPassword = inputCode;
							// A gesture shorter than 4 characters is rejected and the stage stays
							// at first input; for example "123" is refused, while "1235" moves on.
							if (firstPassword.length() < 4) {
								hintText.setText("连点不能少于4个");
								isFirstInput = true;
								contentView.clearDrawlineState(10L);
								return;
							}
							hintText.setText("请再次输入密码");
							contentView.clearDrawlineState(100L);
						} else {
							// A matching repeat starts the server request. A mismatch clears the
							// drawing and returns to first-input, so both drawings must be
							// repeated.
							if (inputCode.equals(firstPassword)) {
								new Thread(new Runnable() {		
						     		@Override
						     		public void run() {
						     			mHandler.obtainMessage(MSG_PASSWORD_SET_RESULT, SystemAction.Instance.settingNewPassword(oldPasswordUnMd5, firstPassword)).sendToTarget();
						     		}
						     	}).start();
							} else {
								hintText.setText("2次密码输入不一致,请重试");
								contentView.clearDrawlineState(1500L);
								isFirstInput = true;
								return;
							}
						}
						// Reached after an accepted first drawing and after a matching repeat; the
						// early returns keep mismatches and short codes at the first-input stage.
						isFirstInput = false;
					}

					@Override
					public void checkSuccess() {
					}

					@Override
					public void checkFail() {
					}
				});

		// 设置手势解锁
		contentViewold.setParentView(containerold);
		// Each gesture view is placed in its own container; only the old-code container is visible
		// until the old code matches.
		contentView.setParentView(containerframe);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_PASSWORD_SET_RESULT: {
				// The result is compared through toString, so either a Boolean true or the String
				// "true" counts as success.
				if(msg.obj.toString().equals("true")){
					contentView.clearDrawlineState(0L);
					// Both branches hide the new-code container, so no further gesture can be
					// drawn after the reply.
					containerframe.setVisibility(View.INVISIBLE);
					hintText.setText("设置手势密码成功");
					MyApplication.getInstance().setPassword(zyt.md5(firstPassword));
				} else{
					contentView.clearDrawlineState(0L);
					containerframe.setVisibility(View.INVISIBLE);
					hintText.setText("设置手势密码失败");
				}
			}
				break;
			}
		}
	};
}
