package com.amap.api.col.nightmode;

import android.content.Context;

/**
 * The start-up steps of the navigation core after the engine is wired: it marks the core
 * initialized, then ready.
 */
public final class NaviBootstrap {
    public static void init(Context context) {
        SdkContext.init(context);
    }

    public static void applyConfig(Context context) {
        NaviFlags.coreInitialized = true;
    }

    public static void startServices(Context context) {
        NaviFlags.coreReady = NaviFlags.coreInitialized;
    }

    public static void scheduleTasks(Context context) {
    }
}
