/*
 * Defines the network layer the SDK talks through, with blocking and callback forms of GET and
 * POST, cancellation and parameter updates.
 */
package com.amap.location.support.network;

import org.json.JSONObject;

/**
 * The network the SDK sends its requests through.
 */
public interface INetwork {
    HttpResponse get(HttpRequest request);

    HttpResponse post(HttpRequest request);

    /**
     * The callback receives both the response and the request it answers, so one callback can
     * serve several requests.
     */
    void get(HttpRequest request, ICallback callback);

    void post(HttpRequest request, ICallback callback);

    void cancelRequest(HttpRequest request);

    void updateParams(JSONObject params);

    interface ICallback {
        void onResponse(HttpResponse response, HttpRequest request);
    }
}
