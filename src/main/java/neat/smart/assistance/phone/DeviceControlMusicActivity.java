/*
 * Activity for a speaker. It reads the extras, wires five buttons and keeps one DeviceControl open
 * from onCreate to onDestroy. The transport buttons send DEV_ON_OFF with START, SUSPEND or STOP,
 * and the volume buttons send DEV_VOLUME with PLUS or MINUS, all as text from zyt.ha_attr2str.
 * Every reply, whether to the read or to a command, rewrites the state text.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;

/**
 * 音响控制页面 (ids 24, -100; DeviceControlMusic54Activity for 54): play / pause / stop as
 * DEV_ON_OFF START / SUSPEND / STOP, volume as DEV_VOLUME PLUS / MINUS. The extras are the home
 * screen's bundle ("label", "name", "line", "sub_type", "address").
 */
public class DeviceControlMusicActivity extends Activity implements DeviceControl.Replies, View.OnClickListener {

	private DeviceControl control;
	private TextView stateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_control_music_layout);
		// The extras are used without a null check, so the activity must be started with them.
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.device_control_title)).setText(bundle.getString("label"));
		stateView = (TextView) findViewById(R.id.device_control_state);
		for (int id : new int[] { R.id.music_play, R.id.music_pause, R.id.music_stop, R.id.music_volume_up,
				R.id.music_volume_down }) {
			// Unlike the dialogs, this screen needs all five buttons to be present in the layout.
			findViewById(id).setOnClickListener(this);
		}
		control = new DeviceControl(this, bundle.getString("name"), bundle.getString("line"),
				bundle.getString("sub_type"), bundle.getString("address"), this);
		// The state is read once, on create, and not again on resume.
		control.open();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After close, replies that arrive once the activity is gone are dropped.
		control.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.music_volume_up:
				// The volume step goes out as the text "PLUS" or "MINUS", with no level number.
				control.send(HA_CMDID_E.HA_CMDID_DEV_VOLUME, HA_ATTRID_E.HA_ATTRID_VOLUME, zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_PLUS));
				break;
			case R.id.music_volume_down:
				control.send(HA_CMDID_E.HA_CMDID_DEV_VOLUME, HA_ATTRID_E.HA_ATTRID_VOLUME, zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_MINUS));
				break;
			default:
				// Only play and pause are told apart; any other view reaching this branch sends
				// STOP.
				HA_ATTR_E value = v.getId() == R.id.music_play ? HA_ATTR_E.HA_ATTR_START
						: v.getId() == R.id.music_pause ? HA_ATTR_E.HA_ATTR_SUSPEND : HA_ATTR_E.HA_ATTR_STOP;
				control.send(HA_CMDID_E.HA_CMDID_DEV_ON_OFF, HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, zyt.ha_attr2str(value));
				break;
		}
	}

	@Override
	public void onReply(ProtocolMessage report) {
		if (!report.getError().isEmpty()) {
			stateView.setText(report.getError());
			return;
		}
		HA_ATTR_E status = zyt.str2ha_attr(report.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS));
		// Only START and SUSPEND have their own texts. STOP, a missing status or an unknown status
		// all show the stopped text.
		stateView.setText(status == HA_ATTR_E.HA_ATTR_START ? "播放" : status == HA_ATTR_E.HA_ATTR_SUSPEND ? "暂停" : "停止");
	}
}
