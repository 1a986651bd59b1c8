/*
 * Reads a scene element's name, label, icon and sid once; DOM's getAttribute gives "" for an
 * absent attribute, so no getter returns null.
 */
package com.tcxy.assistance;

import org.w3c.dom.Element;

public class DCScene {
    private final String name;
    private final String label;
    private final String icon;
    private final String sid;

    DCScene(Element e) {
        name = e.getAttribute("name");
        label = e.getAttribute("label");
        icon = e.getAttribute("icon");
        sid = e.getAttribute("sid");
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getIcon() {
        return icon;
    }

    public String getsid() {
        return sid;
    }
}
