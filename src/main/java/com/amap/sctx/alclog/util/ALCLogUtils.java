/*
 * Joins a throwable's message with its full stack trace text for log output.
 */
package com.amap.sctx.alclog.util;

import android.util.Log;

public class ALCLogUtils {

    public static String getExceptionMessage(Throwable e) {
        return e.getMessage() + Log.getStackTraceString(e);
    }
}
