/*
 * Per-instance trace sampling interval in milliseconds, defaulting to TraceConst's value; DEBUG
 * and LOG_TAG are mutable statics shared by every instance.
 */
package com.amap.api.trace;

import com.amap.api.trace.util.TraceConst;

/**
 * 轨迹采集配置
 */
public class TraceConfig {
    public static boolean DEBUG = TraceConst.DEBUG;
    public static String LOG_TAG = "AMapTrace";

    /**
     * 采集间隔，毫秒
     */
    private long traceInterval = TraceConst.DEFAULT_TRACE_INTERVAL;

    public long getTraceInterval() {
        return traceInterval;
    }

    public void setTraceInterval(long traceInterval) {
        this.traceInterval = traceInterval;
    }
}
