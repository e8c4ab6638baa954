/*
 * State of the central that holds no connection: setBLEConnection discards its argument and
 * returns this same instance, and invokeFailCallback has no effect.
 */
package com.sysanex.sdk.central.state;

import com.sysanex.sdk.connection.BLEConnection;

public class ChangingMultiplePropertyState implements CentralState {
  private final String TAG = ChangingMultiplePropertyState.class.getSimpleName();

  @Override public String toString() {
    return TAG;
  }

  @Override public void invokeFailCallback() {
  }

  @Override public CentralState setBLEConnection(BLEConnection BLEConnection) {
    return this;
  }
}
