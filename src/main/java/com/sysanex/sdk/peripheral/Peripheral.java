package com.sysanex.sdk.peripheral;

import com.sysanex.sdk.time.SleepTime;
import com.sysanex.sdk.time.Time;
import com.sysanex.sdk.utils.BluetoothInfoHelper;
import com.sysanex.sdk.utils.DeviceInfoHelper;

/**
 * A beacon as seen in a scan (address, iBeacon identity, distance), completed by a connection with
 * the values read over GATT.
 */
public class Peripheral {
    private final String bdAddress;
    private String proximityUUID;
    private int major;
    private int minor;
    // calibrated RSSI at 1 m, in dBm
    private int measuredPower;
    // estimated distance in meters
    private final double distance;
    private String bdName;
    private String modelNumber;
    private String manufacturerName;
    private boolean needAuthentication;
    // the password given to authenticate, then the one a password change wrote; null before
    private String password;
    // null until connected
    private Characteristics characteristics;

    /**
     * @param proximityUUID dashed 8-4-4-4-12 form
     */
    public Peripheral(String bdAddress, String proximityUUID, int major, int minor, int measuredPower, double distance) {
        this.bdAddress = bdAddress;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.distance = distance;
    }

    public String getBDAddress() {
        return bdAddress;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public void setProximityUUID(String proximityUUID) {
        this.proximityUUID = proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setMeasuredPower(int measuredPower) {
        this.measuredPower = measuredPower;
    }

    public double getDistance() {
        return distance;
    }

    public void setBdName(String bdName) {
        this.bdName = bdName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public void setNeedAuthentication(boolean needAuthentication) {
        this.needAuthentication = needAuthentication;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Characteristics getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Characteristics characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * Configuration values of a connected beacon, taken from the characteristics read at connect
     * time and updated by successful writes.
     */
    public static class Characteristics {
        // raw value of the tx power characteristic: the index on most beacons, signed on LB3000
        // compatible ones, so writing it back restores the same byte
        private int txPower;
        // seconds
        private float advertisementIntervalTime;
        private Time currentTime;
        private SleepTime sleepTime;
        private int ledMode;

        /**
         * @param isLB3000Compatible true for Nordic chip based beacons
         * @param modelNumber        decides whether an LED mode is read; null for other beacons
         */
        public Characteristics(BluetoothInfoHelper btInfoHelper, DeviceInfoHelper deviceInfoHelper,
                               boolean isLB3000Compatible, String modelNumber) {
            txPower = btInfoHelper.getTxPower(isLB3000Compatible);
            advertisementIntervalTime = btInfoHelper.getAdvertisingIntervalInHz(isLB3000Compatible);
            currentTime = btInfoHelper.getCurrentTime(isLB3000Compatible);
            sleepTime = btInfoHelper.getSleepTime(isLB3000Compatible);
            ledMode = btInfoHelper.getLEDMode(modelNumber);
        }

        public int getTxPower() {
            return txPower;
        }

        public void setTxPowerIndex(int txPower) {
            this.txPower = txPower;
        }

        public float getAdvertisementIntervalTime() {
            return advertisementIntervalTime;
        }

        public void setAdvertisementIntervalTime(float advertisementIntervalTime) {
            this.advertisementIntervalTime = advertisementIntervalTime;
        }

        public void setCurrentTime(Time currentTime) {
            this.currentTime = currentTime;
        }

        public void setSleepTime(SleepTime sleepTime) {
            this.sleepTime = sleepTime;
        }

        public void setLedMode(int ledMode) {
            this.ledMode = ledMode;
        }
    }
}
