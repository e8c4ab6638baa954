// Stand-in for play-services-gcm's GcmListenerService. A push is delivered by starting the service with
// the message as intent extras ("from" = sender, the rest = data); they reach the callbacks on a worker thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null) {
                        dispatch(intent.getExtras() != null ? intent.getExtras() : new Bundle());
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    /** "message_type" picks the callback: absent or "gcm" is a message. */
    private void dispatch(Bundle extras) {
        String messageType = extras.getString("message_type");
        if (messageType == null || "gcm".equals(messageType)) {
            Bundle data = new Bundle(extras);
            String from = data.getString("from");
            data.remove("from");
            data.remove("message_type");
            onMessageReceived(from, data);
        } else if ("deleted_messages".equals(messageType)) {
            onDeletedMessages();
        } else if ("send_event".equals(messageType)) {
            onMessageSent(extras.getString("google.message_id"));
        } else if ("send_error".equals(messageType)) {
            onSendError(extras.getString("google.message_id"), extras.getString("error"));
        }
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, String error) {
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
