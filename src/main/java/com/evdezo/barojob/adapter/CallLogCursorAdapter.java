/*
 * Binds call-log cursor rows to views: a direction icon, the cached name or formatted number, the
 * number type, the time, and a day header on the first row of each day. For each number it starts
 * one GetUserListTask lookup for a matching user. onGetNumberInfo stores the first hit and calls
 * notifyDataSetChanged, so later binds show that user's or store's name. The two number maps share
 * one key, the number with '-' removed, and together record whether a lookup started and whether
 * it found someone. The SMS button opens an in-app chat with a found user and otherwise hands the
 * number to IntentUtil.goSMS.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.IntentUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CallLogCursorAdapter extends CursorAdapter {

    /**
     * "a" puts the AM/PM marker before a 12-hour time, e.g. "PM 03:05" in an English locale.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("a hh:mm");
    /**
     * Day string used both as header text and to compare neighbouring rows.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    private Context context;

    /**
     * Maps each day string to the _ID of the row that shows that day's header. Only the first row of
     * the day in cursor order shows the header.
     */
    private Map<String, Long> indexMap = new HashMap<>();

    /**
     * No key means no lookup has started. false means one started and no user is stored yet,
     * whether the answer is pending or came back empty. true means numberInfoMap holds the user.
     */
    private Map<String, Boolean> requestNumberInfoMap = new HashMap<>();
    /**
     * First user returned for each stripped number.
     */
    private Map<String, User> numberInfoMap = new HashMap<>();

    public CallLogCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; bindView sets every field on each bind, so a recycled view
        // carries nothing over.
        return View.inflate(context, R.layout.adapter_call_log, null);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        TextView tv_cached_name = (TextView) view.findViewById(R.id.tv_cached_name);
        TextView tv_cached_number_type = (TextView) view.findViewById(R.id.tv_cached_number_type);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        TextView tv_index = (TextView) view.findViewById(R.id.tv_index);
        TextView tv_number_info = (TextView) view.findViewById(R.id.tv_number_info);
        View view_index = view.findViewById(R.id.view_index);
        ImageView iv_call = (ImageView) view.findViewById(R.id.iv_call);
        Button btn_call = (Button) view.findViewById(R.id.btn_call);
        Button btn_sms = (Button) view.findViewById(R.id.btn_sms);

        // Columns are looked up by name on each bind, so the cursor's projection must include all
        // six; getColumnIndex returns -1 for a missing one.
        final long _ID = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
        final String CACHED_NAME = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
        final String NUMBER = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
        final int TYPE = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
        int CACHED_NUMBER_TYPE = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
        final long DATE = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));

        // These are CallLog.Calls incoming, outgoing and missed. Any other type shows no icon.
        if (TYPE == 1) {
            iv_call.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_call_received_black_24dp));
        } else if (TYPE == 2) {
            iv_call.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_call_made_black_24dp));
        } else if (TYPE == 3) {
            iv_call.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_call_missed_black_24dp));
        } else {
            iv_call.setImageDrawable(null);
        }

        // A null or empty cached name means the call log has no contact name for the call, so the
        // number formatted by PhoneNumberUtils is shown.
        if (CACHED_NAME != null && !CACHED_NAME.equals("")) {
            tv_cached_name.setText(CACHED_NAME);
        } else {
            tv_cached_name.setText(PhoneNumberUtils.formatNumber(NUMBER));
        }

        // TYPE_CUSTOM gets the no_save label; home, mobile and work get their own labels, and
        // every other type falls back to etc.
        if (CACHED_NUMBER_TYPE == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
            tv_cached_number_type.setText(context.getString(R.string.no_save));
        } else if (CACHED_NUMBER_TYPE == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
            tv_cached_number_type.setText(context.getString(R.string.house));
        } else if (CACHED_NUMBER_TYPE == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
            tv_cached_number_type.setText(context.getString(R.string.cellphone));
        } else if (CACHED_NUMBER_TYPE == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
            tv_cached_number_type.setText(context.getString(R.string.office));
        } else {
            tv_cached_number_type.setText(context.getString(R.string.etc));
        }

        Date date = new Date(DATE);
        String currentTime = dateFormat.format(date);

        // The header shows only when the previous row in cursor order has a different day string,
        // so a date-sorted cursor gives each day one header.
        if (isFirstOfDay(cursor, currentTime)) {
            indexMap.put(currentTime, _ID);
            tv_index.setText(currentTime);
            view_index.setVisibility(View.VISIBLE);
        } else {
            view_index.setVisibility(View.GONE);
        }

        tv_date.setText(timeFormat.format(date));

        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.goCall(context, NUMBER);
            }
        });

        // Hidden by default and shown below only once a found user exists for this number.
        tv_number_info.setVisibility(View.GONE);

        User info = null;
        // getNumberInfo keys its pending entry and its answer by the number with '-' removed (a
        // store is found by its store phone, not its mobile). A row looks up info by that same key.
        String key = NUMBER.replace("-", "");
        // Key absent starts a lookup; key false draws nothing extra; key true with a stored user
        // shows the name.
        if (requestNumberInfoMap.containsKey(key)) {
            if (requestNumberInfoMap.get(key)) {
                info = numberInfoMap.get(key);
                if (info != null) {
                    // user_gb 1 shows the store name, and any other value shows the user's name.
                    if (info.getUser_gb() == 1) {
                        tv_number_info.setText(info.getStore_nm());
                    } else {
                        tv_number_info.setText(info.getUser_nm());
                    }
                    tv_number_info.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Passes the raw number; getNumberInfo strips '-' itself and marks the key false
            // before the task runs, so rows bound again before the answer do not start a second
            // lookup.
            getNumberInfo(NUMBER);
        }

        // info is non-null only in the key-true case, so until a lookup succeeds the SMS button
        // goes through the system SMS path.
        if (info != null) {
            final User finalItem = info;
            btn_sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<User> friendList = new ArrayList<User>();
                    friendList.add(finalItem);
                    Intent intent = new Intent(context, ChattingActivity.class);
                    intent.putExtra("friendList", friendList);
                    context.startActivity(intent);
                }
            });
        } else {
            btn_sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.goSMS(context, NUMBER);
                }
            });
        }
    }

    /**
     * Peeks at the previous row and then returns to the saved position, because the row being
     * bound is the cursor's current position. Row 0 has no previous row, so it always counts as
     * first.
     */
    private boolean isFirstOfDay(Cursor cursor, String day) {
        int position = cursor.getPosition();
        boolean first = true;
        if (cursor.moveToPrevious()) {
            first = !day.equals(dateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)))));
        }
        cursor.moveToPosition(position);
        return first;
    }

    public void getNumberInfo(final String number) {
        // The query asks for users with del_fl "N" whose call_keyword is the stripped number.
        User item = new User();
        item.setDel_fl("N");
        item.setCall_keyword(number.replace("-", ""));

        requestNumberInfoMap.put(number.replace("-", ""), false);
        new GetUserListTask(context, item, "", new GetUserListTask.IGetUserListener() {
            @Override
            public void onGetUser(ArrayList<User> result) {
                onGetNumberInfo(number.replace("-", ""), result);
            }
        }, false).execute();
    }

    /**
     * Only a non-empty result sets the key true; a null or empty result leaves it false, so that
     * number is not asked again while this adapter lives. notifyDataSetChanged runs in every case,
     * rebinding the rows.
     */
    public void onGetNumberInfo(String asked, ArrayList<User> result) {
        if (result != null && result.size() > 0) {
            User item = result.get(0);

            numberInfoMap.put(asked, item);
            requestNumberInfoMap.put(asked, true);
        }
        notifyDataSetChanged();
    }
}
