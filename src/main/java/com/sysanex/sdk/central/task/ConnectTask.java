/*
 * Builds a new BLEConnection on whatever thread runs call() and starts it on the Android main
 * thread. Each constructor argument is held weakly, so any may be null by the time call() runs,
 * and is passed to the new connection as it is. If an existing connection was given, its
 * disconnect is posted to the main thread before the new connection's connect. The optional
 * OnConnectListener receives the new connection before connect is posted.
 */
package com.sysanex.sdk.central.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sysanex.sdk.central.CentralStateProvider;
import com.sysanex.sdk.connection.BLEConnection;
import com.sysanex.sdk.peripheral.Peripheral;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

public class ConnectTask implements Callable<BLEConnection> {

  private WeakReference<BLEConnection> bleConnectionRef;
  private WeakReference<Context> contextRef;
  private WeakReference<Peripheral> peripheralRef;
  private WeakReference<com.sysanex.sdk.peripheral.OnConnectListener> listenerRef;
  private WeakReference<ScheduledExecutorService> executorService;
  private WeakReference<CentralStateProvider> providerRef;
  /**
   * Held strongly, unlike the constructor arguments; it must be set through setOnConnectListener
   * before call() runs to be notified.
   */
  private OnConnectListener onConnectListener;

  public ConnectTask(BLEConnection mBleConnection, Context context, Peripheral peripheral,
                     com.sysanex.sdk.peripheral.OnConnectListener listener,
                     ScheduledExecutorService executorService, CentralStateProvider provider) {
    bleConnectionRef = new WeakReference<>(mBleConnection);
    contextRef = new WeakReference<>(context);
    peripheralRef = new WeakReference<>(peripheral);
    listenerRef = new WeakReference<>(listener);
    this.executorService = new WeakReference<>(executorService);
    providerRef = new WeakReference<>(provider);
  }


  @Override public BLEConnection call() throws Exception {
    BLEConnection bleConnectionTemp;
    // The weak reference is read once into a local, so the null check and the later disconnect act
    // on the same object.
    final BLEConnection tempConnection = bleConnectionRef.get();
    if (tempConnection == null) {
      bleConnectionTemp = new BLEConnection(contextRef.get(), peripheralRef.get(), listenerRef.get(), executorService.get(), providerRef.get());

      // Runs on the thread calling call(), before connect() has been posted, so the listener sees
      // the connection before it starts connecting.
      if (onConnectListener != null) {
        onConnectListener.onConnected(bleConnectionTemp);
      }

      final BLEConnection connection = bleConnectionTemp;

      // connect() is posted to the main looper, so it may run after call() has already returned
      // this connection.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override public void run() {
          connection.connect();
        }
      });
    } else {
      // Both posts go to the main looper's queue in order, so the old connection's disconnect runs
      // before the new one's connect.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          tempConnection.disconnect();
        }
      });

      bleConnectionTemp = new BLEConnection(contextRef.get(), peripheralRef.get(), listenerRef.get(), executorService.get(), providerRef.get());

      if (onConnectListener != null) {
        onConnectListener.onConnected(bleConnectionTemp);
      }

      final BLEConnection connection = bleConnectionTemp;

      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          connection.connect();
        }
      });
    }

    // The returned connection may not have started connecting yet, because connect() runs later on
    // the main thread.
    return bleConnectionTemp;
  }

  public void setOnConnectListener(OnConnectListener onConnectListener) {
    this.onConnectListener = onConnectListener;
  }

  public interface OnConnectListener {
    void onConnected(BLEConnection bleConnection);
  }
}
