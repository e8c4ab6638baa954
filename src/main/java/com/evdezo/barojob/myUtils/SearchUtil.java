/*
 * Builds display text in which every occurrence of a search term is marked with spans. The two
 * searchHighlight forms make matches blue and bold. highlight gives matches a black background and
 * searches an accent-stripped lowercase copy of the text. Each loop finds a match with indexOf,
 * spans it, then resumes at the end of that match, so overlapping hits are skipped: "aa" in "aaa"
 * marks only positions 0 to 2. When nothing matches or the term is blank, the plain string comes
 * back unchanged.
 */
package com.evdezo.barojob.myUtils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.text.Normalizer;
import java.util.regex.Pattern;

public class SearchUtil {
    public static CharSequence searchHighlight(String word, String src, String src1) {
        int idx = src.indexOf(word);
        int idx1 = src1.indexOf(word);
        // The blank check runs only after both lookups, so word, src and src1 must all be
        // non-null.
        if (idx < 0 && idx1 < 0 || word.trim().equals("")) {
            return src;
        }
        if (idx >= 0) {
            Spannable focusedSpannableStr = new SpannableString(src);
            while (idx >= 0) {
                int end = Math.min(idx + word.length(), src.length());
                int start = Math.min(idx, src.length());
                focusedSpannableStr.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                focusedSpannableStr.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                idx = src.indexOf(word, end);
            }
            return focusedSpannableStr;
        } else if (idx1 >= 0) {
            Spannable focusedSpannableStr = new SpannableString(src);
            while (idx1 >= 0 && idx1 < src.length()) {
                int end = Math.min(idx1 + word.length(), src.length());
                int start = Math.min(idx1, src.length());
                focusedSpannableStr.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                focusedSpannableStr.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                idx1 = src1.indexOf(word, end);
            }
            return focusedSpannableStr;
        } else {
            return src;
        }
    }
    public static CharSequence searchHighlight(String word, String src) {
        int idx = src.indexOf(word);
        // Behaves like the first branch of the three-argument form, without the fallback string.
        if (word.trim().equals("")) {
            return src;
        }
        if (idx >= 0) {
            Spannable focusedSpannableStr = new SpannableString(src);
            while (idx >= 0) {
                int end = Math.min(idx + word.length(), src.length());
                int start = Math.min(idx, src.length());
                focusedSpannableStr.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                focusedSpannableStr.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                idx = src.indexOf(word, end);
            }
            return focusedSpannableStr;
        } else {
            return src;
        }
    }
    public static CharSequence highlight(String textToHighlight, String valueToFind) {
        // strip diacritics so accented text matches the plain search term
        String temp = Normalizer.normalize(valueToFind, Normalizer.Form.NFD);
        temp = Normalizer.normalize(Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(temp).replaceAll(""), Normalizer.Form.NFC).toLowerCase();
        // Only valueToFind is folded, so textToHighlight must already be lowercase and unaccented
        // to match; e.g. "caf" is found in "Café" because the folded copy is "cafe". Spans go on
        // the original text at the folded indices, which line up when each accented letter is one
        // precomposed character, as in this example.
        int idx = temp.indexOf(textToHighlight);

        if (idx < 0 || textToHighlight.isEmpty()) {
            return valueToFind;
        }
        Spannable sp = new SpannableString(valueToFind);
        while (idx >= 0) {
            int end = Math.min(idx + textToHighlight.length(), valueToFind.length());
            int start = Math.min(idx, valueToFind.length());
            // 0xFF000000 is fully opaque black.
            sp.setSpan(new BackgroundColorSpan(0xFF000000), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            idx = temp.indexOf(textToHighlight, idx + textToHighlight.length());
        }
        return sp;
    }
}
