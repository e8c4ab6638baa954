/*
 * Shows the message as a short-duration platform toast on the given context.
 */
package com.evdezo.barojob.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast messages.
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
