/*
 * Keeps a map from characteristic UUID to the GATT characteristic objects found in a peripheral's
 * iBeacon and GAP services, and decodes the values those objects currently hold.
 * cacheBluetoothCharacteristic must run first, on the discovered service list; until then every
 * getter takes its "not present" branch. The getters read each characteristic's cached value, so
 * the results reflect whatever was last read into those objects. Several getters take a
 * compatibility flag or a model name that picks how the raw bytes are decoded.
 */
package com.sysanex.sdk.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.sysanex.sdk.BluetoothUuid;
import com.sysanex.sdk.peripheral.PeripheralAccessListener;
import com.sysanex.sdk.time.SleepTime;
import com.sysanex.sdk.time.Time;
import com.sysanex.sdk.time.TimeFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Caches the iBeacon and GAP characteristics of a peripheral and reads values from them.
 *
 */
public class BluetoothInfoHelper {

    private final String LOG_TAG = BluetoothInfoHelper.class.getSimpleName();

    /**
     * Result codes for write callbacks; the numbering skips 2.
     */
    public static final int WRITE_CALLBACK_ON_SUCCESS             = 0;
    public static final int WRITE_CALLBACK_ON_ERROR               = 1;
    public static final int WRITE_CALLBACK_ON_AUTHENTICATE_SUCCESS = 3;
    public static final int WRITE_CALLBACK_ON_AUTHENTICATE_ERROR = 4;
    public static final int WRITE_CALLBACK_ON_PASSWORD_SUCCESS    = 5;
    public static final int WRITE_CALLBACK_ON_PASSWORD_CHANGE_ERROR    = 6;

    /**
     * Keyed by characteristic UUID; a value may be null because some puts below store whatever
     * getCharacteristic returns without checking it.
     */
    private final HashMap<UUID, BluetoothGattCharacteristic> characteristicsMap = new HashMap<UUID, BluetoothGattCharacteristic>();

    private PeripheralAccessListener accessListener;


    public BluetoothInfoHelper() {
    }

    public BluetoothInfoHelper(PeripheralAccessListener accessListener) {
        this.accessListener = accessListener;
    }

    public void setOnWriteListener(PeripheralAccessListener accessListener) {
        this.accessListener = accessListener;
    }

    /**
     * Entries are added or overwritten and never cleared, so a second call keeps keys cached from
     * the first. The major, minor, TX-power, password and interval keys are stored even when the
     * service lacks them, so their keys exist with null values. Battery, current time, sleep time,
     * LED mode and device name are only stored when present.
     */
    public void cacheBluetoothCharacteristic(List<BluetoothGattService> gattServices) {
        for (BluetoothGattService service: gattServices) {
            if (BluetoothUuid.IBEACON_SERVICE_UUID.equals(service.getUuid())) {
                characteristicsMap.put(BluetoothUuid.IBEACON_SET_UUID1_UUID, service.getCharacteristic(BluetoothUuid.IBEACON_SET_UUID1_UUID));
                characteristicsMap.put(BluetoothUuid.IBEACON_SET_UUID2_UUID, service.getCharacteristic(BluetoothUuid.IBEACON_SET_UUID2_UUID));
                characteristicsMap.put(BluetoothUuid.IBEACON_SET_MAJOR_UUID, service.getCharacteristic(BluetoothUuid.IBEACON_SET_MAJOR_UUID));
                characteristicsMap.put(BluetoothUuid.IBEACON_SET_MINOR_UUID, service.getCharacteristic(BluetoothUuid.IBEACON_SET_MINOR_UUID));

                // Guarded, so a missing battery characteristic leaves no key and getBatteryPercent
                // returns -1 rather than reaching its containsKey branch.
                if (service.getCharacteristic(BluetoothUuid.IBEACON_SET_BATTERY_UUID) != null) {
                    characteristicsMap.put(BluetoothUuid.IBEACON_SET_BATTERY_UUID, service.getCharacteristic(BluetoothUuid.IBEACON_SET_BATTERY_UUID));
                }

                characteristicsMap.put(BluetoothUuid.IBEACON_SET_TXPOWER_UUID, service.getCharacteristic(BluetoothUuid.IBEACON_SET_TXPOWER_UUID));
                characteristicsMap.put(BluetoothUuid.IBEACON_SET_MPOWER_UUID, service.getCharacteristic(BluetoothUuid.IBEACON_SET_MPOWER_UUID));
                characteristicsMap.put(BluetoothUuid.IBEACON_SET_PASS_UUID, service.getCharacteristic(BluetoothUuid.IBEACON_SET_PASS_UUID));
                characteristicsMap.put(BluetoothUuid.IBEACON_SET_ADVINT_UUID, service.getCharacteristic(BluetoothUuid.IBEACON_SET_ADVINT_UUID));

                if (service.getCharacteristic(BluetoothUuid.IBEACON_SET_CURRENT_TIME) != null) {
                    characteristicsMap.put(BluetoothUuid.IBEACON_SET_CURRENT_TIME, service.getCharacteristic(BluetoothUuid.IBEACON_SET_CURRENT_TIME));
                }

                if (service.getCharacteristic(BluetoothUuid.IBEACON_SET_SLEEP_TIME) != null) {
                    characteristicsMap.put(BluetoothUuid.IBEACON_SET_SLEEP_TIME, service.getCharacteristic(BluetoothUuid.IBEACON_SET_SLEEP_TIME));
                }

                if (service.getCharacteristic(BluetoothUuid.IBEACON_SET_LED_MODE) != null) {
                    characteristicsMap.put(BluetoothUuid.IBEACON_SET_LED_MODE, service.getCharacteristic(BluetoothUuid.IBEACON_SET_LED_MODE));
                }

            } else if (BluetoothUuid.GAP_PRIMARY_SERVICE_UUID.equals(service.getUuid())) {
                // GAP Service might not provide DEVICE_NAME characteristic.
                if (service.getCharacteristic(BluetoothUuid.GAP_DEVICE_NAME_UUID) != null) {
                    characteristicsMap.put(BluetoothUuid.GAP_DEVICE_NAME_UUID, service.getCharacteristic(BluetoothUuid.GAP_DEVICE_NAME_UUID));
                }
            }
        }
    }

    /**
     * False also for a key cached with a null value, so the writers report a failed change.
     */
    public boolean hasCharacteristic(UUID characteristicUuiid) {
        return characteristicsMap.get(characteristicUuiid) != null;
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID characteristicUuid) {
        return characteristicsMap.get(characteristicUuid);
    }

    /**
     * Returns -1 when the characteristic is absent or Utils.toString of its value gives null;
     * otherwise it returns the first value byte read as unsigned, e.g. byte 0x64 gives 100.
     */
    public Integer getBatteryPercent() {

        Log.d(LOG_TAG, "getBatteryPercent() is called...");

        BluetoothGattCharacteristic scannedChar = characteristicsMap.get(BluetoothUuid.IBEACON_SET_BATTERY_UUID);
        if (scannedChar == null) {
            return -1;
        }

        String scannedBatVal = Utils.toString(scannedChar.getValue());
        if (scannedBatVal == null) {
            return -1;
        }

        Log.d(LOG_TAG, "getBatteryPercent() : batt:"+scannedBatVal);

        // The -1 check above guarantees the key is present here, so this yields the unsigned first
        // byte.
        return characteristicsMap.containsKey(BluetoothUuid.IBEACON_SET_BATTERY_UUID)
                ? getUnsignedByte(characteristicsMap.get(BluetoothUuid.IBEACON_SET_BATTERY_UUID).getValue())
                : null;
    }

    /**
     * Returns the first value byte as a signed Java byte, or null when the characteristic is
     * absent or cached as null.
     */
    protected Byte getMeasuredPower() {
        return characteristicsMap.get(BluetoothUuid.IBEACON_SET_MPOWER_UUID) != null
                ? characteristicsMap.get(BluetoothUuid.IBEACON_SET_MPOWER_UUID).getValue()[0]
                : null;
    }

    /**
     * Reads the first byte as unsigned (0 to 255), and for LB3000-compatible devices passes it
     * through Utils.convertInto8Bit2sComplement; returns 0 when the characteristic is absent.
     */
    public int getTxPower(boolean isLB3000Compatible) {

        Log.d(LOG_TAG, "getTxPower() is called...");

        if (characteristicsMap.get(BluetoothUuid.IBEACON_SET_TXPOWER_UUID) != null) {
            int txPower = getUnsignedByte(characteristicsMap.get(BluetoothUuid.IBEACON_SET_TXPOWER_UUID).getValue());

            if (isLB3000Compatible) {
                txPower = Utils.convertInto8Bit2sComplement(txPower);
            }

            Log.d(LOG_TAG, "getTxPower() : txPower : " + txPower);

            return txPower;
        }

        return 0;
    }

    /**
     * Two encodings are used for the first value byte. For LB3000-compatible devices it is tenths
     * of a unit, so raw 5 gives 0.5. Otherwise it is an index into
     * TimeIntervalConverter.INTERVAL_ARRAY, so index 2 gives 0.5, and an index of 9 or more throws
     * ArrayIndexOutOfBoundsException. Returns 0.0 when the characteristic is absent.
     */
    public float getAdvertisingIntervalInHz(boolean isLB3000Compatible) {

        Log.d(LOG_TAG, "getAdvertisingIntervalInHz() is called...");

        if (characteristicsMap.get(BluetoothUuid.IBEACON_SET_ADVINT_UUID) != null) {

            if (isLB3000Compatible) {

                return getUnsignedByte(characteristicsMap.get(BluetoothUuid.IBEACON_SET_ADVINT_UUID).getValue()) / 10.0F;
            } else {

                int bleAdvIndex = getUnsignedByte(characteristicsMap.get(BluetoothUuid.IBEACON_SET_ADVINT_UUID).getValue());
                Log.d(LOG_TAG, "Gatt BLE Advertising:"+bleAdvIndex);
                return TimeIntervalConverter.convertIndexToTimeInterval(bleAdvIndex);
            }
        }

        return 0.0F;
    }

    /**
     * Returns null unless the characteristic is cached and the device is LB3000-compatible; the
     * bytes are parsed by TimeFactory.getTime.
     */
    public Time getCurrentTime(boolean isLB3000Compatible) {

        Log.d(LOG_TAG, "getCurrentTime() : isLB3000Compatible : " + isLB3000Compatible);

        if (characteristicsMap.containsKey(BluetoothUuid.IBEACON_SET_CURRENT_TIME)) {
            if (isLB3000Compatible) {
                return TimeFactory.getTime(characteristicsMap.get(BluetoothUuid.IBEACON_SET_CURRENT_TIME).getValue());
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * Same rule as getCurrentTime, with the bytes parsed by TimeFactory.getSleepTime.
     */
    public SleepTime getSleepTime(boolean isLB3000Compatible) {

        Log.d(LOG_TAG, "getSleepTime() : isLB3000Compatible : " + isLB3000Compatible);

        if (characteristicsMap.containsKey(BluetoothUuid.IBEACON_SET_SLEEP_TIME)) {
            if (isLB3000Compatible) {
                return TimeFactory.getSleepTime(characteristicsMap.get(BluetoothUuid.IBEACON_SET_SLEEP_TIME).getValue());
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * Only model "LB2050", compared ignoring case, yields a value: the signed first byte. A null
     * or other model, or a missing characteristic, gives -1.
     */
    public int getLEDMode(String modelName) {

        Log.d(LOG_TAG, "getLEDMode() : ");

        if (characteristicsMap.containsKey(BluetoothUuid.IBEACON_SET_LED_MODE)) {
            if (modelName != null && modelName.equalsIgnoreCase("LB2050")) {
                return characteristicsMap.get(BluetoothUuid.IBEACON_SET_LED_MODE).getValue()[0];
            }
        } else {
            return -1;
        }

        return -1;
    }

    /**
     * Returns the characteristic's value array itself, without copying it.
     */
    protected byte[] getPassword() {
        return characteristicsMap.get(BluetoothUuid.IBEACON_SET_PASS_UUID) != null
                ? characteristicsMap.get(BluetoothUuid.IBEACON_SET_PASS_UUID).getValue()
                : null;
    }


    /**
     * Copies the map values and strips the null entries left by the unchecked puts, so callers
     * only get characteristics the device exposed.
     */
    public Collection<BluetoothGattCharacteristic> getAvailableCharacteristics() {
        List<BluetoothGattCharacteristic> availableCharacteristics = new ArrayList<BluetoothGattCharacteristic>(characteristicsMap.values());
        availableCharacteristics.removeAll(Collections.singleton(null));
        return availableCharacteristics;
    }

    /**
     * Reads only index 0, so an empty value array throws ArrayIndexOutOfBoundsException.
     */
    private static int getUnsignedByte(byte[] value) {
        return unsignedByteToInt(value[0]);
    }

    /**
     * Little-endian: value {0x10, 0x27} gives 0x2710, which is 10000.
     */
    private static int getUnsignedInt16(byte[] value) {
        return unsignedByteToInt(value[0]) + (unsignedByteToInt(value[1]) << 8);
    }

    /**
     * Masking undoes sign extension, e.g. byte -56 (0xC8) becomes 200.
     */
    private static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

}
