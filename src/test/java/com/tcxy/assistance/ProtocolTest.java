/*
 * Exercises the protocol and configuration types through round trips. A request and a response are
 * written with toXml and read back with fromXml, and junk input must parse to empty objects. A
 * sample configuration is walked the way ShortCutActivity walks it, and the zyt helpers are
 * checked in both directions. The expected values fix contracts that callers rely on, such as ""
 * instead of null for missing values and empty() sentinels for missing items.
 */
package com.tcxy.assistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProtocolTest {

    @Test
    public void requestSurvivesOneLineXml() {
        ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        ControlXML a = pm.getAttrEditable();
        a.setCmdId(HA_CMDID_E.HA_CMDID_DEV_READ);
        a.setEqName("101");
        // The same sub-type child name that the app builds, read back below as "XFF01".
        a.set_txt_child("X" + zyt.id2str(0xFF01), "XF0A1");
        a.setValue(HA_ATTRID_E.HA_ATTRID_LINE, "1\n2");
        // The line and error values carry newlines, and the address carries a carriage return and
        // XML special characters; the output must still be a single line.
        a.setValue(HA_ATTRID_E.HA_ATTRID_ADDR, "<&\"'>\r");
        pm.setTo("GW0001");
        pm.setError("a\nb");
        String xml = pm.toXml();
        assertFalse(xml.contains("\n") || xml.contains("\r"));

        ProtocolMessage back = ProtocolMessage.fromXml(xml);
        assertFalse(back.empty());
        assertEquals(MSG_TYPE_E.MSG_REQUEST, back.getType());
        assertEquals(pm.getUuid(), back.getUuid());
        assertEquals("GW0001", back.getTo());
        // The error's newline survives the single-line form.
        assertEquals("a\nb", back.getError());
        assertEquals(HA_CMDID_E.HA_CMDID_DEV_READ, back.getAttr().getCmdId());
        assertEquals("101", back.getAttr().getEqName());
        assertEquals(a.getChildren(), back.getAttr().getChildren());
        assertEquals("XF0A1", back.getAttr().get_txt_child("XFF01"));
        assertEquals("1\n2", back.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_LINE));
        assertTrue(back.getAttr().existAttr(HA_ATTRID_E.HA_ATTRID_ADDR));
        assertFalse(back.getAttr().existAttr(HA_ATTRID_E.HA_ATTRID_LEVEL));
        // A missing attribute reads as "", while existAttr tells it apart from a value that is
        // present.
        assertEquals("", back.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_LEVEL));
    }

    @Test
    public void responseKeepsErrorAndJunkIsEmpty() {
        // The two-argument constructor sets the uuid, as getUuid shows after the round trip.
        ProtocolMessage r = new ProtocolMessage(MSG_TYPE_E.MSG_RESPONSE, "u-1");
        r.getAttrEditable().setCmdId(HA_CMDID_E.HA_CMDID_IAS_ALERM_CANCEL);
        r.setError("当前没有报警");
        ProtocolMessage back = ProtocolMessage.fromXml(r.toXml());
        assertEquals("u-1", back.getUuid());
        assertEquals("当前没有报警", back.getError());
        // empty() is true here although a command id is set, so it does not count the command id.
        assertTrue(back.getAttr().empty());
        assertEquals(HA_CMDID_E.HA_CMDID_IAS_ALERM_CANCEL, back.getAttr().getCmdId());

        // An empty string, plain text, well-formed XML with another root and a msg of unknown type
        // must each give an empty message, no error and a null command id.
        for (String junk : new String[] { "", "hello", "<deviceconfig/>", "<msg type=\"X\"/>" }) {
            ProtocolMessage m = ProtocolMessage.fromXml(junk);
            assertTrue(junk, m.empty());
            assertEquals("", m.getError());
            assertEquals(null, m.getAttr().getCmdId());
        }
    }

    /**
     * Three spatials with two, one and zero equipments. 101 carries params, an attribute, a state
     * and allowedremote "true"; 102 omits allowedremote and 201 sets it to "false"; two scenes
     * follow.
     */
    private static final String CONFIG = "<deviceconfig>\n"
            + "<system><node name=\"security\" value=\"abc\"/><node name=\"gatewaytype\" value=\"zigbee\"/></system>\n"
            + "<spatial name=\"1\" label=\"客厅\"/><spatial name=\"2\" label=\"卧室\"/><spatial name=\"3\" label=\"厨房\"/>\n"
            + "<equipment name=\"101\" label=\"客厅灯\" spatialname=\"1\" controlequipmentname=\"2\" uuid=\"u-101\""
            + " equipmentid=\"7\" allowedremote=\"true\"><param name=\"line\" value=\"1\"/>"
            + "<param name=\"sub_type\" value=\"XF0A1\"/><attr name=\"SpatialLabel\" value=\"客厅\"/>"
            + "<state attr=\"0001\" value=\"ON\"/></equipment>\n"
            + "<equipment name=\"102\" label=\"窗帘\" spatialname=\"1\" controlequipmentname=\"43\" uuid=\"u-102\"/>\n"
            + "<equipment name=\"201\" label=\"台灯\" spatialname=\"2\" controlequipmentname=\"1\" uuid=\"u-201\""
            + " allowedremote=\"false\"/>\n"
            + "<scene name=\"s-1\" label=\"回家\" icon=\"Scene_HuiJia_Icon\" sid=\"1\">"
            + "<set equipment=\"101\" attr=\"0001\" value=\"ON\"/></scene>\n"
            + "<scene name=\"s-2\" label=\"离家\" icon=\"Scene_LiJia_Icon\" sid=\"2\"/>\n"
            + "</deviceconfig>";

    @Test
    public void deviceConfigReadAsMainActivityWalksIt() {
        DeviceConfig dc = DeviceConfig.fromXml(CONFIG);
        assertEquals("abc", dc.getSystemNodeValue("security"));
        assertEquals("zigbee", dc.getSystemNodeValue("gatewaytype"));
        assertEquals("", dc.getSystemNodeValue("none"));

        StringBuilder walk = new StringBuilder();
        for (DCSpatial s = dc.getFirstSpatial(); !s.empty(); s = s.next()) {
            DCEquipmentList l = dc.getEquipmentsBySpatial(s.getName());
            walk.append(s.getName()).append(s.getLabel()).append(l.size());
            for (int i = 0; i < l.size(); i++)
                walk.append(',').append(l.get(i).getName());
            walk.append(';');
        }
        // Each spatial appends its name, label, equipment count and the names after commas, so
        // spatial 3, which has no equipments, contributes "3厨房0;".
        assertEquals("1客厅2,101,102;2卧室1,201;3厨房0;", walk.toString());

        DCEquipment e = dc.getEquipmentByName("101");
        assertFalse(e.empty());
        assertEquals("客厅灯", e.getLabel());
        assertEquals("1", e.getSpatialname());
        assertEquals("2", e.getControlequipmentname());
        assertEquals("u-101", e.getUUID());
        assertEquals("7", e.getEquipmentid());
        assertTrue(e.getAllowedremote());
        assertFalse(dc.getEquipmentByName("201").getAllowedremote());
        // A missing allowedremote reads as false, the same as "false".
        assertFalse(dc.getEquipmentByName("102").getAllowedremote());
        assertEquals("1", e.getParamValue("line"));
        assertEquals("", e.getParamValue("address"));
        assertEquals("客厅", e.get_attr("SpatialLabel"));
        assertEquals("", e.get_attr("none"));
        // An unknown name gives an empty() equipment, not null.
        assertTrue(dc.getEquipmentByName("999").empty());

        DCSceneList scenes = dc.getScenes();
        assertEquals(2, scenes.size());
        DCScene s = scenes.get(0);
        assertEquals("s-1 回家 Scene_HuiJia_Icon 1", s.getName() + " " + s.getLabel() + " " + s.getIcon() + " " + s.getsid());

        DCEquipment back = DCEquipment.fromXml(e.toXml());
        assertFalse(e.toXml().contains("\n"));
        // Re-serializing a parsed equipment, or its copy(), gives identical XML.
        assertEquals(e.toXml(), back.toXml());
        assertEquals("101", back.getName());
        assertEquals("u-101", back.getUUID());
        assertEquals("XF0A1", back.getParamValue("sub_type"));
        assertEquals(e.toXml(), e.copy().toXml());
    }

    @Test
    public void emptyConfiguration() {
        // Neither input throws; both give a configuration with no spatials, scenes or equipments
        // and empty system values.
        for (String xml : new String[] { "", "not xml" }) {
            DeviceConfig dc = DeviceConfig.fromXml(xml);
            assertTrue(dc.getFirstSpatial().empty());
            assertTrue(dc.getScenes().isEmpty());
            assertEquals(0, dc.getEquipmentsBySpatial("1").size());
            assertEquals("", dc.getSystemNodeValue("security"));
            assertTrue(dc.getEquipmentByName("101").empty());
        }
        assertTrue(DCEquipment.fromXml("").empty());
    }

    @Test
    public void zytConversions() {
        // Every attribute value survives a round trip through its string form.
        for (HA_ATTR_E a : HA_ATTR_E.values())
            assertEquals(a, zyt.str2ha_attr(zyt.ha_attr2str(a)));
        assertEquals("IAS_NORMAL", zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_IAS_NORMAL));
        // HA_ATTR_NULL maps to the empty string.
        assertEquals("", zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_NULL));
        // Unknown, null, empty and lower-case input all map to HA_ATTR_NULL, so the lookup is
        // case-sensitive.
        for (String s : new String[] { "BOGUS", null, "", "on" })
            assertEquals(HA_ATTR_E.HA_ATTR_NULL, zyt.str2ha_attr(s));
        // id2str gives four upper-case hex digits, zero-padded, so 1 becomes "0001".
        assertEquals("FF01", zyt.id2str(0xFF01));
        assertEquals("0001", zyt.id2str(1));
        // zyt.md5 returns lower-case hex, the form GestureDrawline compares with passWord.
        assertEquals("a4bab3ce420ea5342f99b468206738eb", zyt.md5("0124")); // printf 0124 | md5sum
    }
}
