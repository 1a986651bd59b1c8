/*
 * Shows a server-hosted message list page inside a WebView and closes when the back control is
 * tapped. The URL joins the request manager's server root, a fixed path, the gateway id from the
 * app info of the running service's core, and type=0. A WebViewClient shows a cancelable spinner
 * dialog at each page start and dismisses it at each page finish. onDestroy dismisses the dialog
 * too.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalravex.assistance.manager.ZytCore;
import com.dalravex.assistance.utils.ServiceUtil;
import com.dalravex.smarthome.client.RequestManager;

public class NewsActivity extends Activity {

	private WebView newswebview;
	private TextView goBack;
	private Context context;
	/**
	 * Null until the first page starts loading, then reused for every later load in this activity.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature( Window.FEATURE_NO_TITLE );//去掉标题栏
		setContentView(R.layout.activity_news_layout);

		context = NewsActivity.this;

		newswebview = (WebView)findViewById(R.id.news_webview);
		WebSettings setting = newswebview.getSettings();
		setting.setJavaScriptEnabled(true);
	    // Applies only to pages that declare no charset of their own.
	    setting.setDefaultTextEncodingName("GBK");
		newswebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		ZytCore zytCore = ServiceUtil.getService().getZytCore();
		String gwid = zytCore.getAppInfo().getGwid(); 
		// For example, gateway id G gives <root>/icos/push/msg/toList.html?gwid=G&type=0; the id
		// is appended as is, without URL encoding.
		String url = RequestManager.getServerRootUrl()
				+ "/icos/push/msg/toList.html?gwid=" 
				+ gwid + "&type=0";
		Log.e("News-URl", url);
		newswebview.loadUrl(url);

		newswebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				// Built once, with the activity as its context, because a dialog needs an activity
				// window to show in.
				if(progressDialog == null )
				{
					progressDialog = new ProgressDialog(context);
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage("正在加载...");
					progressDialog.setCancelable(true);
				}
				progressDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				if(progressDialog!=null)
				   progressDialog.dismiss();
			}
		});

		goBack = (TextView)findViewById(R.id.news_go_back);
		goBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NewsActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A page still loading leaves the dialog showing.
		if(progressDialog!=null)
			progressDialog.dismiss();
		super.onDestroy();
	}
}
