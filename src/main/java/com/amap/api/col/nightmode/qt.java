package com.amap.api.col.nightmode;

/**
 * Error reporting under its short name.
 */
public final class qt {
    public static void c(Throwable t, String className, String method) {
        ErrorReporter.report(t, className, method);
    }
}
