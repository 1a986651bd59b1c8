/*
 * Feedback screen. The submit text sends the typed text with the logged-in username to the cloud
 * through RequestManager.advice on a worker thread, and mHandler shows the outcome on the main
 * thread. The close text finishes the screen without sending anything.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravex.assistance.entity.DeleteUserEntity;
import com.dalravex.smarthome.client.RequestManager;

public class SettingActivityAdvice extends Activity  {
	private TextView closeText, submitText;
	private EditText adviceText;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);  
		 setContentView(R.layout.setting_advice_layout);
		 
		 context = this;
		 closeText = (TextView) findViewById(R.id.setting_advice_close);
		 
		 closeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivityAdvice.this.finish();
			}
		});
		 
		 adviceText = (EditText) findViewById(R.id.setting_advice_edit); 
		 
		 submitText = (TextView) findViewById(R.id.setting_advice_submit);
		 
		 submitText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is read on the main thread when the button is tapped, so later
					// edits do not change a submission already under way.
					String content = adviceText.getText().toString();
					// An empty field only shows a prompt and the screen stays open; other text is
					// handed to the cloud with the logged-in account.
					if(content == null || content.length() <= 0)
						Toast.makeText(context, "请输入内容后在提交", Toast.LENGTH_SHORT).show();
					else
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The network call runs off the main thread; its DeleteUserEntity
								// is handed to mHandler as msg.obj with what 0.
								DeleteUserEntity result = RequestManager.advice(MyApplication.getInstance().getUsername(), content);
								mHandler.obtainMessage(0, result).sendToTarget();
							}
						}).start();
				}
			});
	}

	/** The cloud's answer: on success the screen closes, else its message shows and the text stays. */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			DeleteUserEntity result = (DeleteUserEntity) msg.obj;
			// Result 1 is the only value treated as success. For example, a result of 0 or 2 shows
			// result.getMsg() and keeps the typed text in place for another try.
			if (result.getResult() == 1) {
				Toast.makeText(context, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	};

}
