/*
 * Thin wrappers over android.util.Log that pass each message through String.valueOf, so a null
 * message is logged as the text null; logHttpParameters builds one query-string line from the
 * parameter list and sends it through d.
 */
package com.evdezo.barojob.utils;

import android.util.Log;

import ch.boye.httpclientandroidlib.NameValuePair;

import java.util.List;

/**
 * Logging through android.util.Log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Logs a request as "title url=URL?k1=v1&k2=v2", the shape of the hand-written request logs.
     */
    public static void logHttpParameters(String tag, String title, String url, List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(title).append(" url=").append(url);
        for (int i = 0; i < params.size(); i++) {
            // The first pair gets "?" and each later one "&", e.g. pairs a=1 and b=2 give
            // url=U?a=1&b=2; an empty list logs only the title and url.
            sb.append(i == 0 ? "?" : "&");
            sb.append(params.get(i).getName()).append("=").append(params.get(i).getValue());
        }
        d(tag, sb.toString());
    }
}
