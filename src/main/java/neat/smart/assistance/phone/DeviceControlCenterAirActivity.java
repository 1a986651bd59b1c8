/*
 * Central-air dialog on the air layout. It passes line, sub_type and address through, so requests
 * carry each of them that is non-empty.
 */
package neat.smart.assistance.phone;

import android.content.Context;

public class DeviceControlCenterAirActivity extends DeviceControlDialog {

	public DeviceControlCenterAirActivity(Context context, String id, String name, String label, String line, String subType, String address, int theme) {
		super(context, theme, R.layout.device_control_air_layout, name, label, line, subType, address);
	}
}
