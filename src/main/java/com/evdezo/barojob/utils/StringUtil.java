package com.evdezo.barojob.utils;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * True for null, "" and whitespace-only text.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
