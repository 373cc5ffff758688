package com.amap.sctx.utils;

import android.content.Context;

import com.amap.sctx.core.SctxException;
import com.cynetia.log.SLog;

/**
 * Checks and logs the service's reply to a position upload; an authorization error is thrown.
 */
public class PositionLogUtils {
    public static void logUpload(Context context, String result, String url, boolean isDriver) throws SctxException {
        ApiResponseValidator.checkResponse(context, result, url, !isDriver);
        SLog.i("uploadPosition", "result", url, result);
    }
}
