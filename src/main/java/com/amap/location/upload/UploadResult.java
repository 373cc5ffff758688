package com.amap.location.upload;

/**
 * Outcome of one upload: 1 success, 0 failure, -1 rate limited (resend after resendDelay ms).
 */
public class UploadResult {
    public static final UploadResult DEFAULT = new UploadResult(0, 0);

    public final int result;
    public final long resendDelay;

    public UploadResult(int result, long resendDelay) {
        this.result = result;
        this.resendDelay = resendDelay;
    }
}
