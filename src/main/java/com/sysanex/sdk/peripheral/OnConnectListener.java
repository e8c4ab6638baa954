package com.sysanex.sdk.peripheral;

public interface OnConnectListener {
    /**
     * Called once the connect-time reads are done.
     *
     * @param needAuthentication true when a password must be given through authenticate()
     */
    void onConnected(Peripheral peripheral, boolean needAuthentication);

    void onError(Peripheral peripheral);

    void onDisconnected(Peripheral peripheral);
}
