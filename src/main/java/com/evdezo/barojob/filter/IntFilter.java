package com.evdezo.barojob.filter;

import android.text.InputFilter;
import android.text.Spanned;

public class IntFilter implements InputFilter {
    private int min;
    private int max;

    public IntFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }
    public IntFilter(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Accept the input only if the resulting value is within [min, max], or more typed
            // digits could still bring it there
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if(isInRange(min, max, input) || canGrowIntoRange(input)) {
                return null;
            }
        } catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    /**
     * With k more digits a value v becomes one of [v * 10^k, v * 10^k + 10^k - 1]; true if one of
     * these spans, up to the range's high end, reaches the range.
     */
    private boolean canGrowIntoRange(int v) {
        for (long low = v, high = v; v >= 0 && low <= Math.max(min, max); low *= 10, high = high * 10 + 9) {
            if (high >= Math.min(min, max)) {
                return true;
            }
        }
        return false;
    }


}
