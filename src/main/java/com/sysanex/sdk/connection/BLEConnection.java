/*
 * Drives one Android GATT session with a configurable beacon: it connects, reads the beacon's
 * details, optionally authenticates with a password, and writes or reads single beacon settings,
 * keeping a shared CentralStateProvider in step. connect() starts a chain that
 * bluetoothGattCallback carries forward: connection, then service discovery, then one
 * characteristic read per callback from a queue. The chain ends in onConnected(), either directly
 * or after a notification descriptor write on the password characteristic. Each public write
 * method sends one characteristic write and returns at once. The outcome arrives in
 * onCharacteristicWrite or onCharacteristicChanged, which updates the Peripheral and then either
 * reports to the PeripheralAccessListener (single change) or records the result and releases the
 * shared semaphore (multiple change). Many branches depend on whether the model number read at
 * connect time marks a Nordic chip based beacon.
 */
package com.sysanex.sdk.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sysanex.sdk.BluetoothUuid;
import com.sysanex.sdk.central.BluetoothGattWriter;
import com.sysanex.sdk.central.CentralStateProvider;
import com.sysanex.sdk.central.CentralStateProviderGetter;
import com.sysanex.sdk.peripheral.MultipleChangeBinarySemaphore;
import com.sysanex.sdk.peripheral.OnConnectListener;
import com.sysanex.sdk.peripheral.Peripheral;
import com.sysanex.sdk.peripheral.PeripheralAccessListener;
import com.sysanex.sdk.peripheral.PeripheralChangeEvent;
import com.sysanex.sdk.peripheral.PeripheralEvent;
import com.sysanex.sdk.peripheral.PeripheralProvider;
import com.sysanex.sdk.time.SleepTime;
import com.sysanex.sdk.time.Time;
import com.sysanex.sdk.utils.BluetoothInfoHelper;
import com.sysanex.sdk.utils.DeviceInfoHelper;
import com.sysanex.sdk.utils.Log;
import com.sysanex.sdk.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;

/**
 * One instance serves one Peripheral and its BluetoothDevice. It also serves as the state-provider
 * getter, the binary-semaphore handshake used by multiple-property changes, and the peripheral
 * provider, all backed by the fields below.
 */
public class BLEConnection implements CentralStateProviderGetter, MultipleChangeBinarySemaphore, PeripheralProvider {

    private final String LOG_TAG = BLEConnection.class.getSimpleName();

    // BLE payload size
    private final int BLE_MAX_PAYLOAD_SIZE = 20;
    private final int BLE_REAL_PAYLOAD_SIZE = 18;

    /**
     * Milliseconds connect() waits for onConnected(). The whole chain of connection, discovery,
     * reads and the optional descriptor write gets 30 s before timeoutTask ends it.
     */
    private final int TIMEOUT_MILLI_SECOND = 30000;

    /**
     * Held weakly so this connection does not keep the Context alive. connect(), isConnected(),
     * hasAuthentication() and the device lookup return early when the reference has been cleared;
     * connect() then moves straight to the disconnected state.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Reacts to bond-state broadcasts: once bonding completes it sets a fixed PIN on the device
     * and resumes the connect-time read chain that pairDevice() or the Nordic pause in
     * readCharacteristics left waiting.
     */
    private final BroadcastReceiver pairReceiver;
    /**
     * Answers pairing-request broadcasts by setting the same fixed PIN on this connection's
     * device. Unlike pairReceiver, it does not touch the read chain.
     */
    private final BroadcastReceiver requestPairReceiver;
    private final BluetoothDevice device;
    /**
     * Caches device-information characteristics from discovered services; its available
     * characteristics are queued first in btGattCharacteristicList.
     */
    private final DeviceInfoHelper deviceInfoService;
    /**
     * Caches the beacon setting characteristics. Every getCharacteristic lookup in the write and
     * read methods goes through it, and the write callback reads refreshed values from it.
     */
    private final BluetoothInfoHelper btInfoHelper;
    /**
     * A single reusable task; connect() wraps it in a fresh TimerTask each time because a
     * TimerTask can be scheduled only once.
     */
    private final TimerTask timeoutTask;
    private Peripheral peripheral;
    private PeripheralAccessListener accessListener;
    private OnConnectListener onConnectListener;
    private BluetoothGattWriter writer;
    private CentralStateProvider centralStateProvider;
    private BluetoothGatt bluetoothGatt;
    /**
     * Supplied through setBinarySemaphore. In the changing-multiple-property state, the write,
     * notification and password-failure callbacks release it once per step, after storing the
     * step's result in isCurrentChangingFailed.
     */
    private Semaphore multipleChangeSemaphore;
    /**
     * Characteristics still to be read during connect. readCharacteristics takes one from the
     * head, and each read callback calls it again, so reads go out one at a time.
     */
    private LinkedList<BluetoothGattCharacteristic> btGattCharacteristicList;
    /**
     * Kept so that onCharacteristicWrite can send the second half of the UUID after the first half
     * succeeds on non-Nordic beacons.
     */
    private String proximityUuid;
    /**
     * Runs the connect timeout. It is replaced with a new Timer on every connect() because
     * cancel() makes a Timer unusable.
     */
    private Timer connectTimeoutScheduler;
    /**
     * Set only by onConnected(). isConnected() requires it, so every public read, write and
     * authenticate method fails until the connect chain has finished. Once it is set, timeoutTask
     * does nothing.
     */
    private boolean isCharacteristicsRead = false;
    /**
     * Result of the latest step of a multiple-property change; true means failed. The waiting side
     * reads it through changeFailed() after the semaphore is released.
     */
    private boolean isCurrentChangingFailed = false;
    /**
     * Set in onCharacteristicRead when the model number read at connect time is a Nordic model;
     * connect() resets it. It selects the write path for passwords and allows time, sleep, name
     * and measured-power access.
     */
    private boolean isNordicChipBased = false;
    // Flag to see that the two devices are paired.
    private boolean isPaired = false;
    /**
     * Non-null only between a non-Nordic writePassword() and the following descriptor write
     * callback. onDescriptorWrite uses it to tell a pending password change (send the bytes) from
     * the end of the connect chain (call onConnected()).
     */
    private byte[] passwordByteArray;
    // The password given to writePassword, set on the peripheral once the beacon reports the change.
    private String newPassword;

    // Data longer than one BLE payload, sent in chunks.
    private byte[] overSizeData;
    /**
     * Index of the next byte of overSizeData to send. It equals overSizeData.length once the last
     * chunk has gone out.
     */
    private int overSizeDataIndex;

    /**
     * Looks up the BluetoothDevice right away; if the Context has already been cleared, device
     * stays null. Nothing is sent until connect() is called.
     */
    public BLEConnection(Context context, Peripheral peripheral, OnConnectListener onConnectListener,
                         ScheduledExecutorService executorService, CentralStateProvider centralStateProvider) {
        contextRef = new WeakReference<>(context);
        this.peripheral = peripheral;
        device = getBluetoothDeviceByPeripheral(peripheral);
        this.onConnectListener = onConnectListener;
        btInfoHelper = new BluetoothInfoHelper();
        deviceInfoService = new DeviceInfoHelper();
        btGattCharacteristicList = new LinkedList<>();
        connectTimeoutScheduler = new Timer();
        writer = new BluetoothGattWriter(this, executorService);
        this.centralStateProvider = centralStateProvider;

        // Runs on the Timer thread 30 s after connect(). If onConnected() has not yet set
        // isCharacteristicsRead, it disconnects and closes the GATT client and reports a
        // connection error; otherwise it does nothing.
        this.timeoutTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "Timeout while authenticating");
                if (!isCharacteristicsRead) {
                    if (bluetoothGatt != null) {
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                    }

                    notifyConnectionError();
                }
            }
        };

        this.pairReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                            BluetoothDevice.ERROR);
                    final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                            BluetoothDevice.ERROR);
                    // Only the bonding-to-bonded transition resumes the chain. Unbonding is only
                    // logged, and other transitions are ignored.
                    if (state == BluetoothDevice.BOND_BONDED &&
                            prevState == BluetoothDevice.BOND_BONDING) {
                        Log.d(LOG_TAG, "Paired...");
                        try {
                            // convertPinToBytes and setPin are looked up by reflection. Any
                            // failure there is only logged, and the read chain resumes anyway.
                            Method createBond = BluetoothDevice.class.getMethod("convertPinToBytes",
                                    String.class);
                            byte[] pin = (byte[]) createBond.invoke(BluetoothDevice.class, "000000");
                            Method setPin = BluetoothDevice.class.getMethod("setPin", byte[].class);
                            setPin.invoke(device, new Object[]{pin});
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                        }

                        // Marking paired before reading lets readCharacteristics poll the
                        // characteristic it paused on instead of pausing on it again.
                        isPaired = true;
                        readCharacteristics(bluetoothGatt);

                    } else if (state == BluetoothDevice.BOND_NONE &&
                            prevState == BluetoothDevice.BOND_BONDED) {
                        Log.d(LOG_TAG, "Unpaired...");
                    }
                }
            }
        };

        this.requestPairReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Ignores every other action, so registering this receiver for other broadcasts
                // has no effect.
                if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    Log.d(LOG_TAG, "Paring is requested...");
                    try {
                        Method createBond = BluetoothDevice.class.getMethod("convertPinToBytes",
                                String.class);
                        byte[] pin = (byte[]) createBond.invoke(BluetoothDevice.class, "000000");
                        Method setPin = BluetoothDevice.class.getMethod("setPin", byte[].class);
                        setPin.invoke(device, new Object[]{pin});
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                    }
                }
            }
        };
    }

    /**
     * Returns null when the Context has been cleared. Otherwise it asks the adapter for the device
     * at the peripheral's Bluetooth address.
     */
    private BluetoothDevice getBluetoothDeviceByPeripheral(Peripheral peripheral) {
        if (contextRef.get() == null) return null;

        final BluetoothManager bluetoothManager =
                (BluetoothManager) contextRef.get().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        return bluetoothAdapter.getRemoteDevice(peripheral.getBDAddress());
    }

    /**
     * Resets the session flags, opens a GATT client and starts the timeout. Everything after that
     * is driven by bluetoothGattCallback, so this returns before any connection exists.
     */
    public void connect() {
        if (contextRef.get() == null) {
            centralStateProvider.setCurrentState(
                    centralStateProvider.getDisconnectedState().setBLEConnection(this));
            return;
        }

        Log.d(LOG_TAG, "connect() : address : " + device.getAddress().toString());

        // Flags from an earlier session are cleared so that a reconnect detects chip type, pairing
        // and completion afresh.
        isCurrentChangingFailed = false;
        isCharacteristicsRead = false;
        isNordicChipBased = false;
        isPaired = false;

        // autoConnect false requests a direct connection attempt. The callbacks go to
        // bluetoothGattCallback, and this client becomes the one every later write uses.
        bluetoothGatt = device.connectGatt(contextRef.get(), false, bluetoothGattCallback);

        // A java.util.Timer cannot schedule again after cancel(), which disconnect(),
        // notifyConnectionError() and onConnected() all call. A fresh Timer therefore replaces it
        // before scheduling.
        if (connectTimeoutScheduler != null) {
            connectTimeoutScheduler = new Timer();
        }

        // Each connect schedules a new wrapper around timeoutTask, because the same TimerTask
        // instance cannot be scheduled twice.
        connectTimeoutScheduler.schedule(new TimerTask() {
            @Override
            public void run() {
                timeoutTask.run();
            }
        }, TIMEOUT_MILLI_SECOND);
    }

    /**
     * Moves to the disconnecting state first, then removes the bond, closes the GATT client and
     * unregisters both receivers. Each step that can throw is caught and logged so the later steps
     * still run.
     */
    public void disconnect() {
        Log.d(LOG_TAG, "disconnect() is called...");

        centralStateProvider.setCurrentState(centralStateProvider.getDisconnectingState().setBLEConnection(this));

        // Removes the bond with the peripheral via reflection.
        try {
            // removeBond is called through reflection and its result is not used; a failure is
            // only logged.
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);

            Boolean isRemoved = (Boolean) m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps disconnect() running in that case.
        try {
            contextRef.get().unregisterReceiver(pairReceiver);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        try {
            contextRef.get().unregisterReceiver(requestPairReceiver);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        // Cancelling stops a pending timeout so it cannot report an error for a session that has
        // already ended.
        connectTimeoutScheduler.cancel();
        // With the listeners cleared, no connect or access callback fires after this point,
        // including the one in notifyDisconnection().
        onConnectListener = null;
        accessListener = null;
        isCharacteristicsRead = false;
        isCurrentChangingFailed = false;
        isPaired = false;
        bluetoothGatt = null;
    }

    /**
     * True only when the system reports a GATT connection to the device and onConnected() has run.
     * A link that is still discovering services or reading characteristics gives false.
     */
    public boolean isConnected() {
        if (contextRef.get() == null) return false;

        final BluetoothManager bluetoothManager =
                (BluetoothManager) contextRef.get().getSystemService(Context.BLUETOOTH_SERVICE);
        int state = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        Log.d(LOG_TAG, "isConnected() : state : " + state + ", isCharacteristicsRead : " + isCharacteristicsRead);

        return state == BluetoothProfile.STATE_CONNECTED && isCharacteristicsRead;
    }

    /**
     * The beacon needs a password when its cached password characteristic allows writes. With
     * properties 0x0A (read 0x02 plus write 0x08), 0x0A & 0x08 is 0x08, so this returns true. A
     * missing characteristic, a missing write bit or a link that is not connected all give false.
     */
    public boolean hasAuthentication() {
        if (contextRef.get() == null) return false;

        final BluetoothManager bluetoothManager =
                (BluetoothManager) contextRef.get().getSystemService(Context.BLUETOOTH_SERVICE);
        int state = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);

        if (state == BluetoothProfile.STATE_CONNECTED) {
            BluetoothGattCharacteristic characteristic =
                    btInfoHelper.getCharacteristic(BluetoothUuid.IBEACON_SET_PASS_UUID);

            if (characteristic != null) {
                return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) ==
                        BluetoothGattCharacteristic.PROPERTY_WRITE;
            }
        }

        return false;
    }

    /**
     * Accepts a listener only after the connect chain has finished, and passes it to btInfoHelper
     * as well. Otherwise the stored listener is cleared and false is returned.
     */
    public boolean setPeripheralAccessListener(PeripheralAccessListener listener) {
        Log.d(LOG_TAG, "setPeripheralAccessListener() : listener : " + listener);

        if (isConnected()) {
            accessListener = listener;
            btInfoHelper.setOnWriteListener(listener);
            return true;
        } else {
            accessListener = null;
            return false;
        }
    }

    /**
     * Enters the authenticating state. On Nordic models it sets the password as the bonding PIN;
     * on other models it writes the password as ASCII to the password characteristic. The result
     * comes back through onCharacteristicWrite or onCharacteristicChanged, not from this call.
     */
    public void authenticate(String password) {
        Log.d(LOG_TAG, "authenticate() : accessListener : " + accessListener + ", peripheral : " + peripheral);
        centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatingState());

        // Without a finished connection the state falls back to connected and the failure is
        // reported at once.
        if (!isConnected() || bluetoothGatt == null) {
            centralStateProvider.setCurrentState(centralStateProvider.getConnectedState());
            if (accessListener != null) {
                accessListener.onAuthenticatingFailed(peripheral);
            }
            return;
        }

        // The password is stored on the peripheral before the beacon confirms it.
        peripheral.setPassword(password);
        if (DeviceInfoHelper.isNordicModel(peripheral.getModelNumber())) {
            device.setPin(password.getBytes());
        } else {
            BluetoothGattCharacteristic characteristic =
                    btInfoHelper.getCharacteristic(BluetoothUuid.IBEACON_SET_PASS_UUID);
            characteristic.setValue(Utils.stringToBytesASCII(password));
            bluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    // Enables or disables notifications on the given characteristic
    private boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (bluetoothGatt == null) return false;

        // Only a characteristic with the write property is accepted; any other returns false
        // before a GATT call is made.
        if (characteristic == null || !((characteristic.getProperties() &
                BluetoothGattCharacteristic.PROPERTY_WRITE) ==
                BluetoothGattCharacteristic.PROPERTY_WRITE)) {
            return false;
        }

        // This enables local delivery of notifications only. The beacon starts sending once the
        // CCC descriptor below has been written.
        if (!bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            Log.d(LOG_TAG, "setCharacteristicNotification failed");
            return false;
        }

        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(BluetoothUuid.CCC);
        if (clientConfig == null) {
            Log.d(LOG_TAG, "setCharacteristicNotification() : cannot find descriptor");
            return false;
        }

        if (enable) {
            Log.d(LOG_TAG, "setCharacteristicNotification() : enable notification");
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            Log.d(LOG_TAG, "setCharacteristicNotification() : disable notification");
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }

        // Returns whether the descriptor write was started. Its outcome arrives in
        // onDescriptorWrite, which either finishes the connect chain or sends a pending password.
        return bluetoothGatt.writeDescriptor(clientConfig);
    }

    /**
     * Stores the UUID for the second half, then writes the first half. Nordic beacons finish after
     * that write; on other beacons the write callback goes on to writeSecondProximityUuid.
     */
    public void writeProximityUUID(String proximityUuid) {
        Log.d(LOG_TAG, "writeProximityUUID() : proximityUuid : " + proximityUuid);

        this.proximityUuid = proximityUuid;

        writeFirstProximityUuid(proximityUuid);
    }

    private void writeFirstProximityUuid(String proximityUuid) {
        Log.d(LOG_TAG, "writeFirstProximityUuid() : proximityUuid : " + proximityUuid);

        // If the connection, the characteristic or the GATT client is missing, the state returns
        // to authenticated and event code 2 is reported, the code this class uses for proximity
        // UUID changes.
        if (!isConnected() || !btInfoHelper.hasCharacteristic(BluetoothUuid.IBEACON_SET_UUID1_UUID)
                || bluetoothGatt == null) {
            Log.d(LOG_TAG, "writeFirstProximityUuid() : Not connected to beacon. Discarding changing proximity UUID.");

            centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
            accessListener.onChangingFailed(peripheral,
                    PeripheralChangeEvent.createEvent(2));
            return;
        }

        // Dashes are removed and letters lowercased before Utils.fromString turns the hex text
        // into bytes. The clone gives the characteristic its own array.
        byte[] uuidBytes = Utils.fromString(
                proximityUuid.replaceAll("-", "").toLowerCase()).clone();
        BluetoothGattCharacteristic characteristic = btInfoHelper.getCharacteristic(
                BluetoothUuid.IBEACON_SET_UUID1_UUID);
        characteristic.setValue(uuidBytes);
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Second half of a non-Nordic proximity UUID write, normally started from
     * onCharacteristicWrite. Its success is what reports the whole change as complete.
     */
    public void writeSecondProximityUuid(String proximityUuid) {
        Log.d(LOG_TAG, "writeSecondProximityUuid() : proximityUuid : " + proximityUuid);

        if (!isConnected() || !btInfoHelper.hasCharacteristic(BluetoothUuid.IBEACON_SET_UUID2_UUID)
                || bluetoothGatt == null) {
            Log.d(LOG_TAG, "writeSecondProximityUuid() : Not connected to beacon. Discarding changing proximity UUID.");

            centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
            accessListener.onChangingFailed(peripheral,
                    PeripheralChangeEvent.createEvent(2));
            return;
        }

        byte[] uuidBytes = Utils.fromString(
                proximityUuid.replaceAll("-", "").toLowerCase()).clone();
        BluetoothGattCharacteristic characteristic = btInfoHelper.getCharacteristic(
                BluetoothUuid.IBEACON_SET_UUID2_UUID);
        characteristic.setValue(uuidBytes);
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Writes the interval as one unsigned byte at offset 0. On success, onCharacteristicWrite
     * refreshes the stored interval from btInfoHelper and reports event code 5.
     */
    public void writeAdvertisementInterval(int advInterval) {
        if (!isConnected() || !btInfoHelper.hasCharacteristic(BluetoothUuid.IBEACON_SET_ADVINT_UUID)
                || bluetoothGatt == null) {
            Log.d(LOG_TAG, "Not connected to beacon. ");

            centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
            accessListener.onChangingFailed(peripheral,
                    PeripheralChangeEvent.createEvent(5));
            return;
        }
        BluetoothGattCharacteristic characteristic = btInfoHelper
                .getCharacteristic(BluetoothUuid.IBEACON_SET_ADVINT_UUID);
        characteristic.setValue(advInterval, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Writes the transmit power index as one unsigned byte. On success, the stored index is
     * refreshed from btInfoHelper and event code 1 is reported.
     */
    public void writeTxPower(int txPowerIndex) {
        if (!isConnected() || !btInfoHelper.hasCharacteristic(BluetoothUuid.IBEACON_SET_TXPOWER_UUID)
                || bluetoothGatt == null) {
            Log.d(LOG_TAG, "Not connected to beacon.");

            centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
            accessListener.onChangingFailed(peripheral,
                    PeripheralChangeEvent.createEvent(1));
            return;
        }

        BluetoothGattCharacteristic characteristic = btInfoHelper
                .getCharacteristic(BluetoothUuid.IBEACON_SET_TXPOWER_UUID);
        characteristic.setValue(txPowerIndex, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Normalises the major to an unsigned 16-bit value and sends the bytes from
     * Utils.intToByteArray. onCharacteristicWrite rebuilds the stored major as value[0] * 256 +
     * value[1], so the bytes 0x01, 0x2C give 300. Event code 3.
     */
    public void writeMajor(int major) {
        Log.d(LOG_TAG, "writeMajor() : major : " + major);

        if (!isConnected() || bluetoothGatt == null) {
            Log.d(LOG_TAG, "Not connected to beacon. Discarding changing major.");

            centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
            accessListener.onChangingFailed(peripheral,
                    PeripheralChangeEvent.createEvent(3));
            return;
        }

        // Valid range is 0~65535
        major = Utils.normalize16BitUnsignedInt(major);

        BluetoothGattCharacteristic characteristic = btInfoHelper.getCharacteristic(BluetoothUuid.IBEACON_SET_MAJOR_UUID);
        byte[] bytes = Utils.intToByteArray(major);
        Log.d(LOG_TAG, "writeMajor() : " + bytes[0] + bytes[1]);
        characteristic.setValue(bytes);
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Same path as writeMajor, with the minor characteristic and event code 4.
     */
    public void writeMinor(int minor) {
        Log.d(LOG_TAG, "writeMinor() : minor : " + minor);

        if (!isConnected() || bluetoothGatt == null) {
            Log.d(LOG_TAG, "Not connected to beacon. Discarding changing minor.");

            centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
            accessListener.onChangingFailed(peripheral,
                    PeripheralChangeEvent.createEvent(4));
            return;
        }

        // Valid range is 0~65535
        minor = Utils.normalize16BitUnsignedInt(minor);

        BluetoothGattCharacteristic characteristic = btInfoHelper.getCharacteristic(
                BluetoothUuid.IBEACON_SET_MINOR_UUID);
        characteristic.setValue(Utils.intToByteArray(minor));
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * The new password is kept in newPassword and copied to the peripheral only when the beacon
     * confirms it. Nordic beacons get a direct write. Other beacons first have notifications
     * enabled on the password characteristic; onDescriptorWrite then writes passwordByteArray, and
     * the beacon's verdict arrives as a notification.
     */
    public void writePassword(String password) {
        Log.d(LOG_TAG, "writePassword() is called...");

        if (!isConnected()) {
            centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
            accessListener.onPasswordChangingFailed(peripheral);
            accessListener.onChangingFailed(peripheral,
                    PeripheralChangeEvent.createEvent(6));
            return;
        }

        passwordByteArray = Utils.stringToBytesASCII(password);
        newPassword = password;
        BluetoothGattCharacteristic characteristic =
                btInfoHelper.getCharacteristic(BluetoothUuid.IBEACON_SET_PASS_UUID);

        if (isNordicChipBased) {
            characteristic.setValue(passwordByteArray);
            if (bluetoothGatt != null) {
                bluetoothGatt.writeCharacteristic(characteristic);
            }
            // Clearing here keeps a later descriptor write from being taken for a pending password
            // change.
            passwordByteArray = null;
        } else {
            // If notifications cannot be enabled, the failure is reported at once under both the
            // password and the general change callbacks.
            if (!setCharacteristicNotification(characteristic, true)) {
                centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
                accessListener.onPasswordChangingFailed(peripheral);
                accessListener.onChangingFailed(peripheral,
                        PeripheralChangeEvent.createEvent(6));
            }
        }
    }

    /**
     * Nordic beacons only. Sends two bytes, hour then minute, so 14:05 goes out as {14, 5}. Event
     * code 7.
     */
    public void writeCurrentTime(Time time) {
        Log.d(LOG_TAG, "writeCurrentTime() is called...");

        if (!isConnected() || !isNordicChipBased) {
            centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
            accessListener.onChangingFailed(peripheral,
                    PeripheralChangeEvent.createEvent(7));
            return;
        }

        byte[] data = new byte[2];
        data[0] = (byte) time.getHour();
        data[1] = (byte) time.getMinute();

        BluetoothGattCharacteristic characteristic =
                btInfoHelper.getCharacteristic(BluetoothUuid.IBEACON_SET_CURRENT_TIME);
        characteristic.setValue(data);
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * A failure before sending is reported with read event code 100. onCharacteristicRead handles
     * the result only while the state provider is in the changing-single-property state; this
     * method does not set that state.
     */
    public void readCurrentTime() {
        Log.d(LOG_TAG, "readCurrentTime() is called...");

        if (!isConnected() || !isNordicChipBased) {
            accessListener.onReadingFailed(peripheral,
                    PeripheralEvent.createEvent(100));
            return;
        }

        bluetoothGatt.readCharacteristic(btInfoHelper.getCharacteristic(BluetoothUuid.IBEACON_SET_CURRENT_TIME));
    }

    /**
     * Same path as readCurrentTime, for the measured power characteristic, with read event code
     * 101.
     */
    public void readMeasuredPower() {
        Log.d(LOG_TAG, "readMeasuredPower() is called...");

        if (!isConnected() || !isNordicChipBased) {
            accessListener.onReadingFailed(peripheral,
                    PeripheralEvent.createEvent(101));
            return;
        }

        bluetoothGatt.readCharacteristic(btInfoHelper.getCharacteristic(BluetoothUuid.IBEACON_SET_MPOWER_UUID));
    }

    /**
     * Nordic beacons only. Sends five bytes: the enabled flag, start hour, start minute, end hour
     * and end minute. Enabled from 22:30 to 06:00 goes out as {1, 22, 30, 6, 0}. Event code 8.
     */
    public void writeSleepTime(SleepTime time) {
        Log.d(LOG_TAG, "writeSleepTime() is called...");

        if (!isConnected() || !isNordicChipBased) {
            centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
            accessListener.onChangingFailed(peripheral,
                    PeripheralChangeEvent.createEvent(8));
            return;
        }

        byte[] data = new byte[5];
        data[0] = (byte) (time.isEnabled() ? 1 : 0);
        data[1] = (byte) time.getStartTimeHour();
        data[2] = (byte) time.getStartTimeMinute();
        data[3] = (byte) time.getEndTimeHour();
        data[4] = (byte) time.getEndTimeMinute();

        BluetoothGattCharacteristic characteristic =
                btInfoHelper.getCharacteristic(BluetoothUuid.IBEACON_SET_SLEEP_TIME);
        characteristic.setValue(data);
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Returns the next chunk of overSizeData, at most 20 bytes, and moves overSizeDataIndex past
     * it. For a 45-byte name the calls give 20 bytes (index 0 to 20), 20 bytes (20 to 40) and then
     * 5 bytes (40 to 45). After that the index equals the length and onCharacteristicWrite
     * finishes the change. Returns null when no oversized data is pending.
     */
    private byte[] getDataToBeSent() {
        Log.d(LOG_TAG, "getDataToBeSent()");

        if (overSizeData == null) return null;

        int nextIndex = overSizeDataIndex + BLE_MAX_PAYLOAD_SIZE;
        byte[] data;

        // When the chunk would reach or pass the end, the array is sized to the bytes that remain;
        // at index 40 of 45 it holds 5.
        if (nextIndex < overSizeData.length) {
            data = new byte[BLE_MAX_PAYLOAD_SIZE];
        } else {
            data = new byte[overSizeData.length - overSizeDataIndex];
        }

        int dataIndex = 0;
        // Copies from overSizeDataIndex, which advances in step with i, and stops at nextIndex or
        // at the end of the data.
        for (int i = overSizeDataIndex; i < overSizeData.length; i++) {
            if (i >= nextIndex) break;
            data[dataIndex++] = overSizeData[overSizeDataIndex];
            overSizeDataIndex++;
        }
        Log.d(LOG_TAG, "getDataToBeSent() : overSizeDataIndex : " + overSizeDataIndex);
        Log.d(LOG_TAG, "getDataToBeSent() : data[] : " + new String(data));
        return data;
    }

    public void writeBdName(String bdName) {
        // Lengths are counted in bytes of the platform default charset, so a multi-byte character
        // counts as more than one.
        Log.d(LOG_TAG, "writeBdName() : length : " + bdName.getBytes().length);

        if (!isConnected() || !isNordicChipBased) {
            centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
            accessListener.onChangingFailed(peripheral,
                    PeripheralChangeEvent.createEvent(9));
            return;
        }

        BluetoothGattCharacteristic characteristic =
                btInfoHelper.getCharacteristic(BluetoothUuid.GAP_DEVICE_NAME_UUID);

        // A name longer than 20 bytes is split: the first chunk is sent here, and
        // onCharacteristicWrite sends each further chunk after the previous write succeeds. A name
        // of exactly 20 bytes goes out in one write. Event code 9.
        if (bdName.getBytes().length > BLE_MAX_PAYLOAD_SIZE) {
            /*
             * If the string is longer than what BLE supports, data should be sent sequentially.
             */
            overSizeData = bdName.getBytes();
            overSizeDataIndex = 0;
            characteristic.setValue(getDataToBeSent());

        } else {
            characteristic.setValue(bdName.getBytes());
        }

        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Accepted for a single model number, compared ignoring case. The mode is sent as one byte,
     * and event code 10 is reported.
     */
    public void writeLEDMode(int ledMode) {
        Log.d(LOG_TAG, "writeLEDMode() : mode : " + ledMode);

        if (!isConnected() || !peripheral.getModelNumber().equalsIgnoreCase("LB2050")) {
            centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
            accessListener.onChangingFailed(peripheral,
                    PeripheralChangeEvent.createEvent(10));
            return;
        }

        BluetoothGattCharacteristic characteristic =
                btInfoHelper.getCharacteristic(BluetoothUuid.IBEACON_SET_LED_MODE);
        byte[] value = new byte[]{(byte) ledMode};
        characteristic.setValue(value);
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Does not bond by itself. It marks the session as paired and continues the read chain, which
     * then polls the characteristic it stopped on.
     */
    private void pairDevice() {
        isPaired = true;
        readCharacteristics(bluetoothGatt);
    }

    /**
     * Also runs from timeoutTask on the Timer thread. onError fires only while a connect listener
     * is set, so nothing is reported after disconnect().
     */
    public void notifyConnectionError() {
        centralStateProvider.setCurrentState(centralStateProvider.getDisconnectedState());
        connectTimeoutScheduler.cancel();
        if (onConnectListener != null) {
            onConnectListener.onError(peripheral);
        }
    }

    // A refused or unsent password change: a single change reports it, a multiple change marks
    // the step failed and lets the sequence go on.
    private void notifyPasswordChangingFailed() {
        if (centralStateProvider.getCurrentState() ==
                centralStateProvider.getChangingSinglePropertyState()) {
            centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
            accessListener.onPasswordChangingFailed(peripheral);
            accessListener.onChangingFailed(peripheral,
                    PeripheralChangeEvent.createEvent(6));
        } else if (centralStateProvider.getCurrentState() ==
                centralStateProvider.getChangingMultiplePropertyState()) {
            // The flag is set before the release so that the thread waiting on the semaphore sees
            // the failure through changeFailed().
            isCurrentChangingFailed = true;
            multipleChangeSemaphore.release();
        }
    }

    /**
     * Called when the link drops and before disconnect() on a failed authentication. The listener
     * is told only while it is still set.
     */
    public void notifyDisconnection() {
        centralStateProvider.setCurrentState(centralStateProvider.getDisconnectedState());
        if (onConnectListener != null) {
            onConnectListener.onDisconnected(peripheral);
        }
    }

    /**
     * Rebuilds the read queue with the device-information helper's characteristics ahead of
     * btInfoHelper's. Clearing first drops anything left from an earlier session.
     */
    private void cacheDiscoveredServices(List<BluetoothGattService> services) {
        Log.d(LOG_TAG, "cacheDiscoveredServices() : services : " + services);
        btInfoHelper.cacheBluetoothCharacteristic(services);
        deviceInfoService.cacheBTGattCharacteristic(services);

        btGattCharacteristicList.clear();
        btGattCharacteristicList.addAll(deviceInfoService.getAvailableCharacteristics());
        btGattCharacteristicList.addAll(btInfoHelper.getAvailableCharacteristics());
    }

    /**
     * Sequentially read characteristics
     */
    private void readCharacteristics(BluetoothGatt gatt) {
        Log.d(LOG_TAG, "readCharacteristics() is called...");
        if (!btGattCharacteristicList.isEmpty()) {
            UUID uuid = btGattCharacteristicList.peek().getUuid();
            Log.d(LOG_TAG, "readCharacteristics() : " + uuid);
            // On Lollipop and later, a Nordic beacon that is not yet paired pauses when the head's
            // UUID matches the iBeacon service or minor UUID. pairDevice() then sets isPaired and
            // calls back here, so the same head element is polled next.
            if (isNordicChipBased &&
                    !isPaired && (uuid.equals(BluetoothUuid.IBEACON_SERVICE_UUID) ||
                    uuid.equals(BluetoothUuid.IBEACON_SET_MINOR_UUID))
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pairDevice();
            } else {
                // poll() removes the head, and its read callback calls this method again, so one
                // read is in flight at a time.
                gatt.readCharacteristic(btGattCharacteristicList.poll());
            }
        } else if (bluetoothGatt != null) {
            // With the queue empty, Nordic beacons finish at once. Non-Nordic beacons that need a
            // password first enable notifications, and onDescriptorWrite then finishes. Any other
            // beacon finishes at once.
            if (isNordicChipBased) {
                onConnected();
            } else if (hasAuthentication()) {
                // enable notification on the password characteristic.
                setCharacteristicNotification(
                        btInfoHelper.getCharacteristic(BluetoothUuid.IBEACON_SET_PASS_UUID), true);
            } else {
                onConnected();
            }
        }
    }

    /**
     * onConnected() called in three cases, 1. beacon doesn't have authentication. 2. beacon
     * was authenticated. 3. beacon is Nordic chip based So, it is better to check that some
     * methods are called when onConnected() is called which can have three cases mentioned
     * above.
     */
    private void onConnected() {
        Log.d(LOG_TAG, "onConnected() is called...");
        // Stops the timeout and sets the flag that isConnected() waits for. From here on the
        // setting methods accept calls.
        connectTimeoutScheduler.cancel();
        isCharacteristicsRead = true;

        // Nordic beacons go straight to authenticated and report no need for authentication. Other
        // beacons end connected or authenticated depending on hasAuthentication(), and the
        // listener is told which.
        if (isNordicChipBased) {
            centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
            peripheral.setCharacteristics(new Peripheral.Characteristics(btInfoHelper, deviceInfoService,
                    isNordicChipBased, peripheral.getModelNumber()));
            onConnectListener.onConnected(peripheral, false);
        } else {
            boolean needAuthentication = hasAuthentication();

            if (needAuthentication) {
                centralStateProvider.setCurrentState(centralStateProvider.getConnectedState());
            } else {
                centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
            }

            peripheral.setCharacteristics(new Peripheral.Characteristics(btInfoHelper, deviceInfoService,
                    false, null));
            peripheral.setNeedAuthentication(needAuthentication);
            onConnectListener.onConnected(peripheral, needAuthentication);
        }
    }

    /**
     * Most of state changes will be done in this callback method.
     * Not on method that invokes any type of commands.
     */
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(LOG_TAG, "onConnectionStateChange() : status : " + status + ", state : " + newState);

            // A non-success status passes the failure to the current state through
            // invokeFailCallback, whatever newState says.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.d(LOG_TAG, "onConnectionStateChange() : connected...");
                    // The discovery result arrives in onServicesDiscovered, which starts the read
                    // chain.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.d(LOG_TAG, "onConnectionStateChange() : disconnected...");
                    notifyDisconnection();
                }
            } else {
                centralStateProvider.getCurrentState().invokeFailCallback();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(LOG_TAG, "onServicesDiscovered() : status : " + status);

            // On failure the client is disconnected and closed and a connection error is reported,
            // which also cancels the pending timeout.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                cacheDiscoveredServices(gatt.getServices());
                readCharacteristics(gatt);
            } else {
                Log.d(LOG_TAG, "onServicesDiscovered() : status: " + status);
                gatt.disconnect();
                gatt.close();
                notifyConnectionError();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(LOG_TAG, "onCharacteristicRead() : status : " + status);

            // In the changing-single-property state, a read is the answer to readMeasuredPower or
            // readCurrentTime. In any other state it belongs to the connect-time read chain.
            if (centralStateProvider.getCurrentState() ==
                    centralStateProvider.getChangingSinglePropertyState()) {
                if (accessListener == null) return;

                // Nordic related.
                centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (characteristic.getUuid().equals(BluetoothUuid.IBEACON_SET_MPOWER_UUID)) {
                        if (peripheral.getCharacteristics() != null) {
                            // The first byte of the value is stored as the measured power.
                            peripheral.setMeasuredPower(characteristic.getValue()[0]);
                        }
                        accessListener.onReadingCompleted(peripheral, PeripheralEvent.createEvent(101));
                    } else if (characteristic.getUuid().equals(BluetoothUuid.IBEACON_SET_CURRENT_TIME)) {
                        if (peripheral.getCharacteristics() != null) {
                            peripheral.getCharacteristics().setCurrentTime(btInfoHelper.getCurrentTime(isNordicChipBased));
                        }

                        accessListener.onReadingCompleted(peripheral, PeripheralEvent.createEvent(100));
                    }
                } else {
                    if (characteristic.getUuid().equals(BluetoothUuid.IBEACON_SET_MPOWER_UUID)) {
                        accessListener.onReadingFailed(peripheral,
                                PeripheralEvent.createEvent(101));
                    } else if (characteristic.getUuid().equals(BluetoothUuid.IBEACON_SET_CURRENT_TIME)) {
                        accessListener.onReadingFailed(peripheral,
                                PeripheralEvent.createEvent(100));
                    }
                }
            } else {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (characteristic.getUuid().equals(BluetoothUuid.DEVINFO_MODEL_NUMBER_UUID)) {
                        String modelNumber = new String(characteristic.getValue());
                        peripheral.setModelNumber(modelNumber);

                        // Marking the beacon as Nordic here changes how the rest of the queue is
                        // read and how onConnected() ends the chain.
                        if (DeviceInfoHelper.isNordicModel(modelNumber)) {
                            Log.d(LOG_TAG, "onCharacteristicRead() : Nordic chip based beacon is found!!!!");
                            isNordicChipBased = true;

                            // Below Lollipop, a Nordic beacon also starts a classic discovery scan
                            // on the adapter.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                final BluetoothManager bluetoothManager =
                                        (BluetoothManager) contextRef.get().getSystemService(Context.BLUETOOTH_SERVICE);
                                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                                bluetoothAdapter.startDiscovery();
                            }
                        }
                    } else if (characteristic.getUuid().equals(BluetoothUuid.DEVINFO_MANUFACTURER_NAME_UUID)) {
                        peripheral.setManufacturerName(new String(characteristic.getValue()));
                    }

                    // Each successful read continues the chain from the queue, whichever
                    // characteristic it was.
                    readCharacteristics(gatt);
                } else {
                    Log.d(LOG_TAG, "Failed to read characteristic");
                    // A single failed read ends the connect attempt: the queue is emptied so no
                    // further reads start, the client is closed and the error is reported.
                    btGattCharacteristicList.clear();
                    gatt.disconnect();
                    gatt.close();
                    notifyConnectionError();
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();
            Log.d(LOG_TAG, "onCharacteristicWrite() : status : " + status +
                    ", uuid : " + uuid + ", accessListener : " + accessListener);

            // Write outcomes reach the app only through the access listener. With none set the
            // outcome is dropped, and so is the chaining of proximity UUID halves and name chunks.
            if (accessListener == null) return;
            PeripheralChangeEvent pce = null;

            // Each branch updates the peripheral from the written value or from btInfoHelper and
            // picks the event code. The shared tail below then reports it according to the current
            // state.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (uuid.equals(BluetoothUuid.IBEACON_SET_MAJOR_UUID.toString())) {
                    pce = PeripheralChangeEvent.createEvent(3);
                    peripheral.setMajor(Utils.unsignedByteToInt(characteristic.getValue()[0]) * 256 +
                            Utils.unsignedByteToInt(characteristic.getValue()[1]));
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_MINOR_UUID.toString())) {
                    pce = PeripheralChangeEvent.createEvent(4);
                    peripheral.setMinor(Utils.unsignedByteToInt(characteristic.getValue()[0]) * 256 +
                            Utils.unsignedByteToInt(characteristic.getValue()[1]));
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_TXPOWER_UUID.toString())) {
                    pce = PeripheralChangeEvent.createEvent(1);
                    if (peripheral.getCharacteristics() != null) {
                        peripheral.getCharacteristics().setTxPowerIndex(
                                btInfoHelper.getTxPower(isNordicChipBased));
                    }
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_ADVINT_UUID.toString())) {
                    pce = PeripheralChangeEvent.createEvent(5);
                    if (peripheral.getCharacteristics() != null) {
                        peripheral.getCharacteristics().setAdvertisementIntervalTime(
                                Float.valueOf(btInfoHelper.getAdvertisingIntervalInHz(isNordicChipBased)));
                    }
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_UUID1_UUID.toString())) {
                    // Non-Nordic beacons hold the proximity UUID in two characteristics. Success
                    // on the first sends the second and reports nothing yet; the report comes from
                    // the second write.
                    if (!isNordicChipBased) {
                        writeSecondProximityUuid(proximityUuid);
                        return;
                    }

                    pce = PeripheralChangeEvent.createEvent(2);
                    String str = Utils.toString(characteristic.getValue());
                    peripheral.setProximityUUID(Utils.normalizeProximityUUID(str));
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_UUID2_UUID.toString())) {
                    pce = PeripheralChangeEvent.createEvent(2);
                    String str = Utils.toString(characteristic.getValue());
                    peripheral.setProximityUUID(Utils.normalizeProximityUUID(str));
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_PASS_UUID.toString())) {
                    // Password writes are settled here. In the authenticating state, success means
                    // authenticated. In a change, newPassword becomes the peripheral's password. A
                    // notification-based verdict may follow through onCharacteristicChanged.
                    if (centralStateProvider.getCurrentState() ==
                            centralStateProvider.getAuthenticatingState()) {
                        centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
                        accessListener.onAuthenticatingCompleted(peripheral);
                    } else if (centralStateProvider.getCurrentState() ==
                            centralStateProvider.getChangingSinglePropertyState()) {
                        peripheral.setPassword(newPassword);
                        centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
                        accessListener.onPasswordChangingCompleted(peripheral);
                        accessListener.onChangingCompleted(peripheral, PeripheralChangeEvent.createEvent(6));
                    } else if (centralStateProvider.getCurrentState() ==
                            centralStateProvider.getChangingMultiplePropertyState()) {
                        peripheral.setPassword(newPassword);
                        isCurrentChangingFailed = false;
                        multipleChangeSemaphore.release();
                    }
                    return;
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_CURRENT_TIME.toString())) {
                    pce = PeripheralChangeEvent.createEvent(7);
                    if (peripheral.getCharacteristics() != null) {
                        peripheral.getCharacteristics().setCurrentTime(
                                btInfoHelper.getCurrentTime(isNordicChipBased));
                    }
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_SLEEP_TIME.toString())) {
                    pce = PeripheralChangeEvent.createEvent(8);
                    if (peripheral.getCharacteristics() != null) {
                        peripheral.getCharacteristics().setSleepTime(
                                btInfoHelper.getSleepTime(isNordicChipBased));
                    }
                } else if (uuid.equals(BluetoothUuid.GAP_DEVICE_NAME_UUID.toString())) {
                    if (overSizeData != null) {
                        // Send the next chunk of the oversized name.
                        if (overSizeDataIndex < overSizeData.length) {
                            try {
                                // Waits 200 ms on the callback thread before the next chunk is
                                // written.
                                Thread.sleep(200);
                            } catch (Exception e) {
                                Log.e(LOG_TAG, e.getMessage());
                            }
                            characteristic.setValue(getDataToBeSent());
                            bluetoothGatt.writeCharacteristic(characteristic);
                            return;
                        } else {
                            // With every chunk sent, the full byte array becomes the stored name
                            // and the pending data is cleared.
                            peripheral.setBdName(new String(overSizeData));
                            overSizeData = null;
                            overSizeDataIndex = 0;
                            pce = PeripheralChangeEvent.createEvent(9);
                        }
                    } else {
                        pce = PeripheralChangeEvent.createEvent(9);
                        peripheral.setBdName(new String(characteristic.getValue()));
                    }
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_LED_MODE.toString())) {
                    pce = PeripheralChangeEvent.createEvent(10);
                    if (peripheral.getCharacteristics() != null) {
                        peripheral.getCharacteristics().setLedMode(characteristic.getValue()[0]);
                    }
                } else {
                    // Writes to characteristics not listed here report nothing.
                    return;
                }

                // Single change: return to authenticated and report completion. Multiple change:
                // record success and release the semaphore. In any other state nothing is
                // reported.
                if (centralStateProvider.getCurrentState() ==
                        centralStateProvider.getChangingSinglePropertyState()) {
                    centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
                    accessListener.onChangingCompleted(peripheral, pce);
                } else if (centralStateProvider.getCurrentState() ==
                        centralStateProvider.getChangingMultiplePropertyState()) {
                    isCurrentChangingFailed = false;
                    multipleChangeSemaphore.release();
                }
            } else {
                if (uuid.equals(BluetoothUuid.IBEACON_SET_MAJOR_UUID.toString())) {
                    pce = PeripheralChangeEvent.createEvent(3);
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_MINOR_UUID.toString())) {
                    pce = PeripheralChangeEvent.createEvent(4);
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_TXPOWER_UUID.toString())) {
                    pce = PeripheralChangeEvent.createEvent(1);
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_ADVINT_UUID.toString())) {
                    pce = PeripheralChangeEvent.createEvent(5);
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_UUID1_UUID.toString())) {
                    pce = PeripheralChangeEvent.createEvent(2);
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_UUID2_UUID.toString())) {
                    pce = PeripheralChangeEvent.createEvent(2);
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_PASS_UUID.toString())) {
                    // A rejected password write during authentication ends the session; during a
                    // change it is reported like any other failure.
                    if (centralStateProvider.getCurrentState() ==
                            centralStateProvider.getAuthenticatingState()) {
                        accessListener.onAuthenticatingFailed(peripheral);
                        // notifyDisconnection() runs before disconnect() because disconnect()
                        // clears onConnectListener; in the other order the onDisconnected report
                        // would be lost.
                        notifyDisconnection();
                        disconnect();
                    } else if (centralStateProvider.getCurrentState() ==
                            centralStateProvider.getChangingSinglePropertyState()) {
                        centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
                        accessListener.onPasswordChangingFailed(peripheral);
                        accessListener.onChangingFailed(peripheral, PeripheralChangeEvent.createEvent(6));
                    } else if (centralStateProvider.getCurrentState() ==
                            centralStateProvider.getChangingMultiplePropertyState()) {
                        isCurrentChangingFailed = true;
                        multipleChangeSemaphore.release();
                    }
                    return;
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_CURRENT_TIME.toString())) {
                    pce = PeripheralChangeEvent.createEvent(7);
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_SLEEP_TIME.toString())) {
                    pce = PeripheralChangeEvent.createEvent(8);
                } else if (uuid.equals(BluetoothUuid.GAP_DEVICE_NAME_UUID.toString())) {
                    // A failed chunk abandons the oversized name, so the next writeBdName starts
                    // from a clean state.
                    overSizeData = null;
                    overSizeDataIndex = 0;
                    pce = PeripheralChangeEvent.createEvent(9);
                } else if (uuid.equals(BluetoothUuid.IBEACON_SET_LED_MODE.toString())) {
                    pce = PeripheralChangeEvent.createEvent(10);
                } else {
                    return;
                }

                // Single change: return to authenticated and report the failure. Multiple change:
                // record the failure and release the semaphore so the sequence can go on.
                if (centralStateProvider.getCurrentState() ==
                        centralStateProvider.getChangingSinglePropertyState()) {
                    centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
                    accessListener.onChangingFailed(peripheral, pce);
                } else if (centralStateProvider.getCurrentState() ==
                        centralStateProvider.getChangingMultiplePropertyState()) {
                    isCurrentChangingFailed = true;
                    multipleChangeSemaphore.release();
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // This is usually authenticating part.
            Log.d(LOG_TAG, "onCharacteristicChanged() : uuid : " + characteristic.getService().getUuid().toString());

            // Only notifications from the password characteristic are handled. The first byte
            // selects the case: 0x01 authenticated, 0x02 authentication refused (back to
            // connected), 0x03 password change accepted, 0x04 refused. Any other value is ignored.
            if (BluetoothUuid.IBEACON_SET_PASS_UUID.toString().equals(characteristic.getUuid().toString())) {
                final byte[] data = characteristic.getValue();
                Log.d(LOG_TAG, "onCharacteristicChanged() : uuid : " +
                        characteristic.getService().getUuid().toString() + ", data[0] : " + data[0]);

                if (data[0] == 0x01) {
                    centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
                    accessListener.onAuthenticatingCompleted(peripheral);
                } else if (data[0] == 0x02) {
                    centralStateProvider.setCurrentState(centralStateProvider.getConnectedState());
                    accessListener.onAuthenticatingFailed(peripheral);
                } else if (data[0] == 0x03) {
                    // An accepted change is applied only in a changing state; in any other state
                    // the notification is ignored.
                    if (centralStateProvider.getCurrentState() ==
                            centralStateProvider.getChangingSinglePropertyState()) {
                        peripheral.setPassword(newPassword);
                        centralStateProvider.setCurrentState(centralStateProvider.getAuthenticatedState());
                        accessListener.onPasswordChangingCompleted(peripheral);
                        accessListener.onChangingCompleted(peripheral,
                                PeripheralChangeEvent.createEvent(6));
                    } else if (centralStateProvider.getCurrentState() ==
                            centralStateProvider.getChangingMultiplePropertyState()) {
                        peripheral.setPassword(newPassword);
                        isCurrentChangingFailed = false;
                        multipleChangeSemaphore.release();
                    }
                } else if (data[0] == 0x04) {
                    notifyPasswordChangingFailed();
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d(LOG_TAG, "onDescriptorWrite() : status:" + status + ", uuid : " + descriptor.getUuid().toString());

            // A failed descriptor write during writePassword reports a failed password change.
            // During connect, the 30 s timeout then reports the error.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (descriptor.getUuid().toString().equals(BluetoothUuid.CCC.toString())) {
                    Log.d(LOG_TAG, "onDescriptorWrite() : descriptor is CCC ");

                    // A null password buffer means this descriptor write came from the end of the
                    // connect chain; a non-null buffer means writePassword() is waiting to send.
                    if (passwordByteArray == null) {
                        // after reading all characteristics, this will be called.
                        onConnected();
                    } else if (passwordByteArray != null) {
                        BluetoothGattCharacteristic characteristic =
                                btInfoHelper.getCharacteristic(BluetoothUuid.IBEACON_SET_PASS_UUID);
                        characteristic.setValue(passwordByteArray);
                        if (bluetoothGatt != null) {
                            bluetoothGatt.writeCharacteristic(characteristic);
                        }
                        passwordByteArray = null;
                    }
                } else {
                    Log.d(LOG_TAG, "onDescriptorWrite() : descriptor isn't CCC ");
                }
            } else if (passwordByteArray != null) {
                passwordByteArray = null;
                notifyPasswordChangingFailed();
            }
        }
    };

    /**
     * Returns the writer created in the constructor, which was given this connection and the
     * executor service.
     */
    public BluetoothGattWriter getWriter() {
        return writer;
    }

    public Peripheral getCurrentPeripheral() {
        return peripheral;
    }

    @Override
    public CentralStateProvider getCentralStateProvider() {
        return centralStateProvider;
    }

    /**
     * Returns whatever setBinarySemaphore last stored, or null if it was never called.
     */
    @Override
    public Semaphore getBinarySemaphore() {
        return multipleChangeSemaphore;
    }

    @Override
    public void setBinarySemaphore(Semaphore semaphore) {
        this.multipleChangeSemaphore = semaphore;
    }

    @Override
    public Peripheral getPeripheral() {
        return getCurrentPeripheral();
    }

    /**
     * Reports the result of the step that last released the semaphore; it stays true until the
     * next success or resetChangeFailFlag().
     */
    @Override
    public boolean changeFailed() {
        Log.d(LOG_TAG, "changeFailed() : isCurrentChangingFailed : " + isCurrentChangingFailed);
        return isCurrentChangingFailed;
    }

    /**
     * Clears the failure flag before the next step of a multiple change, so that a failure from an
     * earlier step is not read again.
     */
    @Override
    public void resetChangeFailFlag() {
        Log.d(LOG_TAG, "resetChangeFailFlag() is called...");
        isCurrentChangingFailed = false;
    }
}
