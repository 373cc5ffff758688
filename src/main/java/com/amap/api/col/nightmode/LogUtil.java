package com.amap.api.col.nightmode;

/**
 * Error reporting under the name the engine observers use.
 */
public final class LogUtil {
    public static void report(Throwable t, String className, String method) {
        ErrorReporter.report(t, className, method);
    }
}
