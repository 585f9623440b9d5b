package com.landicorp.android.eptapi.utils;

import java.nio.charset.Charset;

/**
 * Text encoding used on the wire to the device service.
 */
public final class StringUtil {

    static final Charset GBK = Charset.forName("GBK");

    private StringUtil() {
    }

    /**
     * @return the GBK bytes of the text, or null for null
     */
    public static byte[] getGBK(String text) {
        return text == null ? null : text.getBytes(GBK);
    }
}
