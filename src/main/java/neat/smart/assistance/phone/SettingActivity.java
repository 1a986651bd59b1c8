/*
 * Settings menu screen. Each row click greys that row through switchBkg and opens its sub-screen.
 * The gateway-info and password rows first need a non-empty local gateway IP from the core's app
 * info, and otherwise only show a toast. The logout row asks for confirmation, then clears login
 * state, restarts the service, opens LoginActivity and calls MyApplication's exit(); the close
 * text just finishes this activity.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.videogo.openapi.EZOpenSDK;
import com.dalravex.assistance.entity.WorkConfig;
import com.dalravex.assistance.manager.ZytCore;
import com.dalravex.assistance.utils.ServiceUtil;
import com.ys7.ezvizsdk.DataManager;

public class SettingActivity extends Activity implements View.OnClickListener {
	private TextView goBack, infoText, cloudText,changeText,adviceText, instructionText,aboutText, logoutText;
	private Context context;
	private ImageView msgPush;
	Boolean IsPushMsg = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);  
		 setContentView(R.layout.activity_setting_layout);
		 
		 context = this;
		 
		 // Registered with MyApplication, whose exit() is the last step of the logout path below.
		 MyApplication.getInstance().addActivity(this);  
		 
		 infoText = (TextView) findViewById(R.id.set_info);
		 infoText.setOnClickListener(this);
		 
		 cloudText = (TextView) findViewById(R.id.set_cloud);
		 cloudText.setOnClickListener(this);
		 		 
		 changeText = (TextView) findViewById(R.id.set_password);
		 changeText.setOnClickListener(this);	
		 
		 adviceText = (TextView) findViewById(R.id.set_advice);
		 adviceText.setOnClickListener(this);	 
		 
		 instructionText = (TextView) findViewById(R.id.set_instruction);
		 instructionText.setOnClickListener(this);	
		 
		 aboutText = (TextView) findViewById(R.id.set_about);
		 aboutText.setOnClickListener(this);	
		 	   		
		 logoutText = (TextView) findViewById(R.id.set_logout);
		 logoutText.setOnClickListener(this);	
		 
		 goBack = (TextView) findViewById(R.id.setting_close);
		 goBack.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) { 
				SettingActivity.this.finish();
			}
		}); 
	    
	}
	/**
	 * Resets all seven rows to white, then greys the row at index 0 to 6 in menu order. For
	 * example, 3 greys the advice row, while a value outside 0 to 6 leaves every row white.
	 */
	public void switchBkg(int index){
		infoText.setBackgroundColor(Color.parseColor("#ffffff")); 
		cloudText.setBackgroundColor(Color.parseColor("#ffffff")); 
		changeText.setBackgroundColor(Color.parseColor("#ffffff")); 
		adviceText.setBackgroundColor(Color.parseColor("#ffffff")); 
		instructionText.setBackgroundColor(Color.parseColor("#ffffff")); 
		aboutText.setBackgroundColor(Color.parseColor("#ffffff")); 
		logoutText.setBackgroundColor(Color.parseColor("#ffffff"));
		switch(index){
		case 0:
			infoText.setBackgroundColor(Color.parseColor("#cccccc"));
			break;
		case 1:
			cloudText.setBackgroundColor(Color.parseColor("#cccccc"));
			break;
		case 2:
			changeText.setBackgroundColor(Color.parseColor("#cccccc"));
			break;
		case 3:
			adviceText.setBackgroundColor(Color.parseColor("#cccccc"));
			break;
		case 4:
			instructionText.setBackgroundColor(Color.parseColor("#cccccc"));
			break;
		case 5:
			aboutText.setBackgroundColor(Color.parseColor("#cccccc"));
			break;
		case 6:
			logoutText.setBackgroundColor(Color.parseColor("#cccccc"));
			break;
	}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_info:
			ZytCore zytCore = ServiceUtil.getService().getZytCore();
			String ip = zytCore.getAppInfo().getGwLocalhostIP();
			// With an empty IP the sub-screen is not opened and no row is greyed; only the toast
			// appears.
			if(ip.isEmpty() || ip.length() == 0){
				Toast.makeText(context, "请在局域网操作", Toast.LENGTH_SHORT).show();
			}else{
				switchBkg(0);
				Intent intent = new Intent(this,SettingActivityGateway.class); 
				startActivity(intent); 
			}
			break;
		case R.id.set_cloud:
				switchBkg(1);
				Intent cloudIntent = new Intent(this,SettingActivityCloud.class); 
				startActivity(cloudIntent);
			break;
		case R.id.set_password:
			// The password row repeats the same local-IP check before opening its screen.
			zytCore = ServiceUtil.getService().getZytCore();
			ip = zytCore.getAppInfo().getGwLocalhostIP();
			if(ip.isEmpty() || ip.length() == 0){
				Toast.makeText(context, "请在局域网操作", Toast.LENGTH_SHORT).show();
			}else{
				switchBkg(2);
				Intent intent = new Intent(this,SettingActivityPassword.class); 
				startActivity(intent); 
			}
			break;
		case R.id.set_advice:
			
			switchBkg(3);
			Intent intent = new Intent(this,SettingActivityAdvice.class); 
			startActivity(intent); 
			
			break;
		case R.id.set_instruction:
			
			switchBkg(4);
			intent = new Intent(this,SettingActivityInstruction.class); 
			startActivity(intent); 
			
			break;
		case R.id.set_about:
			
			switchBkg(5);
			intent = new Intent(this,SettingActivityAbout.class); 
			startActivity(intent); 
			
			break;
		case R.id.set_logout:
			
			switchBkg(6);
			// The logout row is greyed before the dialog appears, and it stays grey whichever
			// button is chosen.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("确定退出登录吗"); 
			builder.setMessage("部分缓存将被清除,\n但不会将账号与网关解绑，\n"
					+ "也不会清除您保存在本机的账号密码");
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Clears, in order, the stored device verify codes, the video SDK access token
					// and the LOGIN_INFO preferences, then calls clearDB with the current gateway
					// id before restarting the service.
					DataManager.removeDeviceVerifyCode(context); 
					EZOpenSDK.getInstance().setAccessToken(null);
					SharedPreferences sharedata = ServiceUtil.getService().getSharedPreferences(WorkConfig.LOGIN_INFO, Activity.MODE_PRIVATE);
					sharedata.edit().clear().commit();
					// The gateway id is read before reStart(), from the same app info that is
					// marked not ready afterwards.
					String gateway = ServiceUtil.getService().getZytCore().getAppInfo().getGwid(); 
					MainActivity.dbmanager.clearDB(gateway);
					ServiceUtil.getService().reStart();
					ServiceUtil.getService().getZytCore().getAppInfo().setIsUIReady(false);
					// The login screen is started before exit() is called, so it is opened last in
					// this sequence.
					Intent loginIntent = new Intent(context,LoginActivity.class); 
					startActivity(loginIntent); 
					MyApplication.getInstance().exit();
				}             
			});
			// The negative button only lets the dialog close, and nothing is cleared.
			builder.setNegativeButton("不退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {  
				}
			});
			builder.show();			
			break;
		}
	}

}
