package com.amap.api.col.nightmode;

import android.util.Log;

/**
 * Reports a caught failure of the navigation SDK to the log, with the class and method it came from.
 */
public final class ErrorReporter {
    private static final String TAG = "AMapNaviError";

    public static void report(Throwable t, String className, String method) {
        Log.e(TAG, className + "." + method, t);
    }
}
