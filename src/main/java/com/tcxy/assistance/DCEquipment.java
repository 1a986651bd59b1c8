/*
 * Holds one configuration equipment as three ordered string maps: the element's own attributes,
 * and the name-value pairs of its param and attr elements. It is built from a parsed element, as
 * DeviceConfig does, or from text with fromXml, and toXml writes it back. An instance made without
 * an element stands for no equipment: empty() is true and every getter returns "" or false.
 */
package com.tcxy.assistance;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/** One equipment element of the configuration: its attributes, params and attrs. */
public class DCEquipment {
    /**
     * False only for instances built from an element, and for copies of them.
     */
    private boolean empty = true;
    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> attrs = new LinkedHashMap<String, String>();

    DCEquipment() {
    }

    DCEquipment(Element e) {
        empty = false;
        NamedNodeMap a = e.getAttributes();
        // Every attribute is kept, not only those with getters, so toXml writes them all back.
        for (int i = 0; i < a.getLength(); i++)
            fields.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
        // getElementsByTagName returns all descendants in document order, not only direct
        // children; a repeated name keeps the last value.
        read(e.getElementsByTagName("param"), params);
        read(e.getElementsByTagName("attr"), attrs);
    }

    private static void read(NodeList l, Map<String, String> to) {
        for (int i = 0; i < l.getLength(); i++) {
            Element e = (Element) l.item(i);
            to.put(e.getAttribute("name"), e.getAttribute("value"));
        }
    }

    private static String get(Map<String, String> m, String key) {
        String v = m.get(key);
        return v == null ? "" : v;
    }

    public String getName() {
        return get(fields, "name");
    }

    public String getLabel() {
        return get(fields, "label");
    }

    public String getSpatialname() {
        return get(fields, "spatialname");
    }

    public String getControlequipmentname() {
        return get(fields, "controlequipmentname");
    }

    public String getUUID() {
        return get(fields, "uuid");
    }

    public String getEquipmentid() {
        return get(fields, "equipmentid");
    }

    public boolean getAllowedremote() {
        // Trimmed and case-insensitive: " TRUE " gives true, and a missing attribute gives false.
        return get(fields, "allowedremote").trim().equalsIgnoreCase("true");
    }

    public String getParamValue(String name) {
        return get(params, name);
    }

    public String get_attr(String name) {
        return get(attrs, name);
    }

    public boolean empty() {
        return empty;
    }

    public DCEquipment copy() {
        DCEquipment c = new DCEquipment();
        c.empty = empty;
        c.fields.putAll(fields);
        c.params.putAll(params);
        c.attrs.putAll(attrs);
        return c;
    }

    /**
     * Attributes, then params, then attrs, each in insertion order; values and param and attr
     * names pass through zyt.esc, while attribute names are written as read.
     */
    public String toXml() {
        StringBuilder sb = new StringBuilder("<equipment");
        for (Map.Entry<String, String> f : fields.entrySet())
            sb.append(' ').append(f.getKey()).append("=\"").append(zyt.esc(f.getValue())).append('"');
        sb.append('>');
        for (Map.Entry<String, String> p : params.entrySet())
            sb.append("<param name=\"").append(zyt.esc(p.getKey())).append("\" value=\"").append(zyt.esc(p.getValue())).append("\"/>");
        for (Map.Entry<String, String> a : attrs.entrySet())
            sb.append("<attr name=\"").append(zyt.esc(a.getKey())).append("\" value=\"").append(zyt.esc(a.getValue())).append("\"/>");
        return sb.append("</equipment>").toString();
    }

    /** The equipment element in the text; an empty DCEquipment when there is none. */
    public static DCEquipment fromXml(String xml) {
        try {
            Element e = zyt.parse(xml);
            // Only a root named "equipment" is read; any other root, or text whose parsing throws,
            // gives the empty instance.
            return e.getTagName().equals("equipment") ? new DCEquipment(e) : new DCEquipment();
        } catch (Exception ex) {
            return new DCEquipment();
        }
    }
}
