/*
 * Handles the Close and Call buttons on a call-request chat notification. Both actions rely on the
 * last chat push, which MyGcmListenerService saves as JSON in MainApplication.mPreferOptions. Call
 * dials the number stored in that message. Close cancels the notification shown under the shared
 * NOTIFICATION_ID.
 */
package com.evdezo.barojob.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.model.ChattingMsg;
import com.evdezo.barojob.myUtils.StaticValues;

public class MsgActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            // The message comes from preferences, not from the intent, so the button acts on the
            // most recent type 1 or 5 push; nothing happens if none was saved.
            String json = MainApplication.mPreferOptions.getPushJson();
            if (json == null) {
                return;
            }

            Gson gson = new Gson();
            ChattingMsg msg = gson.fromJson(json, ChattingMsg.class);

            if (intent.getAction().equals(StaticValues.MSG_ACTION_CALL_RECEIVE)) {
                if (msg != null) {
                    Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + msg.getAttachment_nm()));
                    // A broadcast receiver has no activity task to join, so the call screen must
                    // start in a new task.
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                }

            } else if (intent.getAction().equals(StaticValues.MSG_ACTION_CLOSE_RECEIVE)) {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(StaticValues.NOTIFICATION_ID);
            }
        }

    }
}
