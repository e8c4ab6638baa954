package com.evdezo.barojob.utils;

/**
 * Search matching that understands 초성: a consonant in the keyword matches any syllable that
 * starts with it, so "ㄱㅊ" finds "김철수".
 */
public class StringMatcher {

    /**
     * True when keyword occurs in value as a contiguous run, comparing Latin letters without case
     * and a keyword 초성 with the 초성 of the value's syllable. False when either is null; an
     * empty keyword matches.
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        int length = keyword.length();
        for (int start = 0; start + length <= value.length(); start++) {
            int i = 0;
            while (i < length && matchChar(value.charAt(start + i), keyword.charAt(i))) {
                i++;
            }
            if (i == length) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchChar(char value, char keyword) {
        if (value == keyword) {
            return true;
        }
        if (IndexUtil.isChoSung(keyword)) {
            return IndexUtil.isHangulSyllable(value) && IndexUtil.choSungOf(value) == keyword;
        }
        return Character.toUpperCase(value) == Character.toUpperCase(keyword);
    }
}
