package com.amap.api.col.nightmode;

import android.content.Context;

/**
 * Log tag of this app's navigation records, under its short name.
 */
public final class ph {
    public static String o(Context context) {
        return "navi_" + context.getPackageName();
    }
}
