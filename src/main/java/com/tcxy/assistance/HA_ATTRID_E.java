/*
 * Numeric attribute ids that a ControlXML value can be keyed by, running from 0x0000 (invalid) to
 * 0x000B (temperature). getValue returns the number each constant was declared with.
 */
package com.tcxy.assistance;

public enum HA_ATTRID_E {
    HA_ATTRID_INVALID(0x0000), HA_ATTRID_ON_OFF_STATUS(0x0001), HA_ATTRID_LEVEL(0x0002), HA_ATTRID_LINE(0x0003),
    HA_ATTRID_ADDR(0x0004), HA_ATTRID_UUID(0x0005), HA_ATTRID_IAS_STATUS(0x0006), HA_ATTRID_DOOR_STATUS(0x0007),
    HA_ATTRID_ONOFF_COLS(0x0008), HA_ATTRID_PLAY_MODE(0x0009), HA_ATTRID_VOLUME(0x000A), HA_ATTRID_TEMPERATURE(0x000B);

    private final int value;

    HA_ATTRID_E(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
