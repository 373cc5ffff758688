/*
 * Gives out one shared perf-log callback that logs failures under a triple tag. getInstance stores
 * its argument in a static field, so every holder of the single instance logs with the tag from
 * the most recent getInstance call.
 */
package com.amap.sctx.alclog;

import com.cynetia.log.SLog;
import com.cynetia.log.SPerfLog;

public class PerfCallback {
    /**
     * Shared by the single instance and replaced on each getInstance call.
     */
    private static String sTripleTag;

    private SPerfLog.PerfLogCallback perfLogCallback = new SPerfLog.PerfLogCallback() {
        @Override
        public void onFail(int errorCode, String msg) {
            // Logs failures only; success is ignored.
            SLog.e(SLogConstants.TAG_SLOG, SLogConstants.SUB_TIMING_ERROR, sTripleTag, "errorCode:" + errorCode + " | msg:" + msg);
        }

        @Override
        public void onSuccess() {

        }
    };

    public SPerfLog.PerfLogCallback getPerfLogCallback() {
        return perfLogCallback;
    }

    public static PerfCallback getInstance(String tripleTag) {
        sTripleTag = tripleTag;
        // The holder class creates the instance on first access, so it is created once.
        return PerfCallback.SingletonHolder.INSTANCE;
    }

    private PerfCallback() {
    }


    /**
     * 单例持有类
     */
    public static class SingletonHolder {
        private static final PerfCallback INSTANCE = new PerfCallback();

        private SingletonHolder() {

        }
    }
}
