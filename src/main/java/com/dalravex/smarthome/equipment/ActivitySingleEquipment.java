/*
 * Reads the configuration that ZytCore.login saved for the current gwid before looking the
 * equipment up.
 */
package com.dalravex.smarthome.equipment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalravex.assistance.utils.ServiceUtil;
import com.tcxy.assistance.DCEquipment;
import com.tcxy.assistance.DeviceConfig;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

import neat.smart.assistance.phone.R;

/**
 * 单个设备: 显示 "name" 所指设备在配置中的名称和控制类型.
 */
public class ActivitySingleEquipment extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_equipment_layout);
		String xml = "";
		try {
			Scanner scanner = new Scanner(new File(ServiceUtil.getService().getFilesDir(),
					ServiceUtil.getService().getZytCore().getAppInfo().getGwid() + ".xml"), "UTF-8");
			// The delimiter \\A matches only at the start of the input, so next returns the whole
			// file as one token; an empty file gives "".
			xml = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
			scanner.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing file, an unknown name or a missing extra all give an empty DCEquipment, whose
		// getters return "", so the text is only a newline.
		DCEquipment eq = DeviceConfig.fromXml(xml).getEquipmentByName(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.single_equipment_text)).setText(eq.getLabel() + "\n" + eq.getControlequipmentname());
	}
}
