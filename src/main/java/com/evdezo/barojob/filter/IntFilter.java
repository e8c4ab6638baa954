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
            // Accept the input only if the resulting value stays within [min, max]
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if(isInRange(min, max, input)) {
                return null;
            }
        } catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }


}
