package com.sysanex.sdk.utils;

/**
 * SDK logger over android.util.Log. A null message, e.g. from an exception's getMessage(), is
 * logged as "null" instead of throwing.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
