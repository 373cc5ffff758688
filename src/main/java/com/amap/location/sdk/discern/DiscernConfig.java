/*
 * Holds process-wide detection settings, overwritten by DiscernManager when it loads its
 * configuration.
 */
package com.amap.location.sdk.discern;

public class DiscernConfig {
    public static String[] packages = null;

    public static String targetPackage = "com.autonavi.minimap";

    public static int timeoutSeconds = 3;

    public static boolean testMode = false;
}
