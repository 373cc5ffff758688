package com.amap.api.col.nightmode;

import android.content.Context;

/**
 * Cloud flag lookup under its short name.
 */
public final class jt {
    public static boolean b(Context context, String key, boolean fallback) {
        return CloudConfigStore.getBoolean(context, key, fallback);
    }
}
