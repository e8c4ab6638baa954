/*
 * Turns incoming push messages into system notifications, toasts and in-app broadcasts.
 * onMessageReceived converts the message bundle to JSON with bundleToJson and prepares one
 * notification builder with sound and vibration taken from the stored preferences. It then
 * branches on the push_type entry and decodes the JSON into the model that type uses. The chat and
 * join branches post a toast on the main looper according to the popup setting and broadcast the
 * decoded object; push alarms are acknowledged through UpdateReceivePushAlarmTask. Shared state
 * lives in MainApplication.mPreferOptions, where the last chat JSON, push type and push id are
 * written for later readers such as MsgActionReceiver.
 */
package com.evdezo.barojob.gcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.evdezo.barojob.LogoActivity;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.PushAlarmDialogActivity;
import com.evdezo.barojob.asyncTask.UpdateReceivePushAlarmTask;
import com.evdezo.barojob.model.ChattingMsg;
import com.evdezo.barojob.model.ChattingRoom;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.BadgeCountUtil;
import com.evdezo.barojob.myUtils.NotificationUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.DeviceUtil;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.ChattingMsgToast;
import com.evdezo.barojob.widget.UserJoinToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives messages through the GcmListenerService callbacks and also acts as the completion
 * listener for the alarm acknowledgement task it starts.
 */
public class MyGcmListenerService extends GcmListenerService implements UpdateReceivePushAlarmTask.IUpdateReceivePushAlarmListener {

    SimpleDateFormat formatIn = new SimpleDateFormat("yyyyMMddHHmm");
    SimpleDateFormat formatOut = new SimpleDateFormat("yy.MM.dd (E) a hh:mm");

    /**
     * Runs once per received message; the bundle's string entries hold both the routing fields
     * (push_type, push_unread_cnt) and the payload fields that Gson later matches to model fields
     * by name.
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        super.onMessageReceived(from, bundle);

        LogUtil.e("aa", "푸시 날라옴=" + from + "&bundle=" + bundle.toString());

        // A bundle without push_type is handled as type "1", a chat message; a missing
        // push_unread_cnt defaults to "0".
        String push_type = bundle.getString("push_type", "1");
        String unread = bundle.getString("push_unread_cnt", "0");
        // The count is parsed as a decimal integer and applied to the launcher badge only for type
        // "1": push_unread_cnt "3" with push_type "1" sets the badge to 3, while the same count on
        // type "5" leaves the badge untouched.
        if (unread != null && !"".equals(unread)) {
            int unread_cnt = Integer.valueOf(unread);
            if (push_type.equals("1")) {
                BadgeCountUtil.updateBadgeCount(getApplicationContext(), unread_cnt);
            }
        }

        // Every bundle entry becomes a JSON member with the same key, so each branch below can
        // decode this one string into whichever model its type needs.
        String json = bundleToJson(bundle);
        Gson gson = new Gson();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Fields shared by every branch are set here; each branch adds its own title, text, style
        // and content intent, and branch "3" never posts the builder.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.ic_alarm_launcher);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Manner time, as reported by NotificationUtil, suppresses both sound and vibration even
        // when the user has them enabled.
        boolean manner = NotificationUtil.isMannerTime(getApplicationContext());
        boolean alarmContentShow = MainApplication.mPreferOptions.getAlarmContentShow();
        if (MainApplication.mPreferOptions.getSound() && !manner) {
            notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }

        if (MainApplication.mPreferOptions.getVibrate() && !manner) {
            // An Android vibration pattern starts with a delay and then alternates on and off
            // times: wait 150 ms, vibrate 200, pause 150, vibrate 200, pause 150.
            notificationBuilder.setVibrate(new long[]{150, 200, 150, 200, 150});
        }

        // The popup setting is shared by the chat and join branches: 0 always shows a toast, 1
        // shows one only when this app's task is not on top, 2 only when the screen is off, and
        // any other value shows none.
        final int chattingPopupAlarm = MainApplication.mPreferOptions.getChattingPopupAlarm();
        if (push_type.equals("1") || push_type.equals("5")) {
            notificationBuilder.setAutoCancel(true);

            // Saved before decoding so MsgActionReceiver can rebuild this message when an action
            // button is pressed; each new type "1" or "5" push replaces the earlier one.
            MainApplication.mPreferOptions.setPushJson(json);

            final ChattingMsg chattingMsg = gson.fromJson(json, ChattingMsg.class);
            if (chattingMsg != null) {

                // When content display is off, the generic app strings and launcher icon below
                // replace the sender, the text and the images.
                if (alarmContentShow) {
                    // Type "5" differs from "1" only by the bracketed notice prefix on the title
                    // and ticker.
                    if (push_type.equals("5")) {
                        notificationBuilder.setContentTitle("[" + getString(R.string.notice1) + "] " + chattingMsg.getUser_nm());
                        notificationBuilder.setTicker("[" + getString(R.string.notice1) + "] " + chattingMsg.getMsg());
                    } else {
                        notificationBuilder.setContentTitle(chattingMsg.getUser_nm());
                        notificationBuilder.setTicker(chattingMsg.getMsg());
                    }
                    notificationBuilder.setContentText(chattingMsg.getMsg());

                    // The sender's profile image is downloaded from the server base URL; an empty
                    // or missing path falls back to the bundled no_profile drawable.
                    if (chattingMsg.getProfile_img() != null && !"".equals(chattingMsg.getProfile_img())) {
                        Bitmap bitmap = getBitmapFromURL(getApplicationContext().getString(R.string.base_url, "/" + chattingMsg.getProfile_img()));
                        notificationBuilder.setLargeIcon(bitmap);
                    } else {
                        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.no_profile));
                    }

                    // Message types 52 and 54 get an expanded picture style whose big image comes
                    // from the attachment path. These downloads run synchronously, so the
                    // notification is posted only after each one finishes or fails.
                    if (chattingMsg.getMsg_type() == 52
                            || chattingMsg.getMsg_type() == 54) {
                        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();

                        if (push_type.equals("5")) {
                            bigStyle.setBigContentTitle("[" + getString(R.string.notice1) + "] " + chattingMsg.getUser_nm());
                        } else {
                            bigStyle.setBigContentTitle(chattingMsg.getUser_nm());
                        }

                        Bitmap bimage = getBitmapFromURL(getApplicationContext().getString(R.string.base_url, "/" + chattingMsg.getAttachment()));
                        bigStyle.bigPicture(bimage);

                        Bitmap lbitmap = getBitmapFromURL(getApplicationContext().getString(R.string.base_url, "/" + chattingMsg.getProfile_img()));
                        bigStyle.bigLargeIcon(lbitmap);
                        notificationBuilder.setStyle(bigStyle);
                    }

                } else {
                    notificationBuilder.setTicker(getString(R.string.new_message_msg));
                    notificationBuilder.setContentTitle(getString(R.string.app_name));
                    notificationBuilder.setContentText(getString(R.string.new_message_msg));
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                }

                // Types 5 and 55 override the ticker, title and text set above, even when content
                // display is off, and add Close and Call buttons.
                if (chattingMsg.getMsg_type() == 5
                        || chattingMsg.getMsg_type() == 55) {
                    if (push_type.equals("5")) {
                        notificationBuilder.setTicker("[" + getString(R.string.notice1) + "] " + getString(R.string.call_request_message_msg));
                        notificationBuilder.setContentTitle("[" + getString(R.string.notice1) + "] " + chattingMsg.getUser_nm());
                    } else {
                        notificationBuilder.setTicker(getString(R.string.call_request_message_msg));
                        notificationBuilder.setContentTitle(chattingMsg.getUser_nm());
                    }
                    notificationBuilder.setContentText(getString(R.string.call_request_message_msg));


                    // Both actions target MsgActionReceiver with request code 0; their different
                    // actions keep them separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes
                    // the extras of an existing one instead of making another.
                    Intent close_intent = new Intent(this, MsgActionReceiver.class);
                    close_intent.setAction(StaticValues.MSG_ACTION_CLOSE_RECEIVE);
                    close_intent.putExtra("chattingMsg", chattingMsg);
                    PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(this, 0, close_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.addAction(R.drawable.ic_close_white_24dp, getString(R.string.close), pendingCloseIntent);

                    Intent call_intent = new Intent(this, MsgActionReceiver.class);
                    call_intent.setAction(StaticValues.MSG_ACTION_CALL_RECEIVE);
                    call_intent.putExtra("chattingMsg", chattingMsg);
                    PendingIntent pendingCallIntent = PendingIntent.getBroadcast(this, 0, call_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.addAction(R.drawable.ic_call_white_24dp, getString(R.string.call1), pendingCallIntent);
                }

                // Tapping opens LogoActivity with the message. Using the chatting room id as
                // request code keeps one PendingIntent per room, so a later push for the same room
                // updates its extras while other rooms keep theirs.
                Intent intent = new Intent(getApplicationContext(), LogoActivity.class);
                intent.putExtra("pushItem", chattingMsg);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int)chattingMsg.getChatting_room_id(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(contentIntent);

                // Every posting branch except type "4" uses NOTIFICATION_ID, so each new
                // notification replaces the one already shown rather than stacking.
                notificationManager.notify(StaticValues.NOTIFICATION_ID, notificationBuilder.build());

                // Records the type and room id of the notification just shown.
                MainApplication.mPreferOptions.setPushType(push_type);
                MainApplication.mPreferOptions.setPushId(chattingMsg.getChatting_room_id());

                // Toasts need a looper thread, and message callbacks run off the main thread, so
                // each toast is posted to the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                if (chattingPopupAlarm == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ChattingMsgToast toast = new ChattingMsgToast(getApplicationContext());
                            toast.showToast(chattingMsg, alarmContentShow, Toast.LENGTH_SHORT);
                        }
                    });

                } else if (chattingPopupAlarm == 1) {
                    // isAppActivityTop is true when the most recent task's top activity belongs to
                    // this package; in that case no toast appears.
                    boolean isForegrund = isAppActivityTop(getApplicationContext(), getPackageName());
                    if (!isForegrund) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ChattingMsgToast toast = new ChattingMsgToast(getApplicationContext());
                                toast.showToast(chattingMsg, alarmContentShow, Toast.LENGTH_SHORT);
                            }
                        });
                    }

                } else if (chattingPopupAlarm == 2) {
                    // With the screen on, no toast is shown; with it off, a CPU wake lock is
                    // acquired and released through DeviceUtil before the toast is posted.
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    boolean isScreenOn = pm.isScreenOn();
                    if (!isScreenOn) {
                        DeviceUtil.acquireCpuWakeLock(this);
                        DeviceUtil.releaseCpuLock();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ChattingMsgToast toast = new ChattingMsgToast(getApplicationContext());
                                toast.showToast(chattingMsg, alarmContentShow, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }

                // Implicit broadcast carrying the decoded message to any receiver registered for
                // CHATTING_MSG_RECEIVE.
                Intent bintent = new Intent();
                bintent.putExtra("chattingMsg", chattingMsg);
                bintent.setAction(StaticValues.CHATTING_MSG_RECEIVE);
                sendBroadcast(bintent);
            }

        } else if (push_type.equals("2")) {    // 사용자 가입하면 온다.
            notificationBuilder.setAutoCancel(true);

            final User user = gson.fromJson(json, User.class);
            if (user != null) {
                String type = "";
                // user_gb 1 and 2 select a member-type label; any other value leaves the label
                // empty in the message text.
                if (user.getUser_gb() == 1) {
                    type = getString(R.string.enterprise);
                } else if (user.getUser_gb() == 2) {
                    type = getString(R.string.common);
                }

                notificationBuilder.setTicker(getString(R.string.join_user_msg, user.getUser_nm(), type));
                notificationBuilder.setContentTitle(getString(R.string.app_name));
                notificationBuilder.setContentText(getString(R.string.join_user_msg, user.getUser_nm(), type));
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                Intent intent = new Intent(getApplicationContext(), LogoActivity.class);
                intent.putExtra("pushItem", user);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The user id as request code gives each joined user a separate tap intent.
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int)user.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(contentIntent);

                notificationManager.notify(StaticValues.NOTIFICATION_ID, notificationBuilder.build());

                MainApplication.mPreferOptions.setPushType(push_type);
                // Here the stored push id is the user's id rather than a chatting room id.
                MainApplication.mPreferOptions.setPushId(user.getId());

                Handler handler = new Handler(Looper.getMainLooper());
                // Same popup rules as the chat branch, shown with UserJoinToast.
                if (chattingPopupAlarm == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UserJoinToast toast = new UserJoinToast(getApplicationContext());
                            toast.showToast(user, Toast.LENGTH_SHORT);
                        }
                    });

                } else if (chattingPopupAlarm == 1) {
                    boolean isForegrund = isAppActivityTop(getApplicationContext(), getPackageName());
                    if (!isForegrund) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserJoinToast toast = new UserJoinToast(getApplicationContext());
                                toast.showToast(user, Toast.LENGTH_SHORT);
                            }
                        });
                    }

                } else if (chattingPopupAlarm == 2) {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    boolean isScreenOn = pm.isScreenOn();
                    if (!isScreenOn) {
                        DeviceUtil.acquireCpuWakeLock(this);
                        DeviceUtil.releaseCpuLock();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserJoinToast toast = new UserJoinToast(getApplicationContext());
                                toast.showToast(user, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }

                Intent bintent = new Intent();
                bintent.putExtra("user", user);
                bintent.setAction(StaticValues.USER_JOIN_RECEIVE);
                sendBroadcast(bintent);
            }

        } else if (push_type.equals("3")) {    // 채팅방 메시지 읽으면..
            notificationBuilder.setAutoCancel(true);

            // Read events post no notification; the builder is dropped and only the decoded room
            // is broadcast.
            ChattingRoom chattingRoom = gson.fromJson(json, ChattingRoom.class);

            Intent bintent = new Intent();
            bintent.putExtra("chattingRoom", chattingRoom);
            bintent.setAction(StaticValues.READ_CHATTING_MSG_RECEIVE);
            sendBroadcast(bintent);

        } else if (push_type.equals("4")) {    // 푸시메시지가 날라오면 받았다는 것을 서버로 전송해야 한다...
            // With auto cancel off, this alarm stays in the shade after a tap.
            // NOTIFICATION_PUSH_ALARM_ID lets it sit beside the chat notification instead of
            // replacing it.
            notificationBuilder.setAutoCancel(false);

            PushAlarm pushAlarm = gson.fromJson(json, PushAlarm.class);
            notificationBuilder.setTicker(pushAlarm.getTitle());
            notificationBuilder.setContentTitle(pushAlarm.getTitle());
            if (pushAlarm.getMsg() != null) {
                notificationBuilder.setContentText(pushAlarm.getMsg());
            }

            // msg_type 2 and 4 get an expanded style with title, summary text and the launcher
            // icon; no big picture bitmap is set here.
            if (pushAlarm.getMsg_type() == 2 || pushAlarm.getMsg_type() == 4) {
                NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                bigStyle.setBigContentTitle(pushAlarm.getTitle());
                if (pushAlarm.getMsg() != null) {
                    bigStyle.setSummaryText(pushAlarm.getMsg());
                }

                bigStyle.bigLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                notificationBuilder.setStyle(bigStyle);
            }


            Intent intent = new Intent(getApplicationContext(), PushAlarmDialogActivity.class);
            intent.putExtra("pushItem", pushAlarm);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int)pushAlarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(contentIntent);

            notificationManager.notify(StaticValues.NOTIFICATION_PUSH_ALARM_ID, notificationBuilder.build());

            // popup_fl "Y" also opens the dialog at once, which needs FLAG_ACTIVITY_NEW_TASK
            // because it starts from a non-activity context.
            if ("Y".equals(pushAlarm.getPopup_fl())) {
                Intent popup_intent = new Intent(getApplicationContext(), PushAlarmDialogActivity.class);
                popup_intent.putExtra("pushItem", pushAlarm);
                popup_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(popup_intent);
            }

            // 서버로 받았다고 보낸다.
            UpdateReceivePushAlarmTask updateReceivePushAlarmTask = new UpdateReceivePushAlarmTask(getApplicationContext(), pushAlarm, this);
            // Runs asynchronously with this service as listener, so its result arrives in
            // onUpdateReceivePushAlarm.
            updateReceivePushAlarmTask.execute();

        } else if (push_type.equals("6")) {    // 사용자의 가입상태가 변경되면 온다.
            notificationBuilder.setAutoCancel(true);

            final User user = gson.fromJson(json, User.class);
            if (user != null) {
                String state = "";
                // Status codes S, P and R choose the standby, postponed and regular-member labels;
                // any other code gives an empty label.
                if ("S".equals(user.getUser_st())) {
                    state = getString(R.string.join_stand_by);
                } else if ("P".equals(user.getUser_st())) {
                    state = getString(R.string.join_postpone);
                } else if ("R".equals(user.getUser_st())) {
                    state = getString(R.string.regular_member);
                }

                notificationBuilder.setTicker(getString(R.string.update_join_info_user_msg, user.getUser_nm(), state));
                notificationBuilder.setContentTitle(getString(R.string.app_name));
                notificationBuilder.setContentText(getString(R.string.update_join_info_user_msg, user.getUser_nm(), state));
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                // This intent carries no pushItem extra, and only the push type is stored, so the
                // saved push id stays as it was.
                Intent intent = new Intent(getApplicationContext(), LogoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int)user.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(contentIntent);

                notificationManager.notify(StaticValues.NOTIFICATION_ID, notificationBuilder.build());

                MainApplication.mPreferOptions.setPushType(push_type);
            }
        } else if (push_type.equals("7")) {
            notificationBuilder.setAutoCancel(true);

            try {
                // Type "7" is read as raw JSON instead of a model; getString throws JSONException
                // when "msg" is absent, and the catch then only logs, so no notification is
                // posted.
                JSONObject pushjson = new JSONObject(json);
                if (pushjson != null) {
                    String propose = pushjson.getString("msg");

                    notificationBuilder.setTicker(propose);
                    notificationBuilder.setContentTitle(getString(R.string.app_name));
                    notificationBuilder.setContentText(propose);
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                    Intent intent = new Intent(getApplicationContext(), LogoActivity.class);
                    // The whole JSON string is passed as pushItem, and the fixed NOTIFICATION_ID
                    // serves as request code, so successive type "7" pushes share one
                    // PendingIntent.
                    intent.putExtra("pushItem", json);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), StaticValues.NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(contentIntent);

                    notificationManager.notify(StaticValues.NOTIFICATION_ID, notificationBuilder.build());

                    MainApplication.mPreferOptions.setPushType(push_type);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (push_type.equals("8")) {
            notificationBuilder.setAutoCancel(true);

            final Request request = gson.fromJson(json, Request.class);
            if (request != null) {

                // Type "8" sets only an empty content text and no title.
                notificationBuilder.setContentText("");
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                Intent intent = new Intent(getApplicationContext(), LogoActivity.class);
                intent.putExtra("pushItem", request);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int)request.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(contentIntent);

                notificationManager.notify(StaticValues.NOTIFICATION_ID, notificationBuilder.build());

                MainApplication.mPreferOptions.setPushType(push_type);

            }

        } else if (push_type.equals("9") || push_type.equals("10")) {
            notificationBuilder.setAutoCancel(true);

            final Request request = gson.fromJson(json, Request.class);
            if (request != null) {

                // Types "9" and "10" post with an empty ticker, title and text.
                notificationBuilder.setTicker("");
                notificationBuilder.setContentTitle("");
                notificationBuilder.setContentText("");
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                Intent intent = new Intent(getApplicationContext(), LogoActivity.class);
                intent.putExtra("pushItem", request);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int)request.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(contentIntent);

                notificationManager.notify(StaticValues.NOTIFICATION_ID, notificationBuilder.build());

                MainApplication.mPreferOptions.setPushType(push_type);
            }

        }
    }


    /**
     * Builds a flat JSON object with one member per bundle key: a bundle holding push_type "1" and
     * msg "hi" gives {"push_type":"1","msg":"hi"}, though key order is not guaranteed.
     */
    private String bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch(JSONException e) {
                // entries that cannot be stored are skipped
            }
        }
        return json.toString();
    }

    /**
     * The delete, sent and send-error callbacks only log after calling the base implementation.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        LogUtil.e("aa", "onDeletedMessages");
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        LogUtil.e("aa", "onMessageSent=" + msgId);
    }

    @Override
    public void onSendError(String msgId, String error) {
        super.onSendError(msgId, error);
        LogUtil.e("aa", "onSendError=" + msgId + "&" + error);
    }

    /**
     * Downloads and decodes an image synchronously, blocking the caller. Backslashes become
     * forward slashes first, so a path "img\a.png" yields ".../img/a.png". The method returns null
     * on any IOException, and decodeStream returns null for data it cannot decode; callers pass
     * that null on as is. The stream and the connection are closed in finally blocks on every
     * path.
     */
    public Bitmap getBitmapFromURL(String src) {
        src = src.replace("\\","/");

        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                return myBitmap;
            } finally {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The acknowledgement result is received and not acted on.
     */
    @Override
    public void onUpdateReceivePushAlarm(RequestResult requestResult) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * getRunningTasks lists the most recent task first, and inserting each entry at index 0
     * reverses the list, so the last element is the most recent task's top activity. With tasks
     * [this app/.X, other/.Y] the list becomes [other, this app], the last entry contains the
     * package name, and the result is true. The test is a substring match on the component string,
     * and an empty list gives false.
     */
    public boolean isAppActivityTop(Context context,String serVicePkgName) {
        List<String> pkgNameList = new ArrayList<String>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        for (int i = 0; i < taskInfo.size(); i++) {
            pkgNameList.add(0, taskInfo.get(i).topActivity.toString());
        }

        if (pkgNameList.size() > 0 && pkgNameList.get(pkgNameList.size() - 1).contains(serVicePkgName)) {  // 서비스가 제일 앞에 있는 context 이면
            return true;
        }

        return false;
    }


}
