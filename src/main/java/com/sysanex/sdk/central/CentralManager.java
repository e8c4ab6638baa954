/*
 * Wraps one BLE central delegate behind a process-wide singleton and gates scanning, connecting
 * and GATT access on a Context that was supplied and can still be reached. Callers get the
 * instance with getInstance(), call init(Context) to build a CentralManagerDelegate, set a scan
 * listener, then call startScanning. Connect, disconnect and the writer, connection and peripheral
 * lookups are forwarded to that delegate. The Context and the scan listener are held through weak
 * references, so once either is collected most methods return false or null, or report onError.
 * Every public instance method is synchronized on the instance, so the scanning flag and the
 * delegate are read and written under one lock.
 */
package com.sysanex.sdk.central;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.sysanex.sdk.connection.BLEConnection;
import com.sysanex.sdk.peripheral.OnConnectListener;
import com.sysanex.sdk.peripheral.Peripheral;
import com.sysanex.sdk.peripheral.PeripheralScanListener;
import com.sysanex.sdk.utils.Log;

import java.lang.ref.WeakReference;

public final class CentralManager {
    private final String LOG_TAG = CentralManager.class.getSimpleName();

    /**
     * Volatile so that the unsynchronized first null check in the double-checked blocks sees a
     * fully constructed instance.
     */
    private static volatile CentralManager instance;

    /**
     * Weak so the singleton does not keep an Activity or other Context alive, and every use must
     * handle get() returning null.
     */
    private WeakReference<Context> contextRef;
    private Central managerDelegate;
    /**
     * Set and cleared only by this class's start and stop calls, so it reflects requests made
     * here, not the delegate's actual radio state.
     */
    private boolean isScanning;
    /**
     * Weak as well, so a listener that is garbage collected makes startScanning throw until a new
     * one is set.
     */
    private WeakReference<PeripheralScanListener> scanListenerRef;

    private CentralManager() {
    }

    /**
     * deprecated
     */
    @Deprecated
    private CentralManager(Context context) {
        Log.d(LOG_TAG, "constructor() is called...");
        contextRef = new WeakReference<>(context);
        internalInit();
    }

    /**
     * For initializing instance. After this, getInstance() to be used.
     * <p/>
     * deprecated
     */
    @Deprecated
    public static synchronized CentralManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CentralManager.class) {
                if (instance == null) {
                    // Only the first call creates and initializes the instance, and the context
                    // passed on later calls is ignored.
                    instance = new CentralManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the singleton instance. If it is created here, init(Context) must be called before use.
     */
    public static synchronized CentralManager getInstance() {
        if (instance == null) {
            synchronized (CentralManager.class) {
                if (instance == null) {
                    // An instance created here has no context or delegate until init(Context)
                    // runs.
                    instance = new CentralManager();
                }
            }
        }
        return instance;
    }

    /**
     * Initializing of central manager.
     *
     * @param context Application context
     */
    public synchronized void init(Context context) {
        contextRef = new WeakReference<>(context);
        // Calling init again replaces the delegate with a new one bound to the new context; the
        // old delegate is not closed here.
        internalInit();
    }

    private void internalInit() {
        // If the referent is already gone, managerDelegate keeps its previous value, which is null
        // on a fresh instance.
        if (contextRef.get() == null) {
            return;
        }

        managerDelegate = new CentralManagerDelegate(contextRef.get());
    }

    /**
     * Sets the listener interface called to deliver information discovered Bluetooth LE devices.
     *
     * @param listener Peripheral discovery callback listener
     */
    public synchronized void setPeripheralScanListener(PeripheralScanListener listener) {
        // The listener reference is stored before the delegate check, so it is kept even when the
        // call then throws.
        scanListenerRef = new WeakReference<>(listener);

        if (managerDelegate == null) {
            throw new IllegalStateException("managerDelegate is null");
        }

        managerDelegate.setPeripheralScanListener(listener);
    }

    /**
     * Start peripheral scanning. If no peripheral scanning callback is set,
     * IllegalStateException occurs.
     *
     * @return result of start peripheral scanning
     * @see CentralManager#setPeripheralScanListener(PeripheralScanListener)
     */
    public synchronized boolean startScanning() {
        if (scanListenerRef == null || scanListenerRef.get() == null) {
            throw new IllegalStateException("PeripheralSca nListener is null. It must be set ahead of further progress...");
        }

        // A repeated start does not call the delegate again and still reports success.
        if (isScanning) {
            return true;
        }

        try {
            if (managerDelegate != null) {
                managerDelegate.startScanning();
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "startScanning() : exception : " + e.getMessage());
            // On failure the flag stays false, so a later call retries the delegate.
            return false;
        }

        isScanning = true;

        return true;
    }

    /**
     * Stop peripheral scanning.
     */
    public synchronized void stopScanning() {
        // Cleared before the delegate call, so the flag reads false even if stopping throws.
        isScanning = false;

        if (managerDelegate != null) {
            managerDelegate.stopScanning();
        }
    }

    /**
     * Gets value to indicate if scanning is started.
     *
     * @return scanning flag
     */
    public synchronized boolean isScanning() {
        return isScanning;
    }

    /**
     * Closes the underlying central manager delegate.
     */
    public synchronized void close() {
        try {
            if (managerDelegate != null) {
                managerDelegate.close();
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "destroy() : exception : " + e.getMessage());
        }
    }

    /**
     * Gets a value indicating whether the Bluetooth LE HW is available.
     *
     * @return Availability of BLE on hardware.
     */
    public synchronized boolean isBLESupported() {
        Log.d(LOG_TAG, "isBLESupported() : context : " + contextRef.get());

        if (contextRef.get() == null) {
            return false;
        }

        return contextRef.get().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Gets a value indicating whether Bluetooth is enabled.
     *
     * @return Enabled state of Bluetooth on hardware.
     */
    public synchronized boolean isBluetoothEnabled() {
        // Permissions are checked first, so a missing BLUETOOTH or BLUETOOTH_ADMIN grant yields
        // false even when the adapter is on.
        if (!checkPermissionsAndService()) {
            Log.d(LOG_TAG, "isBluetoothEnabled() : AndroidManifest.xml does not contain android.permission.BLUETOOTH" +
                    " or android.permission.BLUETOOTH_ADMIN permissions. BeaconService may be also not declared in" +
                    " AndroidManifest.xml.");
            return false;
        }

        if (contextRef.get() == null) {
            return false;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) contextRef.get().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // A device with no Bluetooth adapter returns null here, which is reported as disabled.
        return (adapter != null && adapter.isEnabled());
    }

    /**
     * Check for android.permission.BLUETOOTH and android.permission.BLUETOOTH_ADMIN permissions.
     *
     * @return whether both permissions are granted
     */
    private boolean checkPermissionsAndService() {
        if (contextRef.get() == null) {
            return false;
        }

        Context context = contextRef.get();
        PackageManager pm = contextRef.get().getPackageManager();
        int bleAccessFlag = pm.checkPermission(Manifest.permission.BLUETOOTH, context.getPackageName());
        int bleAdminAccessFlag = pm.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, context.getPackageName());
        // True only when both checkPermission results equal PERMISSION_GRANTED; one missing grant
        // makes the whole check false.
        boolean bluetoothPermissions = bleAccessFlag == PackageManager.PERMISSION_GRANTED && bleAdminAccessFlag == PackageManager.PERMISSION_GRANTED;

        return bluetoothPermissions;
    }

    /**
     * Failures are reported through listener.onError instead of an exception, so the listener must
     * be non-null whenever the context is gone or init was not run.
     */
    public synchronized void connect(Peripheral peripheral, OnConnectListener listener) {
        Log.d(LOG_TAG, "connect() : peripheral " + peripheral + ", listener : " + listener);

        if (contextRef.get() == null) {
            listener.onError(peripheral);
            return;
        }

        if (managerDelegate == null) {
            listener.onError(peripheral);
        } else {
            managerDelegate.connect(peripheral, listener);
        }
    }

    public synchronized void disconnect() {
        Log.d(LOG_TAG, "disconnect() is called...");

        if (managerDelegate != null) {
            managerDelegate.disconnect();
        }
    }

    /**
     * Follows the same rules as connect, but forwards to the delegate's delayed variant.
     */
    public synchronized void connectWithDelay(Peripheral peripheral, OnConnectListener listener) {
        Log.d(LOG_TAG, "connectWithDelay() : peripheral " + peripheral + ", listener : " + listener);

        if (contextRef.get() == null) {
            listener.onError(peripheral);
            return;
        }

        if (managerDelegate == null) {
            listener.onError(peripheral);
        } else {
            managerDelegate.connectWithDelay(peripheral, listener);
        }
    }

    /**
     * Like disconnect, this does nothing when the delegate was never created.
     */
    public synchronized void disconnectWithDelay() {
        Log.d(LOG_TAG, "disconnectWithDelay() is called...");

        if (managerDelegate != null) {
            managerDelegate.disconnectWithDelay();
        }
    }

    /**
     * Returns the GATT writer of the delegate, or null if not initialized.
     */
    public synchronized BluetoothGattWriter getBluetoothGattWriter() {
        if (managerDelegate == null) {
            return null;
        }

        return managerDelegate.getBluetoothGattWriter();
    }

    /**
     * Returns the delegate's live connection once OnConnectListener.onConnected is called, or null.
     */
    public synchronized BLEConnection getConnection() {
        // Returns null before init, and also whatever the delegate returns while no connection has
        // been made.
        return managerDelegate == null ? null : managerDelegate.getConnection();
    }

    public synchronized boolean isConnected() {
        // Returns false once the context is collected, even if the delegate still holds a
        // connection.
        if (contextRef.get() == null) {
            return false;
        }

        if (managerDelegate == null) {
            return false;
        }

        return managerDelegate.isConnected();
    }

    /**
     * The address string is passed to the delegate unchanged; null is returned when the context is
     * gone or init was not run.
     */
    public synchronized Peripheral getPeripheral(String BTAddress) {
        Log.d(LOG_TAG, "getPeripheral() : BD ADDRESS : " + BTAddress);

        if (contextRef.get() == null) {
            return null;
        }

        if (managerDelegate != null) {
            return managerDelegate.getPeripheral(BTAddress);
        } else {
            return null;
        }
    }
}
