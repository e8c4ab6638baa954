/*
 * State of the central whose setBLEConnection returns null instead of a state, and whose
 * invokeFailCallback does nothing.
 */
package com.sysanex.sdk.central.state;

import com.sysanex.sdk.connection.BLEConnection;

public class DisconnectedState implements CentralState {
  private final String TAG = DisconnectedState.class.getSimpleName();

  @Override public String toString() {
    return TAG;
  }

  @Override public void invokeFailCallback() {
  }

  @Override public CentralState setBLEConnection(BLEConnection BLEConnection) {
    // A caller that uses the returned state gets null here, unlike the other states, which return
    // themselves.
    return null;
  }
}
