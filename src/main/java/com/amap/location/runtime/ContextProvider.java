/*
 * Keeps one volatile context for the whole SDK. setContext stores the given context's application
 * context, or the given context itself when that is null, and a null argument clears it.
 */
package com.amap.location.runtime;

import android.content.Context;

/**
 * The application Context the location SDK runs in.
 */
public class ContextProvider {
    private static volatile Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext() == null ? context
                : context.getApplicationContext();
    }
}
