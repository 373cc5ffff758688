package com.amap.api.col.nightmode;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the navigation cloud config pushed to this device, kept in shared preferences; a key
 * that was never pushed reads as the caller's fallback.
 */
public final class CloudConfigStore {
    private static final String PREFS = "navi_cloud_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean fallback) {
        return context == null ? fallback : prefs(context).getBoolean(key, fallback);
    }

    public static int getInt(Context context, String key, int fallback) {
        return context == null ? fallback : prefs(context).getInt(key, fallback);
    }

    /** Stores the values of one cloud-config push. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
