package com.amap.location.support.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The line encoding of the SDK's own text files.
 */
public class SecurityUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String simpleTextEncode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    /** null when the line is not one that simpleTextEncode wrote. */
    public static String simpleTextDecode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
