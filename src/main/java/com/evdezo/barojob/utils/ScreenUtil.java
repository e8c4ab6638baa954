package com.evdezo.barojob.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and unit conversion.
 */
public class ScreenUtil {

    /**
     * Display width in pixels.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * dp to pixels, rounded to the nearest pixel; negative values stay negative.
     */
    public static int getDpToPix(Context context, double dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) Math.round(dp * density);
    }
}
