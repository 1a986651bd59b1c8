/*
 * Drives the alarm-mode screen. Three mode buttons and an alarm-silence button each build a
 * request that action() sends from a worker thread, while a WebView shows the gateway's push
 * message list from the server. Replies arrive through OnReportReceived, which wakes the waiting
 * sender on mLockedObject and posts a result code to mHandler, so all dialog, toast and button
 * work runs on the main thread. onCreate registers the listener before its first read request, and
 * onDestroy unregisters it and wakes any sender still waiting.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;
import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance.entity.WorkConfig;
import com.dalravex.assistance.manager.MessageManager;
import com.dalravex.assistance.manager.ZytCore;
import com.dalravex.assistance.utils.ServiceUtil;
import com.dalravex.smarthome.client.RequestManager;

public class SecurityActivity extends Activity implements View.OnClickListener,IMessageSendListener {
	
	private ImageView btnZhouJie, btnSafe, btnQuXiao, btnXiaoJing;
	private TextView countDownText;
	private Context context;
	private WebView secyritywebview;
	private ProgressDialog progressDialog;	
	/**
	 * Codes posted to mHandler. The send codes come from action() and OnReportReceived; the search
	 * codes come only from a read reply.
	 */
	private static final int MSG_SEND_MESSAGE_START = 4096;
	private static final int MSG_SEND_MESSAGE_SUCCESS = 4097;
	private static final int MSG_SEND_MESSAGE_FAILED = 4098;
	
	private static final int MSG_SEARCH_FAILED = 4101;
	private static final int MSG_SEARCH_SUCCESS = 4102;	
	private Object mLockedObject = new Object();
	/**
	 * Written by the sender thread and read by the reply thread, so it is volatile to make a
	 * timeout visible across them.
	 */
	private volatile Boolean IsTimeOut = false;
	/**
	 * pendingModeText holds the label to show once a set command succeeds; securityText is the
	 * mode passed in through the launching intent.
	 */
	private String pendingModeText = "", securityText;
	private Boolean IsActivite = true;
	/**
	 * Created on the main thread while the activity is constructed, so it posts to the main looper
	 * and every case below runs on the UI thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SEND_MESSAGE_START:
					// The dialog is made lazily and shared with the WebView's page callbacks, so a
					// send and a page load reuse one instance.
					if (progressDialog == null) {						
						progressDialog = new ProgressDialog(context);		
						progressDialog.setIndeterminate(true);
						progressDialog.setCancelable(true);
					}
					progressDialog.setMessage(msg.obj.toString());
					progressDialog.show();
					break;
				case MSG_SEND_MESSAGE_SUCCESS:
					progressDialog.dismiss();
					// The alarm-cancel button clears pendingModeText, so its success leaves the mode label in
					// MainActivity as it was.
					if(!pendingModeText.equals(""))
						MainActivity.SetSecurityText(pendingModeText);
					Toast.makeText(context, "命令发送成功", Toast.LENGTH_SHORT).show();
					break;
				case MSG_SEND_MESSAGE_FAILED:
					if(progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case MSG_SEARCH_FAILED:
					if(progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(context, "查询失败", Toast.LENGTH_SHORT).show();
					break;
				case MSG_SEARCH_SUCCESS:
					if(progressDialog != null)
						progressDialog.dismiss();	
					// A read reply of "未知布防" matches none of these three branches, so the
					// highlight and the MainActivity label stay as they were.
					if(msg.obj.toString().equals("正常布防"))
					{
						switchBtn(R.id.security_safe_bufang);
						MainActivity.SetSecurityText("正常布防");
					}
					if(msg.obj.toString().equals("周界布防"))
					{
						switchBtn(R.id.security_zhoujie_bufang);
						MainActivity.SetSecurityText("周界布防");
					}
					if(msg.obj.toString().equals("未布防"))
					{
						switchBtn(R.id.security_quxiao_bufang);
						MainActivity.SetSecurityText("未布防");
					}
					break;
	
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_protection);
		
		// Kept for the handler and the WebView client, which need a Context after onCreate
		// returns.
		context = this;
		IsActivite = true;
		
		btnZhouJie = (ImageView) findViewById(R.id.security_zhoujie_bufang);
		btnZhouJie.setOnClickListener(this);

		btnSafe = (ImageView) findViewById(R.id.security_safe_bufang);
		btnSafe.setOnClickListener(this);
		
		btnQuXiao = (ImageView) findViewById(R.id.security_quxiao_bufang); 
		btnQuXiao.setOnClickListener(this);
		
		btnXiaoJing = (ImageView) findViewById(R.id.security_xiaojing); 
		btnXiaoJing.setOnClickListener(this);
		
		countDownText = (TextView) findViewById(R.id.count_down);
		
		secyritywebview = (WebView) findViewById(R.id.security_webview);
		WebSettings setting = secyritywebview.getSettings(); 
		setting.setJavaScriptEnabled(true);
		// Page text that declares no charset of its own is read as GBK.
		setting.setDefaultTextEncodingName("GBK"); 
		secyritywebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		ZytCore zytCore = ServiceUtil.getService().getZytCore(); 
		// The gateway id from the running core goes into the query string, so the list shown
		// belongs to the current gateway.
		String url = RequestManager.getServerRootUrl() +"/icos/push/msg/toList.html?gwid=" + zytCore.getAppInfo().getGwid() + "&type=1";
		Log.e("Security-URl", url);
		secyritywebview.loadUrl(url);
		// Each page start shows the shared progress dialog, creating it if needed, and each page
		// finish dismisses it.
		secyritywebview.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{  
				super.onPageStarted(view, url, favicon); 
				
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage("正在加载...");				
					progressDialog.setCancelable(true);
				}
				progressDialog.show(); 
			}  
			public void onPageFinished(WebView view, String url) 
			{ 
				super.onPageFinished(view, url);
				if (progressDialog != null)
					progressDialog.dismiss();
			} 
			
		});
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null )
		{
			securityText = bundle.getString("security");			 
		}		
		
		// The intent's mode only sets the first highlight; the read request below replaces it once
		// the gateway answers.
		if(securityText!=null && securityText.equals("正常布防"))
			switchBtn(R.id.security_safe_bufang);
		else if(securityText!=null && securityText.equals("周界布防"))
			switchBtn(R.id.security_zhoujie_bufang);
		else if(securityText!=null && securityText.equals("未布防"))
			switchBtn(R.id.security_quxiao_bufang);
		
		// Registered before the read so that its reply reaches OnReportReceived; the key is the
		// IAS command id's string form.
		MessageManager.register(HA_CMDID_E.HA_CMDID_IAS.toString(), this);
		
		action(HA_CMDID_E.HA_CMDID_IAS_READ, HA_ATTRID_E.HA_ATTRID_INVALID, "");
		
	}

	@Override
	public void onDestroy() {		
 
		super.onDestroy(); 
		
		IsActivite = false;
		
		MessageManager.remove(HA_CMDID_E.HA_CMDID_IAS.toString(), this);
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		// Wakes a sender still in wait(). That sender then measures an elapsed time below
		// EquipmentTaskTime and posts no timeout message.
		synchronized (mLockedObject) {
			mLockedObject.notifyAll();
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Each mode button highlights itself at once and records the label that MainActivity
		// receives only on a successful reply.
		case R.id.security_zhoujie_bufang:
			switchBtn(R.id.security_zhoujie_bufang);
			pendingModeText = "周界布防";
			action(HA_CMDID_E.HA_CMDID_IAS_SET,
						HA_ATTRID_E.HA_ATTRID_IAS_STATUS,
						zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_IAS_AROUND));
			
			break;
		case R.id.security_safe_bufang:
			switchBtn(R.id.security_safe_bufang);
			pendingModeText = "正常布防";
			action(HA_CMDID_E.HA_CMDID_IAS_SET,
					HA_ATTRID_E.HA_ATTRID_IAS_STATUS,
					zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_IAS_NORMAL));
			
			break;
		case R.id.security_quxiao_bufang:
			switchBtn(R.id.security_quxiao_bufang);
			pendingModeText = "未布防";
			action(HA_CMDID_E.HA_CMDID_IAS_SET,
					HA_ATTRID_E.HA_ATTRID_IAS_STATUS,
					zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_IAS_CANCEL));			
			
			break;
		// The alarm-silence command carries no attribute value and leaves the button highlight as
		// it is.
		case R.id.security_xiaojing:
			pendingModeText = "";
			action(HA_CMDID_E.HA_CMDID_IAS_ALERM_CANCEL,
					HA_ATTRID_E.HA_ATTRID_INVALID, "");
			
			break;	
		default:
		break;
		}
	}
	
	/**
	 * Builds a request from the command id and one attribute value, then sends it on a new thread.
	 * The thread posts the start dialog, pauses 1.5 s, sends, and waits up to
	 * WorkConfig.EquipmentTaskTime ms for a reply's notify. A failed send or a full wait posts
	 * MSG_SEND_MESSAGE_FAILED; the reply's own outcome is posted by OnReportReceived.
	 */
	private void action(HA_CMDID_E cmdid, HA_ATTRID_E attr, String value)
	{
		final ProtocolMessage pm = new ProtocolMessage(
				MSG_TYPE_E.MSG_REQUEST);

		ControlXML attributeMap = pm.getAttrEditable();
		attributeMap.setCmdId(cmdid);
		
		final ZytCore zytCore = ServiceUtil.getService().getZytCore();
		// For the status read, attr is HA_ATTRID_INVALID with an empty value.
		attributeMap.setValue(attr, value);
		
		new Thread(new Runnable(){ 
			@Override
			public void run() {
				mHandler.obtainMessage(MSG_SEND_MESSAGE_START, "开始发送命令")
						.sendToTarget();
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The lock is held from the send into the wait, so a quick reply cannot notify
				// before the wait has begun.
				synchronized (mLockedObject) {
					// Cleared before each send so that replies to this request are handled again
					// after an earlier timeout.
					IsTimeOut = false;
					Boolean sent = zytCore.getMessageManager().sendMessage(pm);
					Log.e("发送----消息", String.valueOf(sent));
					if (!sent)// 发送消息失败
					{
						mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED,
								"命令发送失败").sendToTarget();
					} else {
						long start = System.currentTimeMillis();
						synchronized (mLockedObject) {
							try {
								mLockedObject.wait(WorkConfig.EquipmentTaskTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Suppose EquipmentTaskTime were 5000. A notify after 800 ms gives
						// waitTime 800, and nothing is posted here. With no notify, the wait runs
						// to at least 5000, which posts the timeout.
						long waitTime = System.currentTimeMillis() - start;
						//超时未收到回复
						if (waitTime >= WorkConfig.EquipmentTaskTime) {
							// Once set, reports are ignored until the next send resets it to false.
							IsTimeOut = true;
							mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED,
									"命令发送超时").sendToTarget();
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Gives the button matching viewId the selected drawable and makes the other two transparent.
	 * Any other id changes nothing.
	 */
	private void switchBtn(int viewId) {
		switch (viewId) {
		case R.id.security_zhoujie_bufang:

			btnZhouJie.setBackgroundResource(R.drawable.security_selected);
			btnSafe.setBackgroundColor(Color.parseColor("#00000000"));
			btnQuXiao.setBackgroundColor(Color.parseColor("#00000000"));

			break;

		case R.id.security_safe_bufang:

			btnZhouJie.setBackgroundColor(Color.parseColor("#00000000"));
			btnSafe.setBackgroundResource(R.drawable.security_selected);
			btnQuXiao.setBackgroundColor(Color.parseColor("#00000000"));

			break;

		case R.id.security_quxiao_bufang:

			btnZhouJie.setBackgroundColor(Color.parseColor("#00000000"));
			btnSafe.setBackgroundColor(Color.parseColor("#00000000"));
			btnQuXiao.setBackgroundResource(R.drawable.security_selected);

			break;
		}
	}


	@Override
	public void OnReportReceived(ProtocolMessage report) {
		Log.e("OnReportReceived", report.toXml());		
			
		HA_CMDID_E cmd_id = report.getAttr().getCmdId();
		// After a timeout the whole report is dropped, including its notify.
		if (!IsTimeOut) {

			if (cmd_id == HA_CMDID_E.HA_CMDID_IAS_READ) {
				// The notify comes before parsing, so the sender stops waiting as soon as any read
				// reply arrives, even one with an error.
				synchronized (mLockedObject) {
					mLockedObject.notifyAll();
				}
				if (TextUtils.isEmpty(report.getError())) {

					if (!report.getAttr().empty()) {
						String value = report.getAttr().getValue(
								HA_ATTRID_E.HA_ATTRID_IAS_STATUS);
						// The three known status values map to their mode labels; any other value
						// maps to "未知布防".
						HA_ATTR_E e_status = zyt.str2ha_attr(value);
						if(e_status == HA_ATTR_E.HA_ATTR_IAS_NORMAL)
							mHandler.obtainMessage(MSG_SEARCH_SUCCESS,"正常布防").sendToTarget();
						else if(e_status == HA_ATTR_E.HA_ATTR_IAS_AROUND)
							mHandler.obtainMessage(MSG_SEARCH_SUCCESS,"周界布防").sendToTarget();
						else if(e_status == HA_ATTR_E.HA_ATTR_IAS_CANCEL)
							mHandler.obtainMessage(MSG_SEARCH_SUCCESS,"未布防").sendToTarget();	
						else
							mHandler.obtainMessage(MSG_SEARCH_SUCCESS,"未知布防").sendToTarget();
						
					}

				} else {
					mHandler.obtainMessage(MSG_SEARCH_FAILED,"查询失败").sendToTarget();
				}
			} else {
				// Any IAS command id other than the read is taken as the answer to a set or
				// alarm-silence command.
				synchronized (mLockedObject) {
					mLockedObject.notifyAll();
				}
				if (report.getError().isEmpty()) {
					mHandler.obtainMessage(MSG_SEND_MESSAGE_SUCCESS,"命令发送成功").sendToTarget();					
				} else {
					mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED,report.getError())
							.sendToTarget();
				}
			}
		}

	}

	

}
