/*
 * Dialog that lists one area's devices in a grid under the area's label. From onStart to onStop it
 * registers itself with MyApplication, so other code can push a device's new state through
 * updateData while it is visible.
 */
package neat.smart.assistance.phone;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

/**
 * 区域详情: 区域名称和它的全部设备 (图标和状态), 显示期间登记在 MyApplication, 以便 updateData 刷新.
 */
public class AreaDetailsDialog extends Dialog {

	private AreaInfo areaInfo;
	private GridView gridView;
	private HomeGridViewAdapter adapter;

	public AreaDetailsDialog(Context context, AreaInfo areaInfo, int theme) {
		super(context, theme);
		this.areaInfo = areaInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_details_dialog);
		((TextView) findViewById(R.id.area_details_title)).setText(areaInfo.getSpatialLabel());
		gridView = (GridView) findViewById(R.id.area_details_grid);
		adapter = new HomeGridViewAdapter(getContext(), areaInfo.getAreaId(), areaInfo.getEquipmentInfos());
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyApplication.getInstance().setAreaDetailsDialog(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared on stop so that updates no longer reach a dialog that is not visible.
		MyApplication.getInstance().setAreaDetailsDialog(null);
	}

	/** 刷新一个设备的开关和状态文字 (可在任意线程调用) */
	public void updateData(final EquipmentInfo equipmentInfo) {
		// Posting to the grid moves the work to the main thread. gridView is set in onCreate, so
		// this may only be called after the dialog has been created.
		gridView.post(new Runnable() {
			@Override
			public void run() {
				for (EquipmentInfo e : areaInfo.getEquipmentInfos()) {
					// Devices are matched by name, so every device with that name gets the new
					// on/off flag and state text.
					if (e.getName().equals(equipmentInfo.getName())) {
						e.setOnOrOff(equipmentInfo.getOnOrOff());
						e.setStateText(equipmentInfo.getStateText());
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
}
