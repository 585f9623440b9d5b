package com.landicorp.android.eptapi.utils;

/**
 * Conversions between hex strings, text and bytes.
 */
public final class BytesUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private BytesUtil() {
    }

    /**
     * @return the bytes of a hex string such as "9F02", or null for null
     */
    public static byte[] hexString2Bytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length hex string: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }

    /**
     * @return upper-case hex of the bytes, or null for null
     */
    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return hex.toString();
    }

    public static byte[] toGBK(String text) {
        return StringUtil.getGBK(text);
    }
}
