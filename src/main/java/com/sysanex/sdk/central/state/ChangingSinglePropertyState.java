/*
 * State of the central that keeps a weak reference to a connection, set in the constructor and
 * replaced by setBLEConnection, which returns this same instance.
 */
package com.sysanex.sdk.central.state;

import com.sysanex.sdk.connection.BLEConnection;

import java.lang.ref.WeakReference;

public class ChangingSinglePropertyState implements CentralState {
  private final String TAG = ChangingSinglePropertyState.class.getSimpleName();
  /**
   * Weak, so the connection can still be garbage-collected while this state exists; get() then
   * returns null.
   */
  private WeakReference<BLEConnection> connectionRef;

  public ChangingSinglePropertyState(BLEConnection connection) {
    connectionRef = new WeakReference<>(connection);
  }

  @Override public CentralState setBLEConnection(BLEConnection connection) {
    connectionRef = new WeakReference<>(connection);
    return this;
  }

  @Override public String toString() {
    return TAG;
  }

  @Override public void invokeFailCallback() {
  }
}
