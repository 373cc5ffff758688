/*
 * Logs a Throwable as a JSON string holding an optional orderId and the error message, under the
 * "sctxException" category.
 */
package com.amap.sctx.alclog;

import android.text.TextUtils;

import com.amap.sctx.alclog.util.ALCLogUtils;
import com.cynetia.log.SRLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SExceptionLog {
    public static void e(String tripleTag, Throwable cause) {
        // Passes a null orderId, which TextUtils.isEmpty treats as empty, so no orderId key is
        // added.
        e(tripleTag, null, cause);
    }

    public static void e(String tripleTag, String orderId, Throwable cause) {
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(orderId)) {
                object.put("orderId", orderId);
            }

            object.put("error", ALCLogUtils.getExceptionMessage(cause));
        } catch (JSONException ignored) {

        }
        SRLog.e("sctxException", tripleTag, orderId, object.toString());
    }
}
