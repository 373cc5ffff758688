/*
 * Static helpers for trace code: a lazily built SDK description, error reporting that never
 * throws, and truncation of doubles to three decimals, including a speed conversion.
 */
package com.amap.api.trace.util;

import com.amap.api.trace.TraceConfig;
import com.amap.sctx.utils.SCTXUtil;

import unnamed.SdkConfig;
import unnamed.ErrorReporter;

public class TraceUtil {
    private static final String LOG_CLASSNAME = "TraceUtil";
    private static SdkConfig sdkInfo;

    public static SdkConfig getSDKInfo() {
        try {
            // Built once on first call, without synchronization; if building throws, the error is
            // swallowed, null is returned and the next call tries again.
            if (sdkInfo == null) {
                SdkConfig.Builder builder = new SdkConfig.Builder("Trace", "1.0.0", "AMAP_Location_Trace_SDK_Android 1.0.0");
                builder.setPackageNames(TraceConst.PACKAGES.clone());
                builder.setVersion("1.0.0");
                sdkInfo = builder.build();
            }
        } catch (Throwable th) {
        }
        return sdkInfo;
    }

    public static void reportLog(String message, String tag) {
        try {
            // Any failure while reporting is swallowed, so reporting never disturbs the caller.
            ErrorReporter.report(SCTXUtil.getSdkConfig(), tag, message);
        } catch (Throwable th) {
        }
    }

    public static double formatDoubleKeep3Point(double d) {
        // Truncates toward zero instead of rounding: 2.71828 becomes 2718.28, is cast to 2718,
        // then gives 2.718; -1.2349 gives -1.234.
        return ((double) ((long) (d * 1000.0d))) / 1000.0d;
    }

    public static void printLog(int level, String message) {
        if (0 == level) {
            String tag = TraceConfig.LOG_TAG;
        } else {
            String tag = TraceConfig.LOG_TAG;
        }
    }

    public static double formatSpeedKM(double d) {
        // Multiplies by 3.6, the m/s to km/h factor, then truncates to three decimals.
        return formatDoubleKeep3Point(d * 3.6d);
    }
}
