package com.amap.api.col.nightmode;

import android.content.Context;

/**
 * Usage-statistics upload under its short name.
 */
public final class sh {
    public static void a(sg log, Context context) {
        UserTraceUploader.upload(log, context);
    }
}
