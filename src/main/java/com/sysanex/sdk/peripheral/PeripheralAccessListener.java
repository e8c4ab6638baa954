/*
 * Callbacks for operations on a connected Peripheral, one completed and one failed method per
 * kind: authentication, property change, password change and read. The change and read callbacks
 * also carry the PeripheralChangeEvent or PeripheralEvent that names the property involved.
 */
package com.sysanex.sdk.peripheral;

/**
 * Results of authentication, property changes and reads on a connected peripheral.
 */
public interface PeripheralAccessListener {
    void onAuthenticatingCompleted(Peripheral peripheral);

    void onAuthenticatingFailed(Peripheral peripheral);

    void onChangingCompleted(Peripheral peripheral, PeripheralChangeEvent event);

    void onChangingFailed(Peripheral peripheral, PeripheralChangeEvent event);

    void onPasswordChangingCompleted(Peripheral peripheral);

    void onPasswordChangingFailed(Peripheral peripheral);

    void onReadingCompleted(Peripheral peripheral, PeripheralEvent event);

    void onReadingFailed(Peripheral peripheral, PeripheralEvent event);
}
