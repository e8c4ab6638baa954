package com.evdezo.barojob.utils;

/**
 * Korean initial consonant (초성) helpers for index sections and 초성 search.
 */
public class IndexUtil {
    private static final char HANGUL_BEGIN = 0xAC00; // 가
    private static final char HANGUL_END = 0xD7A3;   // 힣
    private static final char[] CHO_SUNG = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };

    static boolean isHangulSyllable(char c) {
        return c >= HANGUL_BEGIN && c <= HANGUL_END;
    }

    static boolean isChoSung(char c) {
        for (char cho : CHO_SUNG) {
            if (cho == c) return true;
        }
        return false;
    }

    /**
     * Initial consonant of a Hangul syllable; any other character is returned as is.
     */
    static char choSungOf(char c) {
        if (isHangulSyllable(c)) {
            // 21 vowels x 28 finals per initial consonant
            return CHO_SUNG[(c - HANGUL_BEGIN) / (21 * 28)];
        }
        return c;
    }

    /**
     * Section key of a name: the 초성 of a Hangul first character, the upper-cased first letter,
     * or "#" for anything else (digits, symbols, empty or null text). Never empty.
     */
    public static String getChoSung(String text) {
        if (text == null || text.length() == 0) {
            return "#";
        }
        char c = text.charAt(0);
        if (isHangulSyllable(c) || isChoSung(c)) {
            return String.valueOf(choSungOf(c));
        }
        if (Character.isLetter(c)) {
            return String.valueOf(Character.toUpperCase(c));
        }
        return "#";
    }

    /**
     * The text with every Hangul syllable replaced by its 초성, e.g. "김철수a" gives "ㄱㅊㅅa".
     * Same length as the text; "" for null.
     */
    public static String getChoSungList(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            sb.append(choSungOf(text.charAt(i)));
        }
        return sb.toString();
    }
}
