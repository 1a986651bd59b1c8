/*
 * A mutable set of message attributes: a command id, an equipment name that is never null, and
 * text children kept in insertion order.
 */
package com.tcxy.assistance;

import java.util.LinkedHashMap;
import java.util.Map;

/** Attributes of a message: command id, equipment name and named text children ("X" + attribute id). */
public class ControlXML {
    private HA_CMDID_E cmdId;
    private String eqName = "";
    private final Map<String, String> children = new LinkedHashMap<String, String>();

    public void setCmdId(HA_CMDID_E cmdId) {
        this.cmdId = cmdId;
    }

    public HA_CMDID_E getCmdId() {
        return cmdId;
    }

    public void setEqName(String eqName) {
        this.eqName = eqName == null ? "" : eqName;
    }

    public String getEqName() {
        return eqName;
    }

    /**
     * Attribute ids are stored as ordinary children under the "X"-prefixed key, so get_txt_child
     * with that key reads the same value.
     */
    public void setValue(HA_ATTRID_E id, String v) {
        set_txt_child("X" + zyt.id2str(id.getValue()), v);
    }

    public String getValue(HA_ATTRID_E id) {
        return get_txt_child("X" + zyt.id2str(id.getValue()));
    }

    public boolean existAttr(HA_ATTRID_E id) {
        return children.containsKey("X" + zyt.id2str(id.getValue()));
    }

    public void set_txt_child(String name, String v) {
        children.put(name, v == null ? "" : v);
    }

    /**
     * A missing child and an empty one both give ""; existAttr tells them apart for attribute ids.
     */
    public String get_txt_child(String name) {
        String v = children.get(name);
        return v == null ? "" : v;
    }

    public Map<String, String> getChildren() {
        // The map itself is returned, so changes made through it change this object.
        return children;
    }

    public boolean empty() {
        return children.isEmpty();
    }
}
