/*
 * Shows a close link and a WebView that renders the manual.html page bundled in the app's assets.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

public class SettingActivityInstruction extends Activity {
	private TextView closeText;
	private WebView webView;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_instruction_layout);
		context = this;
        closeText = (TextView) findViewById(R.id.setting_instruction_close);
        closeText.setOnClickListener(new android.view.View.OnClickListener() {		
     		@Override
     		public void onClick(View v) {
     			SettingActivityInstruction.this.finish();
     		}
     	});
        
        webView = (WebView) findViewById(R.id.setting_instruction_webview);
        //加载需要显示的网页   
        webView.loadUrl("file:///android_asset/manual.html"); 
	}	
}
