/*
 * The scene list that DeviceConfig fills through the package-visible field; other code only reads
 * it.
 */
package com.tcxy.assistance;

import java.util.ArrayList;
import java.util.List;

public class DCSceneList {
    final List<DCScene> scenes = new ArrayList<DCScene>();

    public boolean isEmpty() {
        return scenes.isEmpty();
    }

    public int size() {
        return scenes.size();
    }

    public DCScene get(int i) {
        return scenes.get(i);
    }
}
