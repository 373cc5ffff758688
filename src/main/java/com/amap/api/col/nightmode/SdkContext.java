package com.amap.api.col.nightmode;

import android.content.Context;

/**
 * The application context of the navigation SDK, set once the first session starts.
 */
public final class SdkContext {
    private static Context context;

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    public static Context get() {
        return context;
    }
}
