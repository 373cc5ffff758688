/*
 * Holds the settings for one file download: source url, destination path, retry count, priority, a
 * from value, whether resuming is allowed and a timeout in seconds. It is a plain holder with no
 * validation; each setter stores its value and the matching getter returns it unchanged.
 */
package com.cynetia.network.api.http.request;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public final class DownloadRequest {
    /**
     * Priority levels are spaced 100 apart, from 0 up to 300; setPriority accepts any int, not
     * only these four.
     */
    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_NORMAL = 100;
    public static final int PRIORITY_HIGH = 200;
    public static final int PRIORITY_IMMEDIATE = 300;

    private String mUrl;
    private String mDestinationPath;
    private int mRetryCount = 1;
    private int mPriority = PRIORITY_NORMAL;
    private int mFrom;
    private boolean mAllowResume = true;
    /**
     * Kept as a double, so a fractional timeout such as 0.5 seconds is stored without rounding.
     */
    private double mTimeoutSeconds = 60;

    public String getDestinationPath() {
        return mDestinationPath;
    }

    public int getFrom() {
        return mFrom;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public double getTimeoutSeconds() {
        return mTimeoutSeconds;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isAllowResume() {
        return mAllowResume;
    }

    public void setAllowResume(boolean allowResume) {
        mAllowResume = allowResume;
    }

    public void setDestinationPath(String destinationPath) {
        mDestinationPath = destinationPath;
    }

    public void setFrom(int from) {
        mFrom = from;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setRetryCount(int retryCount) {
        mRetryCount = retryCount;
    }

    public void setTimeoutSeconds(double timeoutSeconds) {
        mTimeoutSeconds = timeoutSeconds;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
