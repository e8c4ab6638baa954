package com.sysanex.sdk.peripheral;

import com.sysanex.sdk.central.Central;

public interface PeripheralScanListener {
    /**
     * Called on the main thread for every iBeacon advertisement received while scanning.
     */
    void onPeripheralScan(Central central, Peripheral peripheral);
}
