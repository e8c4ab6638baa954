/*
 * Hands out a Peripheral to code that holds only this interface.
 */
package com.sysanex.sdk.peripheral;

public interface PeripheralProvider {
    Peripheral getPeripheral();
}
