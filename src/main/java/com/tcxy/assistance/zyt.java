/*
 * Static helpers for the gateway protocol: four-digit hex ids, the text forms of HA_ATTR_E values,
 * MD5 digests, and the XML parsing and escaping that ProtocolMessage relies on. ha_attr2str and
 * str2ha_attr are inverses for every value except HA_ATTR_NULL, which both treat as empty text.
 */
package com.tcxy.assistance;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class zyt {

    /** Four upper-case hex digits, e.g. 0xFF01 gives "FF01". */
    public static String id2str(int id) {
        // Masking with 0xFFFF keeps the result to four digits: -1 gives "FFFF" and 0x1FF01 gives
        // "FF01".
        return String.format("%04X", id & 0xFFFF);
    }

    /** "ON" for HA_ATTR_ON, "IAS_NORMAL" for HA_ATTR_IAS_NORMAL; "" for HA_ATTR_NULL. */
    public static String ha_attr2str(HA_ATTR_E attr) {
        return attr == null || attr == HA_ATTR_E.HA_ATTR_NULL ? "" : attr.name().substring("HA_ATTR_".length());
    }

    public static HA_ATTR_E str2ha_attr(String s) {
        // Null or blank text gives HA_ATTR_NULL. The text is trimmed and must match the suffix
        // exactly, case included, so "on" also gives HA_ATTR_NULL.
        if (s != null && !s.trim().isEmpty())
            for (HA_ATTR_E attr : HA_ATTR_E.values())
                if (attr.name().equals("HA_ATTR_" + s.trim()))
                    return attr;
        return HA_ATTR_E.HA_ATTR_NULL;
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // BigInteger drops leading zero bytes and %032x pads them back, so the result is
            // always 32 lower-case hex digits. The signum 1 keeps the number non-negative.
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Root element of the text; throws when it is no XML. External entities resolve to nothing. */
    static Element parse(String xml) throws Exception {
        DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        b.setErrorHandler(new DefaultHandler()); // throws on fatal errors instead of printing them
        // Every external entity or DTD the text names is read as empty input instead of being
        // loaded.
        b.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return b.parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /** Text for an attribute value or element content, kept on one line. */
    static String esc(String s) {
        // The apostrophe is left as is because ProtocolMessage quotes attributes with double
        // quotes. Newline, carriage return and tab become character references, because XML
        // attribute normalisation would turn the literal characters into spaces, and because this
        // keeps the message on one line.
        StringBuilder sb = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append("&#9;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
