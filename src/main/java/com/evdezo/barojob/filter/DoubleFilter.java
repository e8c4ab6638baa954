/*
 * Limits an editable text field to decimal values between two bounds. It builds the text the edit
 * would produce and parses it. Returning null keeps the edit; returning "" drops it, including
 * when the result is empty or not a number.
 */
package com.evdezo.barojob.filter;

import android.text.InputFilter;
import android.text.Spanned;

public class DoubleFilter implements InputFilter {

    double min;
    double max;

    public DoubleFilter(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public DoubleFilter(String min, String max) {
        this.min = Double.parseDouble(min);
        this.max = Double.parseDouble(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Accept the input only if the resulting value stays within [min, max]
            double input = Double.valueOf(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }

    private boolean isInRange(double a, double b, double c) {
        // Bounds may come in either order: with a = 5 and b = 1, the second branch checks 1 <= c
        // <= 5.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
