package com.amap.api.col.nightmode;

import android.content.Context;
import android.content.res.Resources;

/**
 * Gives the resources the navigation textures are looked up in: the app's own.
 */
public final class ResourceLoader {
    private static Resources resources;

    public static void init(Context context) {
        resources = context.getApplicationContext().getResources();
    }

    public static Resources getResources(Context context) {
        return resources != null ? resources : context.getResources();
    }
}
