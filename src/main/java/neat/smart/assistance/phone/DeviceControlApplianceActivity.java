/*
 * Appliance dialog on the switch layout. Requests carry the equipment's "line" parameter; the
 * empty sub_type and address are left out.
 */
package neat.smart.assistance.phone;

import android.content.Context;

import com.tcxy.assistance.DCEquipment;

public class DeviceControlApplianceActivity extends DeviceControlDialog {

	public DeviceControlApplianceActivity(Context context, String id, String name, String label, DCEquipment equipment, int theme) {
		super(context, theme, R.layout.device_control_switch_layout, name, label, equipment.getParamValue("line"), "", "");
	}
}
