package com.sysanex.sdk.central;

import com.sysanex.sdk.connection.BLEConnection;
import com.sysanex.sdk.peripheral.OnConnectListener;
import com.sysanex.sdk.peripheral.Peripheral;
import com.sysanex.sdk.peripheral.PeripheralScanListener;

/**
 * The BLE central role: scans for beacons and holds at most one GATT connection to one of them.
 */
public interface Central {
    void setPeripheralScanListener(PeripheralScanListener listener);

    /**
     * Starts scanning; throws if scanning cannot be started.
     */
    void startScanning();

    void stopScanning();

    void close();

    void connect(Peripheral peripheral, OnConnectListener listener);

    void disconnect();

    void connectWithDelay(Peripheral peripheral, OnConnectListener listener);

    void disconnectWithDelay();

    BluetoothGattWriter getBluetoothGattWriter();

    BLEConnection getConnection();

    boolean isConnected();

    Peripheral getPeripheral(String btAddress);
}
