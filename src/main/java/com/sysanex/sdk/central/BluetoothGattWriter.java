package com.sysanex.sdk.central;

import com.sysanex.sdk.connection.BLEConnection;
import com.sysanex.sdk.utils.DeviceInfoHelper;
import com.sysanex.sdk.utils.TimeIntervalConverter;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Writes the properties of a multiple change to its connection. Each write is issued after a short
 * pause on the executor, to give the beacon time after the previous write. The central state is left
 * as it is (ChangingMultipleProperty), so results go to the change's semaphore.
 */
public class BluetoothGattWriter {
    private static final long WRITE_DELAY_MILLI_SECOND = 200;

    private final BLEConnection connection;
    private final ScheduledExecutorService executorService;

    public BluetoothGattWriter(BLEConnection connection, ScheduledExecutorService executorService) {
        this.connection = connection;
        this.executorService = executorService;
    }

    private void writeWithDelay(Runnable write) {
        executorService.schedule(write, WRITE_DELAY_MILLI_SECOND, TimeUnit.MILLISECONDS);
    }

    /**
     * @param txPower the characteristic's raw value (see Peripheral.Characteristics.getTxPower)
     */
    public void changeTxPowerWithDelay(final int txPower) {
        writeWithDelay(new Runnable() {
            @Override public void run() {
                connection.writeTxPower(txPower);
            }
        });
    }

    public void changeProximityUUIDWithDelay(final String proximityUuid) {
        writeWithDelay(new Runnable() {
            @Override public void run() {
                connection.writeProximityUUID(proximityUuid);
            }
        });
    }

    public void changeMajorWithDelay(final int major) {
        writeWithDelay(new Runnable() {
            @Override public void run() {
                connection.writeMajor(major);
            }
        });
    }

    public void changeMinorWithDelay(final int minor) {
        writeWithDelay(new Runnable() {
            @Override public void run() {
                connection.writeMinor(minor);
            }
        });
    }

    /**
     * @param seconds the interval in seconds. Nordic based beacons take tenths of a second (the
     *                inverse of BluetoothInfoHelper.getAdvertisingIntervalInHz), others an index of
     *                TimeIntervalConverter.
     */
    public void changeAdvertisementTimeIntervalWithDelay(final float seconds) {
        writeWithDelay(new Runnable() {
            @Override public void run() {
                if (DeviceInfoHelper.isNordicModel(connection.getCurrentPeripheral().getModelNumber())) {
                    connection.writeAdvertisementInterval(Math.round(seconds * 10));
                } else {
                    connection.writeAdvertisementInterval(TimeIntervalConverter.convertTimeIntervalToIndex(seconds));
                }
            }
        });
    }

    public void changePasswordWithDelay(final String password) {
        writeWithDelay(new Runnable() {
            @Override public void run() {
                connection.writePassword(password);
            }
        });
    }
}
