/*
 * An eagerly built singleton that keeps the application context rather than the caller's own, so
 * no activity is held. getContext returns null until init has run.
 */
package com.amap.api.col.nightmode;

import android.content.Context;

/**
 * Holds the application context for the SDK's shared parts.
 */
public final class CoreComponents {
    private static final CoreComponents INSTANCE = new CoreComponents();
    private Context context;

    public static CoreComponents getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
