package com.amap.api.navi.core;

/**
 * The network module's trace points, written to the full-link log.
 */
public final class NaviTrace {
    public static void record(String module, String msg) {
        FullLinkLog.logWithModule(module, msg);
    }
}
