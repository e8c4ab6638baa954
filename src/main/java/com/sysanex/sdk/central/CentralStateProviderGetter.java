/*
 * Exposes the CentralStateProvider that owns the shared central state instances.
 */
package com.sysanex.sdk.central;

public interface CentralStateProviderGetter {
    CentralStateProvider getCentralStateProvider();
}
