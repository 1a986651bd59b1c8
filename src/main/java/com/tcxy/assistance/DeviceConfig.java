/*
 * Parses the whole configuration once in fromXml into system values, a linked chain of spatials
 * and lists of equipments and scenes; the getters then only read these. Lookups return empty
 * objects or "" instead of null, so callers can chain calls without null checks.
 */
package com.tcxy.assistance;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The gateway's device configuration (system nodes, spatials, equipments, scenes). */
public class DeviceConfig {
    private final Map<String, String> system = new HashMap<String, String>();
    private DCSpatial firstSpatial = new DCSpatial(null, null);
    private final DCEquipmentList equipments = new DCEquipmentList();
    private final DCSceneList scenes = new DCSceneList();

    /** "" or text that is no XML gives an empty configuration. */
    public static DeviceConfig fromXml(String xml) {
        DeviceConfig dc = new DeviceConfig();
        Element root;
        try {
            root = zyt.parse(xml);
        } catch (Exception e) {
            return dc;
        }
        // getElementsByTagName searches all descendants, so matching elements at any depth count;
        // a repeated node name keeps the last value.
        NodeList nodes = root.getElementsByTagName("node");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            dc.system.put(e.getAttribute("name"), e.getAttribute("value"));
        }
        nodes = root.getElementsByTagName("spatial");
        // Walks backwards and prepends, so the chain ends up in document order and finishes at the
        // initial empty node. Example: spatials A and B give A, then B, then the empty node.
        for (int i = nodes.getLength() - 1; i >= 0; i--) {
            Element e = (Element) nodes.item(i);
            DCSpatial s = new DCSpatial(e.getAttribute("name"), e.getAttribute("label"));
            s.next = dc.firstSpatial;
            dc.firstSpatial = s;
        }
        nodes = root.getElementsByTagName("equipment");
        for (int i = 0; i < nodes.getLength(); i++)
            dc.equipments.equipments.add(new DCEquipment((Element) nodes.item(i)));
        nodes = root.getElementsByTagName("scene");
        for (int i = 0; i < nodes.getLength(); i++)
            dc.scenes.scenes.add(new DCScene((Element) nodes.item(i)));
        return dc;
    }

    public String getSystemNodeValue(String name) {
        String v = system.get(name);
        return v == null ? "" : v;
    }

    public DCSpatial getFirstSpatial() {
        return firstSpatial;
    }

    /**
     * The new list shares the same DCEquipment objects; "" matches the equipments that have no
     * spatialname.
     */
    public DCEquipmentList getEquipmentsBySpatial(String spatialName) {
        DCEquipmentList list = new DCEquipmentList();
        for (DCEquipment e : equipments.equipments)
            if (e.getSpatialname().equals(spatialName))
                list.equipments.add(e);
        return list;
    }

    public DCSceneList getScenes() {
        return scenes;
    }

    /**
     * First match in document order; no match, including a null name, gives an empty DCEquipment.
     */
    public DCEquipment getEquipmentByName(String name) {
        for (DCEquipment e : equipments.equipments)
            if (e.getName().equals(name))
                return e;
        return new DCEquipment();
    }
}
