package neat.smart.assistance.phone;

import android.app.Dialog;
import android.content.Context;

import com.tcxy.assistance.DCEquipment;

public class DeviceControlSmartLightActivity extends Dialog {

	private MyApplication.onDismissComplete listener;

	public DeviceControlSmartLightActivity(Context context, String id, String name, String label, DCEquipment equipment, int theme) {
		super(context, theme);
	}

	public void setMyListener(MyApplication.onDismissComplete listener) {
		this.listener = listener;
	}
}
