/*
 * Air-conditioner dialog on the layout with the temperature bar. Requests carry the equipment's
 * "line" parameter and no sub_type or address.
 */
package neat.smart.assistance.phone;

import android.content.Context;

import com.tcxy.assistance.DCEquipment;

public class DeviceControlAirConditionActivity extends DeviceControlDialog {

	public DeviceControlAirConditionActivity(Context context, String id, String name, String label, DCEquipment equipment, int theme) {
		super(context, theme, R.layout.device_control_air_layout, name, label, equipment.getParamValue("line"), "", "");
	}
}
