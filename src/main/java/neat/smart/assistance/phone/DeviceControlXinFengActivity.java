/*
 * Fresh-air dialog. For the two-speed ids it relabels the on and off buttons and the state words,
 * and it turns a read's LEVEL into the opening or closing state.
 */
package neat.smart.assistance.phone;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;

/**
 * Fresh air (ids 4, 40, 22) with 开 / 关 / 停; ids 47 and 31 run at two speeds, so the same
 * ON / OFF / STOP buttons read 高 / 低 / 停.
 */
public class DeviceControlXinFengActivity extends DeviceControlDialog {

	private final boolean twoSpeed;

	public DeviceControlXinFengActivity(Context context, String id, String name, String label, int theme) {
		super(context, theme, R.layout.device_control_xinfeng_layout, name, label, "", "", "");
		// The id fixes the speed mode once, at construction, and must not be null.
		twoSpeed = id.equals("47") || id.equals("31");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (twoSpeed) {
			// Only indexes 1 and 2 change, so state 0 reads 低 and state 1 reads 高, matching the
			// relabelled buttons. Those buttons still send OFF and ON.
			words = new String[] {"停", "低", "高", "正开", "正关"};
			((TextView) findViewById(R.id.device_control_on)).setText("高");
			((TextView) findViewById(R.id.device_control_off)).setText("低");
		}
	}

	/** A read whose LEVEL says UP / DOWN gives 2 (opening) / 3 (closing). */
	@Override
	int stateOf(ProtocolMessage report) {
		// Only replies to a read consult LEVEL; for example, UP gives 2, which shows words[3].
		// Command replies, and reads without UP or DOWN, fall back to ON_OFF_STATUS.
		if (report.getAttr().getCmdId() == HA_CMDID_E.HA_CMDID_DEV_READ) {
			HA_ATTR_E level = zyt.str2ha_attr(report.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_LEVEL));
			if (level == HA_ATTR_E.HA_ATTR_UP) {
				return 2;
			}
			if (level == HA_ATTR_E.HA_ATTR_DOWN) {
				return 3;
			}
		}
		return super.stateOf(report);
	}
}
