/*
 * Command ids carried in a message's attr element. ProtocolMessage writes a constant's name, not
 * its number, and reads it back by matching names, so renaming a constant changes what goes on the
 * wire.
 */
package com.tcxy.assistance;

public enum HA_CMDID_E {
    HA_CMDID_LOGIN(0x0001),
    HA_CMDID_DEV_READ(0x0101), HA_CMDID_DEV_ON_OFF(0x0102), HA_CMDID_DEV_VOLUME(0x0103), HA_CMDID_DEV_MULTI_SET(0x0104),
    HA_CMDID_IAS(0x0200), HA_CMDID_IAS_READ(0x0201), HA_CMDID_IAS_SET(0x0202), HA_CMDID_IAS_ALERM_CANCEL(0x0203),
    HA_CMDID_IAS_ALERM(0x0204), // the gateway's alarm report
    HA_CMDID_SCENE_ACTIVE(0x0301);

    private final int value;

    HA_CMDID_E(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
