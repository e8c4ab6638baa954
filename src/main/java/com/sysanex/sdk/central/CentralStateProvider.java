package com.sysanex.sdk.central;

import com.sysanex.sdk.central.state.CentralState;

/**
 * Owns one instance of each central state and the current-state pointer. Every getter returns the
 * same instance each time, so callers compare states with ==.
 */
public interface CentralStateProvider {
    CentralState getCurrentState();

    /**
     * Called from GATT callback threads, the main thread and the multiple-change threads.
     */
    void setCurrentState(CentralState state);

    CentralState getDisconnectedState();

    CentralState getDisconnectingState();

    CentralState getConnectedState();

    CentralState getAuthenticatingState();

    CentralState getAuthenticatedState();

    CentralState getChangingSinglePropertyState();

    CentralState getChangingMultiplePropertyState();
}
