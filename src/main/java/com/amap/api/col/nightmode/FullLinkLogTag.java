package com.amap.api.col.nightmode;

import android.content.Context;

/**
 * Log tag of this app's navigation records.
 */
public final class FullLinkLogTag {
    public static String of(Context context) {
        return "navi_" + context.getPackageName();
    }
}
