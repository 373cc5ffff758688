package com.amap.location.upload.batch;

/**
 * Outcome of one batch upload: 1 success, 0 failure, -1 rate limited (send again after delay ms).
 */
public class UploadResult {
    public static final UploadResult DEFAULT = new UploadResult(0, 0);

    public final int status;
    public final long delay;

    public UploadResult(int status, long delay) {
        this.status = status;
        this.delay = delay;
    }
}
