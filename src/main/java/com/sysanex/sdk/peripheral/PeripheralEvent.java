package com.sysanex.sdk.peripheral;

/**
 * A read on a peripheral. Codes: 100 current time, 101 measured power.
 */
public class PeripheralEvent {
    private final int code;

    private PeripheralEvent(int code) {
        this.code = code;
    }

    public static PeripheralEvent createEvent(int code) {
        return new PeripheralEvent(code);
    }
}
