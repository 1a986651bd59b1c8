/*
 * An ordered list that DeviceConfig fills through the package-visible field; get throws outside 0
 * to size-1.
 */
package com.tcxy.assistance;

import java.util.ArrayList;
import java.util.List;

public class DCEquipmentList {
    final List<DCEquipment> equipments = new ArrayList<DCEquipment>();

    public int size() {
        return equipments.size();
    }

    public DCEquipment get(int i) {
        return equipments.get(i);
    }
}
