package com.amap.location.support.util;

import android.os.Build;

/**
 * The phone's maker.
 */
public class ManuUtil {
    private static String manufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(java.util.Locale.US);
    }

    public static boolean isXiamo() {
        return manufacturer().contains("xiaomi");
    }

    public static boolean isVivo() {
        return manufacturer().contains("vivo");
    }

    public static boolean isHuawei() {
        return manufacturer().contains("huawei");
    }

    public static boolean isHonor() {
        return manufacturer().contains("honor");
    }
}
