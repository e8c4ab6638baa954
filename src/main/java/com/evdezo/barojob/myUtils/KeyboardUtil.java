package com.evdezo.barojob.myUtils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtil {

    /**
     * Hides the keyboard of the focused view. The context must be an Activity; with no focused
     * view nothing happens.
     */
    public static void hide(Context context) {
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            hide(context, view);
        }
    }

    /**
     * Hides the keyboard shown for the given view's window.
     */
    public static void hide(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
