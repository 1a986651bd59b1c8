package neat.smart.assistance.phone;

import android.app.Dialog;
import android.content.Context;

public class DeviceControlCenterAirActivity extends Dialog {

	private MyApplication.onDismissComplete listener;

	public DeviceControlCenterAirActivity(Context context, String id, String name, String label, String line, String subType, String address, int theme) {
		super(context, theme);
	}

	public void setMyListener(MyApplication.onDismissComplete listener) {
		this.listener = listener;
	}
}
