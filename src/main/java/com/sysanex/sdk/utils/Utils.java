package com.sysanex.sdk.utils;

import java.nio.charset.Charset;

/**
 * Byte, hex and number helpers for characteristic values.
 */
public class Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static byte[] stringToBytesASCII(String str) {
        return str.getBytes(Charset.forName("US-ASCII"));
    }

    /**
     * Hex string to bytes: "0a1b" gives {0x0a, 0x1b}.
     */
    public static byte[] fromString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Bytes to a lowercase hex string, or null for null.
     */
    public static String toString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * 32 hex characters to the dashed 8-4-4-4-12 UUID form.
     */
    public static String normalizeProximityUUID(String uuid) {
        return uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-" + uuid.substring(12, 16) + "-" +
                uuid.substring(16, 20) + "-" + uuid.substring(20, 32);
    }

    /**
     * Clamps into 0~65535, the range of major and minor.
     */
    public static int normalize16BitUnsignedInt(int value) {
        return Math.max(0, Math.min(0xFFFF, value));
    }

    /**
     * Low 16 bits, big-endian: 300 gives {0x01, 0x2C}.
     */
    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Reads 0~255 as a signed 8-bit value: 252 gives -4.
     */
    public static int convertInto8Bit2sComplement(int value) {
        return (byte) value;
    }
}
