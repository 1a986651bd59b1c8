/*
 * Message kinds, which ProtocolMessage writes by name and parses back with valueOf.
 */
package com.tcxy.assistance;

public enum MSG_TYPE_E {
    MSG_REQUEST(1), MSG_RESPONSE(2), MSG_REPORT(3);

    private final int value;

    MSG_TYPE_E(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
