package com.amap.api.col.nightmode;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id sent with the engine's requests: made once and kept in shared preferences.
 */
public final class DeviceHelper {
    public static synchronized String getAdiu(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("navi_device", Context.MODE_PRIVATE);
        String adiu = prefs.getString("adiu", null);
        if (adiu == null) {
            adiu = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adiu", adiu).apply();
        }
        return adiu;
    }
}
