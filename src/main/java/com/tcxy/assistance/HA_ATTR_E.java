/*
 * Attribute values as text. zyt.ha_attr2str drops the HA_ATTR_ prefix, so HA_ATTR_ON gives "ON",
 * and zyt.str2ha_attr maps that text back. HA_ATTR_NULL stands for "no value".
 */
package com.tcxy.assistance;

public enum HA_ATTR_E {
    HA_ATTR_NULL(0), HA_ATTR_ON(1), HA_ATTR_OFF(2), HA_ATTR_STOP(3), HA_ATTR_UP(4), HA_ATTR_DOWN(5),
    HA_ATTR_SWITCH(6), HA_ATTR_LEFT(7), HA_ATTR_RIGHT(8), HA_ATTR_PLUS(9), HA_ATTR_MINUS(10), HA_ATTR_START(11),
    HA_ATTR_SUSPEND(12), HA_ATTR_ROTATION(13), HA_ATTR_SHUFFLE(14), HA_ATTR_REP_ALL(15),
    HA_ATTR_IAS_NORMAL(16), HA_ATTR_IAS_AROUND(17), HA_ATTR_IAS_CANCEL(18);

    private final int value;

    HA_ATTR_E(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
