package com.evdezo.barojob.myUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the phone's call and message screens.
 */
public class IntentUtil {

    /**
     * Calls the number at once (CALL_PHONE). Dashes in the number are kept; the dialer ignores
     * them.
     */
    public static void goCall(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * Opens the message app with the number filled in.
     */
    public static void goSMS(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        context.startActivity(intent);
    }
}
