/*
 * Delegates to android.util.Base64. The flag constants are Android's own values, so callers' flags
 * pass through unchanged.
 */
package com.amap.location.support.security;

/**
 * Base64 with Android's flags (2 = NO_WRAP).
 */
public class Base64 {
    public static final int DEFAULT = android.util.Base64.DEFAULT;
    public static final int NO_WRAP = android.util.Base64.NO_WRAP;

    public static byte[] decode(String str, int flags) {
        // On malformed input Android's decoder throws IllegalArgumentException.
        return android.util.Base64.decode(str, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
