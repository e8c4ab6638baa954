/*
 * Caches characteristics of a peripheral's Device Information service by UUID and decodes the
 * firmware, hardware and model strings from their cached values. cacheBTGattCharacteristic must be
 * called with the discovered services before any getter returns non-null. A static check tells
 * whether a model name belongs to the Nordic-based list.
 */
package com.sysanex.sdk.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.sysanex.sdk.BluetoothUuid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class DeviceInfoHelper {

    /**
     * Matched ignoring case by isNordicModel.
     */
    public static String[] MODEL_NAME_NORDIC_BASED = {"LB3000", "LB2030C", "LB2050"};

    private final String LOG_TAG = DeviceInfoHelper.class.getSimpleName();

    /**
     * Hardware and firmware revision keys are stored unconditionally, so their values may be null;
     * model number and manufacturer name are only stored when present.
     */
    private final HashMap<UUID, BluetoothGattCharacteristic> characteristicsMap = new HashMap<UUID, BluetoothGattCharacteristic>();

    /**
     * Adds or overwrites entries and never removes any, so repeated calls accumulate keys.
     */
    public void cacheBTGattCharacteristic(List<BluetoothGattService> gattServices) {
        for (BluetoothGattService service: gattServices) {
            if (BluetoothUuid.DEVINFO_SERVICE_UUID.equals(service.getUuid())) {

                if (service.getCharacteristic(BluetoothUuid.DEVINFO_MODEL_NUMBER_UUID) != null) {
                    characteristicsMap.put(BluetoothUuid.DEVINFO_MODEL_NUMBER_UUID, service.getCharacteristic(BluetoothUuid.DEVINFO_MODEL_NUMBER_UUID));
                }

                characteristicsMap.put(BluetoothUuid.HARDWARE_REVISION_UUID, service.getCharacteristic(BluetoothUuid.HARDWARE_REVISION_UUID));
                characteristicsMap.put(BluetoothUuid.FIRMWARE_REVISION_UUID, service.getCharacteristic(BluetoothUuid.FIRMWARE_REVISION_UUID));

                if (service.getCharacteristic(BluetoothUuid.DEVINFO_MANUFACTURER_NAME_UUID) != null) {
                    characteristicsMap.put(BluetoothUuid.DEVINFO_MANUFACTURER_NAME_UUID, service.getCharacteristic(BluetoothUuid.DEVINFO_MANUFACTURER_NAME_UUID));
                }
            }
        }
    }

    public String getFirmwareVersion() {
        Log.d(LOG_TAG, "getFirmwareVersion() is called...");

        // Decodes the bytes with the platform default charset; returns null when the
        // characteristic is absent.
        return characteristicsMap.get(BluetoothUuid.FIRMWARE_REVISION_UUID) != null
                ? new String(characteristicsMap.get(BluetoothUuid.FIRMWARE_REVISION_UUID).getValue())
                : null;
    }

    public String getHardwareVersion() {
        Log.d(LOG_TAG, "getHardwareVersion() is called...");

        return characteristicsMap.get(BluetoothUuid.HARDWARE_REVISION_UUID) != null
                ? new String(characteristicsMap.get(BluetoothUuid.HARDWARE_REVISION_UUID).getValue())
                : null;
    }

    public String getDeviceModelNumber() {

        Log.d(LOG_TAG, "getDeviceModelNumber() is called...");

        // A containsKey test works here because this key is only stored with a non-null
        // characteristic.
        return characteristicsMap.containsKey(BluetoothUuid.DEVINFO_MODEL_NUMBER_UUID)
                ? new String(characteristicsMap.get(BluetoothUuid.DEVINFO_MODEL_NUMBER_UUID).getValue())
                : null;
    }

    /**
     * Drops the null values that the unchecked revision puts may leave.
     */
    public Collection<BluetoothGattCharacteristic> getAvailableCharacteristics() {
        List<BluetoothGattCharacteristic> availableCharacteristics = new ArrayList<BluetoothGattCharacteristic>(characteristicsMap.values());
        availableCharacteristics.removeAll(Collections.singleton(null));
        return availableCharacteristics;
    }

    /**
     * A null name gives false; otherwise the name is compared against each listed model ignoring
     * case, so "lb2050" gives true.
     */
    public static boolean isNordicModel(String modelName) {
        if (modelName == null) {
            return false;
        }

        for (String nordicModelName : MODEL_NAME_NORDIC_BASED) {
            if (modelName.equalsIgnoreCase(nordicModelName)) {
                return true;
            }
        }

        return false;
    }
}
