/*
 * Base for the device dialogs. It shows a layout, wires whichever of the on, off and stop buttons
 * the layout has, and owns one DeviceControl that sends requests and calls onReply on the main
 * thread. The state read starts in onStart; the control closes in onStop, after which the
 * listeners get the last state. Subclasses change the texts in words, or override stateOf and
 * onReply.
 */
package neat.smart.assistance.phone;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;

/**
 * The device-control dialogs the home screen opens: the label, the device's state and the
 * 开 / 关 (/ 停) buttons, sent as DEV_ON_OFF ON / OFF / STOP; a layout with the circular seek bar
 * also sets the temperature (DEV_MULTI_SET when the finger lifts). The state is read when the
 * dialog shows and, once the device has answered with one, reported to the home screen's listener
 * when it is dismissed.
 */
class DeviceControlDialog extends Dialog implements DeviceControl.Replies, View.OnClickListener {

	private final int layout;
	private final String name, label;
	private final DeviceControl control;
	private TextView stateView;
	private ProgressBarView temperatureBar;
	/** 1 on, 0 off, -1 stopped (XinFeng56: the gateway answered with an error), 2 opening, 3 closing. */
	int state = 0;
	/** Set once the device answers with a state; until then the home screen's tile is left as it was. */
	boolean answered;
	/** The state texts, indexed by state + 1. */
	String[] words = {"停", "关", "开", "正开", "正关"};
	private MyApplication.onDismissComplete listener;
	private MyApplication.onDismissComplete2 listener2;

	DeviceControlDialog(Context context, int theme, int layout, String name, String label, String line,
			String subType, String address) {
		super(context, theme);
		this.layout = layout;
		this.name = name;
		this.label = label;
		// Passing this as Replies means onReply runs for the state read and for the answer to
		// every command.
		control = new DeviceControl(context, name, line, subType, address, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		((TextView) findViewById(R.id.device_control_title)).setText(label);
		stateView = (TextView) findViewById(R.id.device_control_state);
		// A layout may leave out any button, such as stop; findViewById returns null for those,
		// and they are skipped.
		for (int id : new int[] { R.id.device_control_on, R.id.device_control_off, R.id.device_control_stop }) {
			if (findViewById(id) != null) {
				findViewById(id).setOnClickListener(this);
			}
		}
		temperatureBar = (ProgressBarView) findViewById(R.id.device_control_temperature);
		// The temperature runs from 16 to 30. The bar's width and height are taken from its layout
		// params.
		if (temperatureBar != null) {
			temperatureBar.setProgressMin(16);
			temperatureBar.setProgressMax(30);
			temperatureBar.setWidth(temperatureBar.getLayoutParams().width);
			temperatureBar.setHeight(temperatureBar.getLayoutParams().height);
			temperatureBar.setOnCircleSeekBarChangeListener(new ProgressBarView.CircleSeekBarChange() {
				// Sends the chosen value as a decimal string. onChanging sends nothing, so
				// dragging the bar causes no requests.
				public void onChanged(int progress) {
					control.send(HA_CMDID_E.HA_CMDID_DEV_MULTI_SET, HA_ATTRID_E.HA_ATTRID_TEMPERATURE,
							String.valueOf(progress));
				}

				public void onChanging(String current) {
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The first request is the state read, and its reply sets the initial state text.
		control.open();
	}

	@Override
	protected void onStop() {
		super.onStop();
		control.close();
		// Listeners run only after a reply has set answered. listener gets true only for state 1;
		// listener2 gets the raw state, for example -1 or 3.
		if (listener != null && answered) {
			listener.onComplete(name, state == 1);
		}
		if (listener2 != null && answered) {
			listener2.onComplete(name, state);
		}
	}

	public void setMyListener(MyApplication.onDismissComplete listener) {
		this.listener = listener;
	}

	public void setMyListener2(MyApplication.onDismissComplete2 listener) {
		this.listener2 = listener;
	}

	@Override
	public void onClick(View v) {
		// Any view other than the on and off buttons counts as stop.
		HA_ATTR_E value = v.getId() == R.id.device_control_on ? HA_ATTR_E.HA_ATTR_ON
				: v.getId() == R.id.device_control_off ? HA_ATTR_E.HA_ATTR_OFF : HA_ATTR_E.HA_ATTR_STOP;
		control.send(HA_CMDID_E.HA_CMDID_DEV_ON_OFF, HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, zyt.ha_attr2str(value));
	}

	@Override
	public void onReply(ProtocolMessage report) {
		// An error reply shows the gateway's text and leaves state and answered as they were.
		if (!report.getError().isEmpty()) {
			stateView.setText(report.getError());
			return;
		}
		String temperatureText = report.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_TEMPERATURE);
		// Only plain decimal text such as "24" or "24.5" moves the bar; signed or empty text is
		// ignored.
		if (temperatureBar != null && temperatureText.matches("\\d+(\\.\\d+)?")) {
			temperatureBar.setProgress(Float.parseFloat(temperatureText));
		}
		state = stateOf(report);
		answered = true;
		// words is indexed by state + 1: state -1 shows words[0] and state 3 shows words[4].
		stateView.setText(words[state + 1]);
	}

	/** The state a successful reply says: ON 1, STOP -1, anything else 0. */
	int stateOf(ProtocolMessage report) {
		HA_ATTR_E status = zyt.str2ha_attr(report.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS));
		return status == HA_ATTR_E.HA_ATTR_ON ? 1 : status == HA_ATTR_E.HA_ATTR_STOP ? -1 : 0;
	}
}
