package com.evdezo.barojob.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

/**
 * Facts about this device: its phone number, ids and OS, and a short screen wake-up.
 */
public class DeviceUtil {
    private static PowerManager.WakeLock sCpuWakeLock;

    /**
     * This phone's own number in the form User.phone uses: digits only, +82 turned into a leading
     * 0. "" when the number is unknown or not readable.
     */
    public static String getMyPhoneNumber(Context context) {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                number = tm.getLine1Number();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (number == null) {
            return "";
        }
        number = number.replaceAll("[^0-9+]", "");
        if (number.startsWith("+82")) {
            number = "0" + number.substring(3);
        }
        return number.replace("+", "");
    }

    /**
     * The same number formatted for display, e.g. 010-1234-5678; "" when unknown.
     */
    public static String getMyPhoneNumberFormat(Context context) {
        String number = getMyPhoneNumber(context);
        if ("".equals(number)) {
            return "";
        }
        String formatted = PhoneNumberUtils.formatNumber(number, "KR");
        return formatted != null ? formatted : number;
    }

    /**
     * A stable id of this device (Settings.Secure.ANDROID_ID); "" when none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /**
     * The Wi-Fi MAC address; "" when unknown.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null && info.getMacAddress() != null) {
                    return info.getMacAddress();
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSName(Context context) {
        return "Android";
    }

    public static String getOSVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Turns the screen on (used before a popup while the screen is off).
     */
    @SuppressWarnings("deprecation")
    public static void acquireCpuWakeLock(Context context) {
        if (sCpuWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "barojob:popup");
        sCpuWakeLock.acquire();
    }

    public static void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
