/*
 * Reads the app's API key from the manifest meta-data. A missing meta-data bundle, a missing key
 * or any failure during the lookup all yield an empty string instead of an exception.
 */
package com.amap.api.col.nightmode;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's API key, read from the manifest's meta-data.
 */
public final class AuthHelper {
    private static final String KEY_NAME = "com.amap.api.v2.apikey";

    public static String getKey(Context context) {
        try {
            // GET_META_DATA is required here: without it metaData comes back null and the key
            // would read as empty.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString(KEY_NAME, "");
        } catch (Exception e) {
            return "";
        }
    }
}
