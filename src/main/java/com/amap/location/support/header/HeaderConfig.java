/*
 * Holds static request identity: each setter stores a value and its getter returns it. Every
 * string starts empty rather than null, the product id starts at 0, and reverse geocoding starts
 * on. Device values are read from android.os.Build and the default Locale on each call and are
 * never stored.
 */
package com.amap.location.support.header;

import android.os.Build;

import java.util.Locale;

/**
 * Who is asking for locations: the product, its key and licence, the device and the process. The
 * start fills what the host app tells; the device values come from the platform.
 */
public class HeaderConfig {
    private static int sProductId;
    private static String sProductVersion = "";
    private static String sLicense = "";
    private static String sMapkey = "";
    private static String sAdiu = "";
    private static String sCollVersion = "";
    /**
     * While this is empty, a city FenceLoader skips loading, since the adcode is its file key.
     */
    private static String sAdCode = "";
    private static String sPackageName = "";
    private static String sProcessName = "";
    private static boolean sAppHasSystemWhitelist;
    /**
     * Stays on unless the host turns it off.
     */
    private static boolean sLocationWithReverseGeo = true;

    public static int getProductId() { return sProductId; }
    public static void setProductId(int productId) { sProductId = productId; }
    public static String getProductVersion() { return sProductVersion; }
    public static void setProductVersion(String productVersion) { sProductVersion = productVersion; }
    public static String getLicense() { return sLicense; }
    public static void setLicense(String license) { sLicense = license; }
    public static String getMapkey() { return sMapkey; }
    public static void setMapkey(String mapkey) { sMapkey = mapkey; }
    public static String getAdiu() { return sAdiu; }
    public static void setAdiu(String adiu) { sAdiu = adiu; }
    public static String getCollVersion() { return sCollVersion; }
    public static void setCollVersion(String collVersion) { sCollVersion = collVersion; }
    public static String getAdCode() { return sAdCode; }
    public static void setAdCode(String adCode) { sAdCode = adCode; }
    public static String getPackageName() { return sPackageName; }
    public static void setPackageName(String packageName) { sPackageName = packageName; }
    public static String getProcessName() { return sProcessName; }
    public static void setProcessName(String processName) { sProcessName = processName; }
    public static boolean isAppHasSystemWhitelist() { return sAppHasSystemWhitelist; }
    public static void setAppHasSystemWhitelist(boolean value) { sAppHasSystemWhitelist = value; }
    public static boolean isLocationWithReverseGeo() { return sLocationWithReverseGeo; }
    public static void setLocationWithReverseGeo(boolean value) { sLocationWithReverseGeo = value; }

    public static String getBrand() {
        // Build values are fixed for the device, so these getters need no caching.
        return Build.BRAND;
    }

    public static String getDeviceMode() {
        return Build.MODEL;
    }

    public static int getSystemVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns the default locale's language code, such as "en". It follows locale changes because
     * it is read on every call.
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
