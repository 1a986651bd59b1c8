/*
 * Lists the current gateway's shortcut equipments stored in DBManager as a grid. A tap switches an
 * equipment and a confirmed long press deletes it. On creation the file <gwid>.xml in the
 * service's files directory is flattened into configEquipments, the choices of the add dialog.
 * Adds and deletes write the database first, and reload() then refills the adapter from it, so the
 * grid mirrors the table. Switch replies return through MessageManager to OnReportReceived, which
 * is registered in onCreate and removed in onDestroy.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance.manager.MessageManager;
import com.dalravex.assistance.utils.ServiceUtil;
import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.DCEquipment;
import com.tcxy.assistance.DCEquipmentList;
import com.tcxy.assistance.DCSpatial;
import com.tcxy.assistance.DeviceConfig;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import neat.smart.assistance.phone.sqlite.DBManager;

/**
 * 快捷设备: 当前网关在 DBManager 里保存的设备; 点击开关, 长按删除, 可从配置中添加.
 */
public class ShortCutActivity extends Activity implements IMessageSendListener {

	// 与 MainActivity.ShortcutGridAdapter 相同的区域角标和背景 (区域号 1..6)
	private static final int[] ANGLES = {R.drawable.green_short_cut, R.drawable.blue_short_cut, R.drawable.orange_short_cut,
			R.drawable.lightgreen_short_cut, R.drawable.darkblue_short_cut, R.drawable.red_short_cut};
	/**
	 * ANGLES and BGS are both indexed by areaid - 1 in getView, so each needs six entries in the
	 * same area order.
	 */
	private static final int[] BGS = {R.drawable.darkgreen_round_bg, R.drawable.lightblue_round_bg_2x, R.drawable.yellow_round_bg_2x,
			R.drawable.green_round_bg_2x, R.drawable.blue_round_bg_2x, R.drawable.pink_round_bg_2x};

	private DBManager dbManager;
	/**
	 * The gateway id from the core's app info; it names the configuration file and keys every
	 * DBManager row read or written here.
	 */
	private String gwid;
	private ArrayAdapter<DCEquipment> adapter;
	private List<DCEquipment> configEquipments = new ArrayList<DCEquipment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.short_cut_layout);
		dbManager = new DBManager(this);
		gwid = ServiceUtil.getService().getZytCore().getAppInfo().getGwid();

		String xml = "";
		try {
			Scanner scanner = new Scanner(new File(ServiceUtil.getService().getFilesDir(), gwid + ".xml"), "UTF-8");
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// file; an empty file makes hasNext() false and leaves "".
			xml = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
			scanner.close();
		} catch (IOException e) {
			// A missing file arrives here as FileNotFoundException; xml stays empty, which parses
			// to a configuration with no spatials and so an empty add list.
			e.printStackTrace();
		}
		DeviceConfig deviceConfig = DeviceConfig.fromXml(xml);
		// Spatials form a chain that ends in an empty() sentinel rather than null.
		for (DCSpatial s = deviceConfig.getFirstSpatial(); !s.empty(); s = s.next()) {
			DCEquipmentList equipments = deviceConfig.getEquipmentsBySpatial(s.getName());
			for (int i = 0; i < equipments.size(); i++) {
				configEquipments.add(equipments.get(i));
			}
		}

		final MyApplication application = (MyApplication) getApplicationContext();
		adapter = new ArrayAdapter<DCEquipment>(this, 0, dbManager.queryEquipments(gwid)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.popup_list_item, null);
				}
				DCEquipment eq = getItem(position);
				// Maps the spatial name to an area from 1 to 6: spatial "7" gives 7 % 6 + 1 = 2,
				// the second badge and background, and spatial "6" gives 1.
				int areaid = Integer.parseInt(eq.getSpatialname()) % 6 + 1;
				((ImageView) convertView.findViewById(R.id.pop_up_img)).setImageResource(application.getEquipmentResId(areaid,
						Integer.parseInt(eq.getControlequipmentname()), true));
				((TextView) convertView.findViewById(R.id.pop_up_description)).setText(eq.getLabel());
				TextView location = (TextView) convertView.findViewById(R.id.pop_up_location_text);
				location.setText(eq.get_attr("SpatialLabel").substring(0, 1));
				location.setBackgroundResource(ANGLES[areaid - 1]);
				convertView.findViewById(R.id.pop_up_linear_bg).setBackgroundResource(BGS[areaid - 1]);
				return convertView;
			}
		};
		GridView gridView = (GridView) findViewById(R.id.short_cut_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switchEquipment(adapter.getItem(position));
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final DCEquipment eq = adapter.getItem(position);
				new AlertDialog.Builder(ShortCutActivity.this).setMessage("删除快捷设备 " + eq.getLabel() + "?")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Rows are keyed by gateway and name, so this removes only this
								// shortcut of the current gateway.
								dbManager.DeleteAssignEq(eq.getName(), gwid);
								reload();
							}
						}).setNegativeButton("取消", null).show();
				return true;
			}
		});

		findViewById(R.id.short_cut_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] labels = new String[configEquipments.size()];
				for (int i = 0; i < labels.length; i++) {
					labels[i] = configEquipments.get(i).getLabel();
				}
				new AlertDialog.Builder(ShortCutActivity.this).setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An equipment that is already a shortcut replaces its row instead of
						// being duplicated, because DBManager inserts with CONFLICT_REPLACE on
						// (gwid, name).
						dbManager.addEquipment(configEquipments.get(which), gwid);
						reload();
					}
				}).show();
			}
		});
		// Keyed by the on/off command's name; onDestroy must remove the listener under the same
		// key so that it is dropped.
		MessageManager.register(HA_CMDID_E.HA_CMDID_DEV_ON_OFF.toString(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageManager.remove(HA_CMDID_E.HA_CMDID_DEV_ON_OFF.toString(), this);
		dbManager.closeDB();
	}

	private void reload() {
		adapter.clear();
		adapter.addAll(dbManager.queryEquipments(gwid));
	}

	/** 开关 (SWITCH) 一个设备, 回复在 OnReportReceived 里显示 */
	private void switchEquipment(final DCEquipment eq) {
		final ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
		ControlXML attributeMap = pm.getAttrEditable();
		attributeMap.setCmdId(HA_CMDID_E.HA_CMDID_DEV_ON_OFF);
		attributeMap.setEqName(eq.getName());
		// The requested status is HA_ATTR_SWITCH rather than ON or OFF; the resulting state is
		// read from the report in OnReportReceived.
		attributeMap.setValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_SWITCH));
		// 与首页相同: 子类型, 线路和地址 (无线设备用 causeaddr2/causeaddr1) 只在非空时发送
		String subType = eq.getParamValue("sub_type");
		String line = eq.getParamValue("line").isEmpty() ? eq.getParamValue("causeaddr2") : eq.getParamValue("line");
		String address = eq.getParamValue("address").isEmpty() ? eq.getParamValue("causeaddr1") : eq.getParamValue("address");
		// The sub-type child is named "X" plus id2str(0xFF01), the "XFF01" that ProtocolTest reads
		// back.
		if (!subType.isEmpty())
			attributeMap.set_txt_child("X" + zyt.id2str(0xFF01), subType);
		if (!line.isEmpty())
			attributeMap.setValue(HA_ATTRID_E.HA_ATTRID_LINE, line);
		if (!address.isEmpty())
			attributeMap.setValue(HA_ATTRID_E.HA_ATTRID_ADDR, address);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sent off the main thread. Only a false return is reported here; the reply itself
				// arrives through OnReportReceived.
				if (!ServiceUtil.getService().getZytCore().getMessageManager().sendMessage(pm)) {
					show("命令发送失败");
				}
			}
		}).start();
	}

	@Override
	public void OnReportReceived(ProtocolMessage report) {
		// A non-empty error is shown as it is; otherwise any status other than ON is shown as off.
		if (!report.getError().isEmpty()) {
			show(report.getError());
		} else {
			show(zyt.str2ha_attr(report.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS)) == HA_ATTR_E.HA_ATTR_ON ? "开" : "关");
		}
	}

	private void show(final String text) {
		// Called from the send thread as well as from report callbacks, so the toast is always
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShortCutActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
