/*
 * Writes SLog lines for requests to, and responses from, a fixed set of route endpoints, and
 * silently ignores every other URL.
 */
package com.amap.sctx.alclog;

import android.text.TextUtils;

import com.cynetia.log.SLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求响应打点
 *
 */
public class SNetLog {

    /**
     * The URL must equal one of these paths exactly, because the check uses String equality, so a
     * value with a host or query string is not logged.
     */
    private static final ArrayList<String> FILTER_URL_MSG = new ArrayList<String>() {
        {
            add("v1/route/query/all");
            add("v1/route/pickup/driving");
            add("v1/route/trip/driving");
        }
    };

    /**
     * 过滤请求响应的url
     *
     * @param url 请求地址
     * @return 是否需要打点
     */
    private static boolean filterUrl(String url) {
        // Uses List.contains, so a null URL is simply not found and nothing is logged.
        return FILTER_URL_MSG.contains(url);
    }

    /**
     * 请求打点 logRequest
     *
     * @param url   url
     * @param orderId orderId
     * @param csid    csid
     */
    public static void logRequest(String url, String orderId, String csid) {
        // The message holds the API path always, and orderId and csid only when they are
        // non-empty, e.g. {"api":"v1/route/trip/driving","orderId":"A1"}.
        if (filterUrl(url)) {
            JSONObject logMsg = new JSONObject();
            try {
                logMsg.put("api", url);
                if (!TextUtils.isEmpty(orderId)) {
                    logMsg.put("orderId", orderId);
                }
                if (!TextUtils.isEmpty(csid)) {
                    logMsg.put("csid", csid);
                }
            } catch (JSONException ignored) {
            }
            // The URL is the event name and "request" the detail, so requests and responses share
            // one event and differ in that field.
            SLog.i("network_library", url, "request",
                    logMsg.toString());
        }
    }

    /**
     * 响应打点 logResponse
     *
     * @param url   url
     * @param orderId orderId
     * @param csid    csid
     * @param code    code
     */
    public static void logResponse(String url, String orderId, String csid, int code) {
        // Filtered in the same way as logRequest, so a response is logged only for the three
        // listed paths.
        if (filterUrl(url)) {
            JSONObject logMsg = new JSONObject();
            try {
                logMsg.put("api", url);
                if (!TextUtils.isEmpty(orderId)) {
                    logMsg.put("orderId", orderId);
                }
                if (!TextUtils.isEmpty(csid)) {
                    logMsg.put("csid", csid);
                }
                // The code is always added, so every logged response carries it.
                logMsg.put("code", code);
            } catch (JSONException ignored) {
            }
            // The response code, as text, takes the place of "request", e.g. "200" for a success.
            SLog.i("network_library", url, String.valueOf(code),
                    logMsg.toString());
        }
    }
}
