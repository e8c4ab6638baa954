package com.evdezo.barojob.myUtils;

import android.content.Context;

import java.util.Calendar;

/**
 * Notification helpers.
 */
public class NotificationUtil {

    /**
     * 방해금지 시간 여부. True when the interruption prohibition switch of the alarm settings is
     * on and the current time of day lies in [start, end). Only the hour and minute of the stored
     * times count, and the window may pass midnight (default 00:00 to 08:00; 22:00 to 07:00 covers
     * 23:30 and 06:59).
     */
    public static boolean isMannerTime(Context context) {
        PreferOptions preferOptions = new PreferOptions(context);
        if (!preferOptions.getInterruptionProhibition()) {
            return false;
        }

        int start = minuteOfDay(preferOptions.getStartTime());
        int end = minuteOfDay(preferOptions.getEndTime());
        int now = minuteOfDay(System.currentTimeMillis());

        if (start <= end) {
            return start <= now && now < end;
        }
        // the window wraps past midnight
        return now >= start || now < end;
    }

    private static int minuteOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
