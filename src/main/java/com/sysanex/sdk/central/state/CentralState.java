package com.sysanex.sdk.central.state;

import com.sysanex.sdk.connection.BLEConnection;

/**
 * One state of the central's connection. The provider keeps one instance per state, so states are
 * compared by identity.
 */
public interface CentralState {
  String toString();

  /**
   * Called when the GATT link reports a non-success status in this state.
   */
  void invokeFailCallback();

  /**
   * Binds the state to the given connection and returns the state to make current.
   */
  CentralState setBLEConnection(BLEConnection connection);
}
