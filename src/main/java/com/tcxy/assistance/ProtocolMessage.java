/*
 * Holds one gateway message and converts it to and from a single line of XML. A message has a
 * type, a uuid, a target, an error text and a ControlXML holding a command id, a device name and
 * named text children. toXml escapes every value with zyt.esc, so the output has no raw line
 * breaks. fromXml parses with zyt.parse and, on any bad input, returns an empty message whose type
 * is null instead of throwing.
 */
package com.tcxy.assistance;

import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One gateway message. On the wire (one line):
 * {@code <msg type="MSG_REQUEST" uuid=".." to=".." error=".."><attr cmd="HA_CMDID_DEV_READ" eq="12"><c n="X0001">ON</c></attr></msg>}
 */
public class ProtocolMessage {
    private final MSG_TYPE_E type;
    private final String uuid;
    private String to = "";
    private String error = "";
    private final ControlXML attr = new ControlXML();

    public ProtocolMessage(MSG_TYPE_E type) {
        // Every message built without an id gets a new random UUID string.
        this(type, UUID.randomUUID().toString());
    }

    public ProtocolMessage(MSG_TYPE_E type, String uuid) {
        this.type = type;
        // Null ids, targets and errors are stored as "", so these getters never return null and
        // callers can call isEmpty() on them directly.
        this.uuid = uuid == null ? "" : uuid;
    }

    public MSG_TYPE_E getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to == null ? "" : to;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error == null ? "" : error;
    }

    public ControlXML getAttr() {
        return attr;
    }

    public ControlXML getAttrEditable() {
        return attr;
    }

    /** A message read from text that was no message. */
    public boolean empty() {
        return type == null;
    }

    public String toXml() {
        // Attributes are written in a fixed order. cmd is left out when no command id is set,
        // while eq is always written and comes out empty when unset, because esc turns null into
        // "".
        StringBuilder sb = new StringBuilder("<msg type=\"").append(type == null ? "" : type.name())
                .append("\" uuid=\"").append(zyt.esc(uuid)).append("\" to=\"").append(zyt.esc(to))
                .append("\" error=\"").append(zyt.esc(error)).append("\"><attr");
        if (attr.getCmdId() != null)
            sb.append(" cmd=\"").append(attr.getCmdId().name()).append('"');
        sb.append(" eq=\"").append(zyt.esc(attr.getEqName())).append("\">");
        // Writes one c element per child, in the order the ControlXML map iterates.
        for (Map.Entry<String, String> c : attr.getChildren().entrySet())
            sb.append("<c n=\"").append(zyt.esc(c.getKey())).append("\">").append(zyt.esc(c.getValue())).append("</c>");
        return sb.append("</attr></msg>").toString();
    }

    public static ProtocolMessage fromXml(String xml) {
        // Any exception ends in the empty message. That covers text that is not XML, a root
        // element other than msg, and a type name that valueOf does not know, so callers can test
        // empty() instead of catching.
        try {
            Element e = zyt.parse(xml);
            if (!e.getTagName().equals("msg"))
                throw new IllegalArgumentException(e.getTagName());
            // A missing type attribute reads as "" and valueOf("") throws, so a msg element with
            // no type also gives the empty message.
            ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.valueOf(e.getAttribute("type")), e.getAttribute("uuid"));
            pm.to = e.getAttribute("to");
            pm.error = e.getAttribute("error");
            // Only the first attr element counts, and getElementsByTagName searches all
            // descendants, not just direct children.
            NodeList attrs = e.getElementsByTagName("attr");
            if (attrs.getLength() > 0) {
                Element a = (Element) attrs.item(0);
                // An unknown cmd name leaves the command id unset rather than failing, unlike an
                // unknown message type.
                for (HA_CMDID_E cmd : HA_CMDID_E.values())
                    if (cmd.name().equals(a.getAttribute("cmd")))
                        pm.attr.setCmdId(cmd);
                pm.attr.setEqName(a.getAttribute("eq"));
                NodeList cs = a.getElementsByTagName("c");
                for (int i = 0; i < cs.getLength(); i++) {
                    Element c = (Element) cs.item(i);
                    // getTextContent undoes the escaping that toXml applied, turning &lt; back
                    // into < and &#10; back into a newline.
                    pm.attr.set_txt_child(c.getAttribute("n"), c.getTextContent());
                }
            }
            return pm;
        } catch (Exception ex) {
            return new ProtocolMessage(null, "");
        }
    }
}
