/*
 * Shows the gateway's id, last start time, alias and version, and offers a firmware update when
 * the gateway reports one is possible. onCreate shows a progress dialog and loads the settings map
 * from the gateway's local IP on a worker thread. mHandler fills the text views from that map and
 * shows the update button only if "canupdate" is "true". The button runs checkUpdate in the
 * background, and its result opens a confirmation dialog. If the user confirms,
 * updateGatewayFirmwire runs and mHandler reports the outcome. Each result map is written to a
 * field on a worker thread and read only after the matching message arrives.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravex.assistance.utils.ServiceUtil;
import com.dalravex.smarthome.client.SystemAction;

import java.util.HashMap;

public class SettingActivityGateway extends Activity {
    private TextView idText;
    private TextView timeText;
    private TextView versionText;
    private TextView nameText;
    private TextView closeText;
    /**
     * These hold the latest check and update replies. A worker thread sets them just before
     * posting its message, and the handler reads them afterwards.
     */
    private HashMap<String,String> checkUpdateMap;
    private HashMap<String,String> updateFirmwireMap;
    private ProgressDialog progressDialog;
    private Button checkUpdateBtn;
    
    private HashMap<String, Object> mSystemSettingMap;
    
    /**
     * Starts false, so the update button is hidden until the settings reply says otherwise.
     */
    private boolean canUpdate = false;
    
    private static final int MSG_SETTINGS_LOADED = 1024 * 4 + 3;
    /**
     * The codes only have to be distinct within this activity's own handler.
     */
    private static final int MSG_CHECK_UPDATE = 1024 * 4 + 4;
    private static final int MSG_UPDATE_FIRMWIRE = 1024 * 4 + 5;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_gateway_layout);
        
		idText = (TextView) findViewById(R.id.set_info_id);
		timeText = (TextView) findViewById(R.id.set_info_time);
		versionText = (TextView) findViewById(R.id.set_info_version);
		nameText = (TextView) findViewById(R.id.set_info_name);
		
		closeText = (TextView) findViewById(R.id.setting_info_close);
        closeText.setOnClickListener(new android.view.View.OnClickListener() {		
     		@Override
     		public void onClick(View v) {
     			SettingActivityGateway.this.finish();
     		}
     	});
        
        // A single progress dialog serves loading, checking and updating; only its message text
        // changes. Touching outside it does not close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("");
        progressDialog.setCanceledOnTouchOutside(false);

        checkUpdateBtn = (Button) findViewById(R.id.gatewayinfo_checkupdate_btn);
        // canUpdate is still false at this point, so the button always starts GONE;
        // MSG_SETTINGS_LOADED may reveal it later.
        if(canUpdate)
        	checkUpdateBtn.setVisibility(View.VISIBLE);
        else
        	checkUpdateBtn.setVisibility(View.GONE);
        
        checkUpdateBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Log.i("NEAT","onClick");
				progressDialog.setMessage("正在检查网关程序");
				progressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The gateway's local IP is looked up at tap time, not cached from
						// onCreate.
						String ip = ServiceUtil.getService().getZytCore().getAppInfo().getGwLocalhostIP();
			        	checkUpdateMap = SystemAction.Instance.checkUpdate(ip);
	        		    mHandler.obtainMessage(MSG_CHECK_UPDATE).sendToTarget();
					}
				}).start();
			}
		});
        // Gives the button a pressed colour. Returning false lets the touch continue to the click
        // listener, so the click still fires.
        checkUpdateBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("NEAT","onTouch");
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.LTGRAY);
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.parseColor("#" + "27B5E4"));
					break;
				}
				return false;
			}
		});
        
        progressDialog.setMessage("加载中");
        progressDialog.show();
        // The settings request runs off the main thread, and the dialog stays up until the handler
        // dismisses it.
        new Thread(new Runnable() {		
     		@Override
     		public void run() {
     			mSystemSettingMap = SystemAction.Instance.getSystemSetting(ServiceUtil.getService().getZytCore().getAppInfo().getGwLocalhostIP()); 
     		    mHandler.obtainMessage(MSG_SETTINGS_LOADED).sendToTarget();
     		}
     	}).start();
	}
    private Handler mHandler;
    {
    	mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SETTINGS_LOADED: {
            	    String id = (String)mSystemSettingMap.get("gwid");
					String time = (String)mSystemSettingMap.get("last_start_time");
					String name = (String)mSystemSettingMap.get("useralias");
					String version =(String)mSystemSettingMap.get("version");
					String canUpdateText = (String)mSystemSettingMap.get("canupdate");
					// The flag is reset, then set only for the text "true" ignoring case and
					// surrounding spaces: " TRUE " enables the button, while null or "yes" hides
					// it.
					canUpdate = false;
					if(canUpdateText !=null)
						canUpdate = (canUpdateText.trim()).equalsIgnoreCase("true");
					
					if(canUpdate)
						checkUpdateBtn.setVisibility(View.VISIBLE);
					else
						checkUpdateBtn.setVisibility(View.GONE);
					
					idText.setText(id);
					timeText.setText(time);
					versionText.setText(version);
					nameText.setText(name);
               	    progressDialog.dismiss();
				}
					break;
				case MSG_CHECK_UPDATE:
					showUpdateConfirmDialog();
					break;
				case MSG_UPDATE_FIRMWIRE:
					// A null reply map gives a null code, which fails the "1" test and falls to
					// the message toast.
					String message = updateFirmwireMap == null ? null : updateFirmwireMap.get("message");
					String code = updateFirmwireMap == null ? null : updateFirmwireMap.get("code");
					Log.i("NEAT", message+","+code);
					progressDialog.dismiss();
					// Code "1" means the package downloaded and the gateway will restart; any
					// other code shows the gateway's message.
					if("1".equalsIgnoreCase(code))
						Toast.makeText(SettingActivityGateway.this,"网关升级包下载成功，请等待重启",Toast.LENGTH_LONG).show();
					else 
						Toast.makeText(SettingActivityGateway.this,message,Toast.LENGTH_SHORT).show();
                  	break;
				}
			}
    	};
    }
	/**
	 * Reads the check reply stored by the worker thread, dismisses the progress dialog and builds
	 * a dialog that shows the gateway's message.
	 */
	private void showUpdateConfirmDialog(){
		String message = checkUpdateMap.get("message");
		String code = checkUpdateMap.get("code");
		Log.i("NEAT", message+","+code);
		progressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivityGateway.this);
		builder.setMessage(message);
		// Code "1" offers Update and Don't update. Code "2" is titled "no update", any other code
		// gets a generic title, and both of those show only an OK button.
		if(code.equalsIgnoreCase("1")){
			builder.setTitle("网关程序有更新");
			builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The confirm dialog is dismissed before the update reuses the progress
					// dialog.
					updateGatewayFirmwire();
				}
			});
			
			builder.setNegativeButton("不更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else{
			if(code.equalsIgnoreCase("2"))
				builder.setTitle("网关程序没有更新");
			else
				builder.setTitle("提示");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}
	private void updateGatewayFirmwire(){
		// The progress dialog is reused with a note asking the user not to operate the device
		// while it updates.
		progressDialog.setMessage("正在升级网关程序\n请不要操作设备");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ip = ServiceUtil.getService().getZytCore().getAppInfo().getGwLocalhostIP();
				updateFirmwireMap = SystemAction.Instance.updateGatewayFirmwire(ip);
				mHandler.obtainMessage(MSG_UPDATE_FIRMWIRE).sendToTarget();
			}
		}).start();
	}
}
