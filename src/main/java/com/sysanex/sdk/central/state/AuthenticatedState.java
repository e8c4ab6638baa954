/*
 * State of the central that holds no connection: setBLEConnection ignores its argument and returns
 * this same instance, and invokeFailCallback does nothing.
 */
package com.sysanex.sdk.central.state;

import com.sysanex.sdk.connection.BLEConnection;

public class AuthenticatedState implements CentralState {
  private final String TAG = AuthenticatedState.class.getSimpleName();

  @Override public String toString() {
    return TAG;
  }

  @Override public void invokeFailCallback() {
  }

  @Override public CentralState setBLEConnection(BLEConnection BLEConnection) {
    // do nothing
    return this;
  }
}
