package com.sysanex.sdk.central.state;

import com.sysanex.sdk.connection.BLEConnection;

/**
 * Marker state set while a connection is being torn down; toString() returns the class name.
 */
public class DisconnectingState implements CentralState {
  private final String TAG = DisconnectingState.class.getSimpleName();

  @Override public String toString() {
    return TAG;
  }

  @Override public void invokeFailCallback() {
  }

  @Override public CentralState setBLEConnection(BLEConnection BLEConnection) {
    return this;
  }
}
