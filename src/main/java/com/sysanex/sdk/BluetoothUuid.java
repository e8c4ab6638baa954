package com.sysanex.sdk;

import java.util.UUID;

/**
 * GATT attributes used by the SDK. Standard ones use their Bluetooth SIG assigned numbers (the CCC
 * descriptor, the GAP and Device Information services and their characteristics, Battery Level).
 * The iBeacon configuration service and its other characteristics are vendor-specific and not given
 * in this tree; they are chosen here in one vendor base UUID of this SDK's own,
 * c593xxxx-6600-4c30-8205-7854a6776e89, with the 16-bit id in place of xxxx.
 */
public final class BluetoothUuid {

    // iBeacon configuration service (vendor-specific)
    public static final UUID IBEACON_SERVICE_UUID = vendor(0x0100);
    public static final UUID IBEACON_SET_UUID1_UUID = vendor(0x0101);
    public static final UUID IBEACON_SET_UUID2_UUID = vendor(0x0102);
    public static final UUID IBEACON_SET_MAJOR_UUID = vendor(0x0103);
    public static final UUID IBEACON_SET_MINOR_UUID = vendor(0x0104);
    public static final UUID IBEACON_SET_TXPOWER_UUID = vendor(0x0105);
    public static final UUID IBEACON_SET_MPOWER_UUID = vendor(0x0106);
    public static final UUID IBEACON_SET_PASS_UUID = vendor(0x0107);
    public static final UUID IBEACON_SET_ADVINT_UUID = vendor(0x0108);
    public static final UUID IBEACON_SET_CURRENT_TIME = vendor(0x0109);
    public static final UUID IBEACON_SET_SLEEP_TIME = vendor(0x010A);
    public static final UUID IBEACON_SET_LED_MODE = vendor(0x010B);
    // Battery Level (0x2A19), one unsigned byte in percent
    public static final UUID IBEACON_SET_BATTERY_UUID = sig(0x2A19);

    // Generic Access service and Device Name
    public static final UUID GAP_PRIMARY_SERVICE_UUID = sig(0x1800);
    public static final UUID GAP_DEVICE_NAME_UUID = sig(0x2A00);

    // Device Information service
    public static final UUID DEVINFO_SERVICE_UUID = sig(0x180A);
    public static final UUID DEVINFO_MODEL_NUMBER_UUID = sig(0x2A24);
    public static final UUID FIRMWARE_REVISION_UUID = sig(0x2A26);
    public static final UUID HARDWARE_REVISION_UUID = sig(0x2A27);
    public static final UUID DEVINFO_MANUFACTURER_NAME_UUID = sig(0x2A29);

    // Client Characteristic Configuration descriptor
    public static final UUID CCC = sig(0x2902);

    private BluetoothUuid() {
    }

    private static UUID sig(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    private static UUID vendor(int id) {
        return UUID.fromString(String.format("c593%04x-6600-4c30-8205-7854a6776e89", id));
    }
}
