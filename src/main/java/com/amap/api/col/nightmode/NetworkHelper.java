/*
 * Turns an engine request into an HttpRequest and hands it to HttpClient. toHttpRequest flattens
 * the JSON parameter string into query parameters, adds the app key and the device id, and sets
 * fixed headers, while the engine's data becomes the body. buildPayload and getText are the encode
 * and decode helpers around that exchange.
 */
package com.amap.api.col.nightmode;

import android.content.Context;
import android.util.Base64;

import com.amap.api.navi.core.network.HttpClient;
import com.amap.api.navi.core.network.HttpRequest;
import com.autonavi.ae.guide.NaviNetworkRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the engine's requests: its JSON parameters go in the query, its data in the body.
 */
public final class NetworkHelper {
    /** Wraps engine data in a versioned JSON envelope, as the servers of type 1 expect. */
    public static byte[] buildPayload(String version, byte[] data) throws Exception {
        JSONObject json = new JSONObject();
        json.put("ver", version);
        // NO_WRAP keeps the Base64 text on one line, and null data becomes an empty string rather
        // than a JSON null.
        json.put("data", data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP));
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static NetworkResponse sendRequest(Context context, NaviNetworkRequest request) throws Exception {
        // The flag is true exactly when the request carries body data; sendRouteRequest passes
        // true in every case.
        return HttpClient.request(request.data != null, toHttpRequest(context, request));
    }

    public static NetworkResponse sendRouteRequest(Context context, NaviNetworkRequest request) throws Exception {
        return HttpClient.request(true, toHttpRequest(context, request));
    }

    public static String getText(NetworkResponse response) {
        // Returns null when the response or its body is missing; otherwise the body is decoded as
        // UTF-8.
        return response == null || response.body == null ? null : new String(response.body, StandardCharsets.UTF_8);
    }

    private static HttpRequest toHttpRequest(Context context, NaviNetworkRequest request) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (request.requestParameters != null && !request.requestParameters.isEmpty()) {
            // Each top-level value is stored in its string form; for example, {"a":1,"b":"x"}
            // gives a="1" and b="x".
            JSONObject json = new JSONObject(request.requestParameters);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, json.optString(key));
            }
        }
        // These are added after the engine's parameters, so they override any engine parameter
        // with the same name.
        params.put("key", AuthHelper.getKey(context));
        // On first use this also creates and stores the device id.
        params.put("adiu", DeviceHelper.getAdiu(context));
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/octet-stream");
        headers.put("User-Agent", NaviSdkConfig.getSdkInfo().userAgent);
        return new HttpRequest(request.url, request.data, headers, params);
    }
}
