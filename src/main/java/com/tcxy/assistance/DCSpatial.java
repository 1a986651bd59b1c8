/*
 * A node of a singly linked chain; a null name marks the end, and its getters return "" for it.
 */
package com.tcxy.assistance;

/** An area of the configuration; next() walks on and gives an empty DCSpatial after the last. */
public class DCSpatial {
    private final String name;
    private final String label;
    DCSpatial next;

    DCSpatial(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getLabel() {
        return label == null ? "" : label;
    }

    /**
     * A walk reads for (s = first; !s.empty(); s = s.next()); past the end, each call returns a
     * new empty node.
     */
    public DCSpatial next() {
        return next == null ? new DCSpatial(null, null) : next;
    }

    public boolean empty() {
        return name == null;
    }
}
