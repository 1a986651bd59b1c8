package neat.smart.assistance.phone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
					String content = adviceText.getText().toString();
					// An empty field only shows a prompt and the screen stays open; non-empty text
					// triggers no other action here.
					if(content == null || content.length() <= 0)
						Toast.makeText(context, "请输入内容后在提交", Toast.LENGTH_SHORT).show();
				}
			});
	}

}
