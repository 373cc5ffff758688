package com.amap.location.support.util;

public class MacUtils {
    /** "aa:bb:cc:dd:ee:ff" as a 48-bit number; 0 when the text is not a MAC. */
    public static long macToLong(String mac) {
        if (mac == null) {
            return 0;
        }
        String hex = mac.replace(":", "").replace("-", "");
        if (hex.length() != 12) {
            return 0;
        }
        try {
            return Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
