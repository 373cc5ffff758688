package com.amap.api.col.nightmode;

/**
 * Version of the navigation SDK.
 */
public final class AppInfo {
    public static String getVersion() {
        return NaviSdkConfig.getSdkInfo().version;
    }
}
