/*
 * Single entry point for reporting abnormal traffic events. It holds one FeedbackManager, made
 * from the first Context passed in, and passes each accepted report to it. Reports that come
 * closer together than a minimum interval are turned away.
 */
package com.amap.api.feedback;

import android.content.Context;
import android.os.SystemClock;

import com.amap.api.feedback.core.FeedbackManager;
import com.amap.api.feedback.model.TrafficAbnormalInfo;
import com.amap.api.feedback.utils.FeedbackConstant;

/**
 * 异常路况反馈上报Client
 * 用于初始化和调用异常路况反馈上报的所有接口
 */
public class AMapFeedbackClient {

    /**
     * Process-wide instance, created lazily with double-checked locking; every later Context
     * argument is ignored.
     */
    private static AMapFeedbackClient mAMapFeedbackClient;

    private FeedbackManager mFeedbackManager;

    private long lastReportTime;

    private AMapFeedbackClient(Context context) {
        mFeedbackManager = new FeedbackManager(context);
    }


    /**
     * A null context throws even when the instance already exists.
     */
    public static AMapFeedbackClient
        getAmapFeedbackClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        if (mAMapFeedbackClient == null) {
            synchronized (AMapFeedbackClient.class) {
                if (mAMapFeedbackClient == null) {
                    mAMapFeedbackClient = new AMapFeedbackClient(context);
                }
            }
        }
        return mAMapFeedbackClient;
    }

    public boolean onTrafficAbnormalFeedback(TrafficAbnormalInfo trafficAbnormalInfo) {
        try {
            //上报接口调用时间判断，小于5s的拦截
            long currentTime = SystemClock.elapsedRealtime();
            // Uses elapsedRealtime, which is a monotonic clock, so a change to the wall-clock time
            // cannot skip or extend the interval. lastReportTime starts at zero, so the first
            // report passes once uptime exceeds REPORT_INTERVAL.
            if (currentTime - lastReportTime < FeedbackConstant.REPORT_INTERVAL) {
                return false;
            }
            // A report without any location points is rejected without touching the interval
            // timer, so the caller can retry right away.
            if (trafficAbnormalInfo != null && trafficAbnormalInfo.getEventLocationInfos() != null
                && trafficAbnormalInfo.getEventLocationInfos().size() != 0) {
                // The timer is set before the report is queued. A true result only means the
                // report was accepted, not that the upload succeeded.
                lastReportTime = SystemClock.elapsedRealtime();
                mFeedbackManager.reportRoadEvent(trafficAbnormalInfo);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

}
