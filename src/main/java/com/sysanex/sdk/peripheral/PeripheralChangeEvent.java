package com.sysanex.sdk.peripheral;

/**
 * A property change on a peripheral. Codes: 1 tx power, 2 proximity UUID, 3 major, 4 minor,
 * 5 advertising interval, 6 password, 7 current time, 8 sleep time, 9 device name, 10 LED mode;
 * 1 to 6 equal the MultiplePropertyChangeBuilder.CHANGE_* values.
 */
public class PeripheralChangeEvent {
    private final int code;

    private PeripheralChangeEvent(int code) {
        this.code = code;
    }

    public static PeripheralChangeEvent createEvent(int code) {
        return new PeripheralChangeEvent(code);
    }
}
