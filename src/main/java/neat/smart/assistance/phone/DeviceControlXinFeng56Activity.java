package neat.smart.assistance.phone;

import android.app.Dialog;
import android.content.Context;

public class DeviceControlXinFeng56Activity extends Dialog {

	private MyApplication.onDismissComplete2 listener;

	public DeviceControlXinFeng56Activity(Context context, String id, String name, String label, int theme) {
		super(context, theme);
	}

	public void setMyListener2(MyApplication.onDismissComplete2 listener) {
		this.listener = listener;
	}
}
