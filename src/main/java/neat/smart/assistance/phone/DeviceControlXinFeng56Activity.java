/*
 * Switch dialog whose requests carry no line, sub_type or address, and which treats a gateway
 * error as the stopped state.
 */
package neat.smart.assistance.phone;

import android.content.Context;

import com.tcxy.assistance.ProtocolMessage;

public class DeviceControlXinFeng56Activity extends DeviceControlDialog {

	public DeviceControlXinFeng56Activity(Context context, String id, String name, String label, int theme) {
		super(context, theme, R.layout.device_control_switch_layout, name, label, "", "", "");
	}

	/** A gateway error leaves the state -1, which the home screen shows as "!". */
	@Override
	public void onReply(ProtocolMessage report) {
		// Marks an error reply as answered with state -1 before the base class shows the error
		// text. The base class leaves state untouched on errors, so the home screen receives -1 on
		// dismiss.
		if (!report.getError().isEmpty()) {
			state = -1;
			answered = true;
		}
		super.onReply(report);
	}
}
