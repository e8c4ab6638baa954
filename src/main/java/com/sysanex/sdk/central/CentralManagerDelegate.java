/*
 * Runs the BLE central role for beacons: scanning, one connection at a time, and the state objects
 * that connection moves through. startScanning starts a platform scan (the BluetoothLeScanner API
 * from Lollipop, startLeScan before it) and schedules periodic restarts on the single-thread
 * executor. onAdvertisement parses each iBeacon frame into a Peripheral, caches it by address and
 * hands it to the scan listener. connect and connectWithDelay queue a ConnectTask on the same
 * executor, whose callback stores the new BLEConnection and passes it to the single-property
 * state; the state objects are built once and setCurrentState swaps which one is current.
 */
package com.sysanex.sdk.central;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.sysanex.sdk.central.state.AuthenticatedState;
import com.sysanex.sdk.central.state.AuthenticatingState;
import com.sysanex.sdk.central.state.CentralState;
import com.sysanex.sdk.central.state.ChangingMultiplePropertyState;
import com.sysanex.sdk.central.state.ChangingSinglePropertyState;
import com.sysanex.sdk.central.state.ConnectedState;
import com.sysanex.sdk.central.state.DisconnectedState;
import com.sysanex.sdk.central.state.DisconnectingState;
import com.sysanex.sdk.central.task.ConnectTask;
import com.sysanex.sdk.connection.BLEConnection;
import com.sysanex.sdk.peripheral.OnConnectListener;
import com.sysanex.sdk.peripheral.Peripheral;
import com.sysanex.sdk.peripheral.PeripheralScanListener;
import com.sysanex.sdk.utils.Log;
import com.sysanex.sdk.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The Central behind CentralManager. Scans for iBeacon advertisements and reports each one as a
 * Peripheral; keeps one BLEConnection at a time and the states that connection moves through.
 */
class CentralManagerDelegate implements Central, CentralStateProvider {
    private final String LOG_TAG = CentralManagerDelegate.class.getSimpleName();

    /**
     * Pause before a connect queued by connectWithDelay runs on the executor.
     */
    private static final long CONNECT_DELAY_MILLI_SECOND = 1000;
    /**
     * Pause before disconnectWithDelay runs disconnect on the main thread.
     */
    private static final long DISCONNECT_DELAY_MILLI_SECOND = 1000;
    /**
     * The scan is restarted this often, because older stacks report a device only once per scan
     * and newer ones demote scans that run for 30 minutes.
     */
    private static final long SCAN_RESTART_MILLI_SECOND = 60000;

    /**
     * Weak, so the delegate does not keep the context alive; once it is gone getAdapter returns
     * null and startScanning throws.
     */
    private final WeakReference<Context> contextRef;
    /**
     * One thread for scan restarts and connect tasks, so these tasks run one after another.
     */
    private final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Used for delayed disconnects and, before Lollipop, to move scan results off the binder
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so a listener no longer referenced elsewhere stops receiving results without being
     * cleared here.
     */
    private WeakReference<PeripheralScanListener> scanListenerRef;
    /**
     * Non-null while periodic restarts are scheduled; startScanning schedules them only once.
     */
    private ScheduledFuture<?> scanRestartFuture;
    /**
     * Built on the first scan and reused, because a scan is stopped with the same callback
     * instance that started it.
     */
    private ScanCallback scanCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    // last scanned peripheral of each BD address
    private final Map<String, Peripheral> scannedPeripherals = new ConcurrentHashMap<>();
    /**
     * Volatile: written by the connect task's callback and by disconnect, and read without a lock
     * by isConnected and the getters.
     */
    private volatile BLEConnection connection;

    private final CentralState disconnectedState = new DisconnectedState();
    private final CentralState disconnectingState = new DisconnectingState();
    private final CentralState connectedState = new ConnectedState();
    private final CentralState authenticatingState = new AuthenticatingState();
    private final CentralState authenticatedState = new AuthenticatedState();
    /**
     * Built without a connection; it receives each new one in createConnectTask's callback.
     */
    private final CentralState changingSinglePropertyState = new ChangingSinglePropertyState(null);
    private final CentralState changingMultiplePropertyState = new ChangingMultiplePropertyState();
    /**
     * Starts disconnected; only setCurrentState changes it.
     */
    private volatile CentralState currentState = disconnectedState;

    CentralManagerDelegate(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void setPeripheralScanListener(PeripheralScanListener listener) {
        scanListenerRef = new WeakReference<>(listener);
    }

    private BluetoothAdapter getAdapter() {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Override
    public synchronized void startScanning() {
        BluetoothAdapter adapter = getAdapter();
        // Throws so the caller learns the scan could not start; restartScan returns quietly on the
        // same condition instead.
        if (adapter == null || !adapter.isEnabled()) {
            throw new IllegalStateException("Bluetooth is not available");
        }

        startScan(adapter);
        // Repeated calls start the scan again but never add a second restart schedule.
        if (scanRestartFuture == null) {
            scanRestartFuture = executorService.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    restartScan();
                }
            }, SCAN_RESTART_MILLI_SECOND, SCAN_RESTART_MILLI_SECOND, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void restartScan() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        // Runs on the executor, where an exception would suppress every later run of the
        // fixed-delay schedule, so it is caught and logged.
        try {
            stopScan(adapter);
            startScan(adapter);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    private void startScan(BluetoothAdapter adapter) {
        Log.d(LOG_TAG, "startScan()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            // The scanner is null while Bluetooth is off.
            if (scanner == null) {
                throw new IllegalStateException("BluetoothLeScanner is not available");
            }
            if (scanCallback == null) {
                scanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        // A result without a scan record has no advertising data to parse.
                        if (result.getScanRecord() != null) {
                            onAdvertisement(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                        }
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        Log.d(LOG_TAG, "onScanFailed() : errorCode : " + errorCode);
                    }
                };
            }
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // A null filter list reports every advertiser; onAdvertisement does the iBeacon
            // filtering.
            scanner.startScan(null, settings, scanCallback);
        } else {
            if (leScanCallback == null) {
                // Called on a binder thread; results are handed to the main thread.
                leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onAdvertisement(device, rssi, scanRecord);
                            }
                        });
                    }
                };
            }
            // startLeScan signals failure by returning false, turned here into the same kind of
            // exception the Lollipop path throws.
            if (!adapter.startLeScan(leScanCallback)) {
                throw new IllegalStateException("startLeScan failed");
            }
        }
    }

    private void stopScan(BluetoothAdapter adapter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            // Nothing was started if the callback was never built, so there is nothing to stop.
            if (scanner != null && scanCallback != null) {
                scanner.stopScan(scanCallback);
            }
        } else if (leScanCallback != null) {
            adapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Picks the iBeacon frame out of the advertising data and reports it. The frame is manufacturer
     * specific data (AD type 0xFF) of company 0x004C: 0x02 0x15, the 16-byte proximity UUID, major
     * and minor (big-endian) and the measured power at 1 m (signed). Other advertisements are ignored.
     */
    private void onAdvertisement(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (scanRecord == null) {
            return;
        }

        // Walks the AD structures: each is a length byte followed by that many bytes (type, then
        // data), so flags 02 01 06 at index 0 put the next structure at index 3.
        for (int i = 0; i + 1 < scanRecord.length; ) {
            int length = scanRecord[i] & 0xFF;
            // A zero length marks the padding after the last structure.
            if (length == 0) {
                break;
            }
            // Length 26 covers the type, the 2-byte company id, 0x02 0x15 and the 21-byte payload,
            // and i + 27 <= length keeps every read up to index i + 26 in the array; the company
            // id is little-endian, hence 0x4C before 0x00.
            if (length >= 26 && i + 27 <= scanRecord.length && (scanRecord[i + 1] & 0xFF) == 0xFF
                    && scanRecord[i + 2] == 0x4C && scanRecord[i + 3] == 0x00
                    && scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15) {
                String uuid = Utils.normalizeProximityUUID(Utils.toString(Arrays.copyOfRange(scanRecord, i + 6, i + 22)));
                // Big-endian: bytes 0x01 0x02 give 1 * 256 + 2 = 258.
                int major = Utils.unsignedByteToInt(scanRecord[i + 22]) * 256 + Utils.unsignedByteToInt(scanRecord[i + 23]);
                int minor = Utils.unsignedByteToInt(scanRecord[i + 24]) * 256 + Utils.unsignedByteToInt(scanRecord[i + 25]);
                // Read as a signed byte, so 0xC5 becomes -59 dBm.
                int measuredPower = scanRecord[i + 26];

                Peripheral peripheral = new Peripheral(device.getAddress(), uuid, major, minor, measuredPower,
                        calculateDistance(measuredPower, rssi));
                // Replaces any earlier entry for this address, so getPeripheral returns the newest
                // reading.
                scannedPeripherals.put(device.getAddress(), peripheral);

                PeripheralScanListener listener = scanListenerRef == null ? null : scanListenerRef.get();
                if (listener != null) {
                    listener.onPeripheralScan(this, peripheral);
                }
                // Only the first iBeacon structure in a record is reported.
                return;
            }
            i += length + 1;
        }
    }

    /**
     * Log-distance path loss in free space: every 20 dB below the measured power at 1 m is ten times
     * the distance. Meters.
     */
    private static double calculateDistance(int measuredPower, int rssi) {
        // Example: measured power -59 and RSSI -79 give 10^(20 / 20) = 10 m; an RSSI above the
        // measured power gives under 1 m.
        return Math.pow(10.0, (measuredPower - rssi) / 20.0);
    }

    @Override
    public synchronized void stopScanning() {
        if (scanRestartFuture != null) {
            // false does not interrupt a restart that is already running.
            scanRestartFuture.cancel(false);
            scanRestartFuture = null;
        }

        BluetoothAdapter adapter = getAdapter();
        // Stopping is skipped when the adapter is gone or off.
        if (adapter != null && adapter.isEnabled()) {
            stopScan(adapter);
        }
    }

    @Override
    public void close() {
        // Scanning and the link are stopped before shutdown; afterwards tasks already queued may
        // still run, but connect and connectWithDelay are rejected with an exception.
        stopScanning();
        disconnect();
        executorService.shutdown();
    }

    private ConnectTask createConnectTask(Peripheral peripheral, OnConnectListener listener) {
        // The task gets the current connection, which may be null, and this delegate as its state
        // provider.
        ConnectTask task = new ConnectTask(connection, contextRef.get(), peripheral, listener, executorService, this);
        task.setOnConnectListener(new ConnectTask.OnConnectListener() {
            @Override
            public void onConnected(BLEConnection bleConnection) {
                // The stored connection changes only through this callback or disconnect; the
                // single-property state gets the same connection so its work goes to the new link.
                connection = bleConnection;
                changingSinglePropertyState.setBLEConnection(bleConnection);
            }
        });
        return task;
    }

    @Override
    public synchronized void connect(Peripheral peripheral, OnConnectListener listener) {
        // Returns at once; the connect runs on the executor thread after any tasks already queued.
        executorService.submit(createConnectTask(peripheral, listener));
    }

    /**
     * Like connect, but the connection is built after a pause, giving an earlier link time to close.
     */
    @Override
    public synchronized void connectWithDelay(Peripheral peripheral, OnConnectListener listener) {
        executorService.schedule(createConnectTask(peripheral, listener), CONNECT_DELAY_MILLI_SECOND, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void disconnect() {
        // Clearing the field makes isConnected and getBluetoothGattWriter report no link straight
        // away.
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    @Override
    public void disconnectWithDelay() {
        // Posted to the main thread rather than the executor, so a queued connect task does not
        // hold it back.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        }, DISCONNECT_DELAY_MILLI_SECOND);
    }

    @Override
    public BluetoothGattWriter getBluetoothGattWriter() {
        // Read once into a local so a concurrent disconnect cannot null the field between the
        // check and the call.
        BLEConnection current = connection;
        return current == null ? null : current.getWriter();
    }

    @Override
    public BLEConnection getConnection() {
        return connection;
    }

    @Override
    public boolean isConnected() {
        // Same single read as in getBluetoothGattWriter, for the same reason.
        BLEConnection current = connection;
        return current != null && current.isConnected();
    }

    /**
     * The peripheral last scanned with this address, or null if none was seen.
     */
    @Override
    public Peripheral getPeripheral(String btAddress) {
        // ConcurrentHashMap throws on a null key, hence the explicit check.
        return btAddress == null ? null : scannedPeripherals.get(btAddress);
    }

    @Override
    public CentralState getCurrentState() {
        return currentState;
    }

    @Override
    public void setCurrentState(CentralState state) {
        Log.d(LOG_TAG, "setCurrentState() : " + currentState + " -> " + state);
        currentState = state;
    }

    @Override
    public CentralState getDisconnectedState() {
        return disconnectedState;
    }

    @Override
    public CentralState getDisconnectingState() {
        return disconnectingState;
    }

    @Override
    public CentralState getConnectedState() {
        return connectedState;
    }

    @Override
    public CentralState getAuthenticatingState() {
        return authenticatingState;
    }

    @Override
    public CentralState getAuthenticatedState() {
        return authenticatedState;
    }

    @Override
    public CentralState getChangingSinglePropertyState() {
        return changingSinglePropertyState;
    }

    @Override
    public CentralState getChangingMultiplePropertyState() {
        return changingMultiplePropertyState;
    }
}
