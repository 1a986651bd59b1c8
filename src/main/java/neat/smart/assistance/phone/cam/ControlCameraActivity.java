/*
 * Shows a camera's title and two buttons. It adds the camera to the camera SDK from the intent's
 * serial, label and verify code, then passes the returned EZDeviceInfo to the live-view or the
 * playback activity.
 */
package neat.smart.assistance.phone.cam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.ys7.ezviz.PlaybackActivity;
import com.ys7.ezviz.RealplayActivity;

import neat.smart.assistance.phone.R;

/**
 * A camera of the home screen: its live view and its recordings. The equipment's "deviceid" is
 * the camera's serial and its "password" the camera's verify code, with which the camera is added
 * to the camera cloud. The code the user enters when the video asks for one is kept by
 * DataManager.
 */
public class ControlCameraActivity extends Activity implements View.OnClickListener {

	/**
	 * Set once in onCreate from addDevice, and handed unchanged to every viewer that onClick
	 * starts.
	 */
	private EZDeviceInfo mDeviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.control_camera_layout);
		Bundle bundle = getIntent().getExtras();
		String serial = bundle.getString("deviceid");
		// Without a serial nothing can be added, so the screen toasts and finishes; the return
		// keeps the rest of onCreate from running.
		if (TextUtils.isEmpty(serial)) {
			Toast.makeText(this, "无效的设备信息", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		String label = bundle.getString("label");
		((TextView) findViewById(R.id.camera_title)).setText(label);
		mDeviceInfo = EZOpenSDK.getInstance().addDevice(serial, label, bundle.getString("password"));
		findViewById(R.id.camera_realplay).setOnClickListener(this);
		findViewById(R.id.camera_playback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than the live-view button opens playback, and both viewers receive
		// camera index 0.
		Intent intent = new Intent(this, v.getId() == R.id.camera_realplay ? RealplayActivity.class : PlaybackActivity.class);
		intent.putExtra("deviceInfo", mDeviceInfo);
		intent.putExtra("cameraIndex", 0);
		startActivity(intent);
	}
}
