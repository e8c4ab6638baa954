package com.evdezo.barojob.myUtils;

import android.content.Context;
import android.content.Intent;

import com.evdezo.barojob.LogoActivity;

/**
 * Launcher icon badge (unread chat count). Launchers that support badges listen for the
 * BADGE_COUNT_UPDATE broadcast and draw the count on the icon of the named launcher activity.
 */
public class BadgeCountUtil {

    public static void updateBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // the badge goes on the launcher activity's icon
        intent.putExtra("badge_count_class_name", LogoActivity.class.getName());
        context.sendBroadcast(intent);
    }
}
