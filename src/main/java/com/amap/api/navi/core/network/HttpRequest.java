package com.amap.api.navi.core.network;

import java.util.Map;

/**
 * One request of the engine: URL, body, headers and query parameters.
 */
public final class HttpRequest {
    public final String url;
    public final byte[] body;
    public final Map<String, String> headers;
    public final Map<String, String> params;

    public HttpRequest(String url, byte[] body, Map<String, String> headers, Map<String, String> params) {
        this.url = url;
        this.body = body;
        this.headers = headers;
        this.params = params;
    }
}
