package com.amap.api.col.nightmode;

/**
 * Where navigation drawables live: in the SDK's own package or in the app's.
 */
public final class NaviEnv {
    public static boolean useNaviPackage = false;
}
