/*
 * Carries the SDK's HTTP calls over HttpURLConnection. The blocking get and post both run execute
 * with their method, and the callback forms run that same blocking call on a ThreadUtils task,
 * then hand the callback the result and the original request. Failures never throw out of execute;
 * they come back inside the HttpResponse with errorCode -1, so callers check that field instead of
 * catching.
 */
package com.amap.location.platform;

import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.network.INetwork;
import com.amap.location.support.util.ThreadUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The SDK's network on HttpURLConnection. A response carries the body as bytes when the request asks
 * for bytes, else as the open stream.
 */
public class HttpNetwork implements INetwork {

    @Override
    public HttpResponse get(HttpRequest request) {
        return execute(request, "GET");
    }

    @Override
    public HttpResponse post(HttpRequest request) {
        return execute(request, "POST");
    }

    @Override
    public void get(final HttpRequest request, final ICallback callback) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(get(request), request);
            }
        });
    }

    @Override
    public void post(final HttpRequest request, final ICallback callback) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(post(request), request);
            }
        });
    }

    @Override
    public void cancelRequest(HttpRequest request) {
    }

    @Override
    public void updateParams(JSONObject params) {
    }

    private HttpResponse execute(HttpRequest request, String method) {
        HttpResponse response = new HttpResponse();
        try {
            // Everything from opening the connection on sits inside the try, including a bad URL
            // or a null header map. Any Exception therefore ends as errorCode -1 with the
            // exception kept, and statusCode stays as the new response had it.
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setRequestMethod(method);
            // One value serves both timeouts; with HttpURLConnection a zero means wait without
            // limit.
            conn.setConnectTimeout(request.timeout);
            conn.setReadTimeout(request.timeout);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // A GET never sends a body, and a POST with a null body sends none either.
            if ("POST".equals(method) && request.body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(request.body);
                } catch (IOException e) {
                    // On a failed write the stream is closed and the connection dropped before the
                    // exception is rethrown, so the outer catch only has to record the error.
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                    conn.disconnect();
                    throw e;
                }
                out.close();
            }
            response.statusCode = conn.getResponseCode();
            // Only the first value of each header is kept; the status line's entry has a null key
            // and is skipped.
            for (Map.Entry<String, java.util.List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() != null && !h.getValue().isEmpty()) {
                    response.headers.put(h.getKey(), h.getValue().get(0));
                }
            }
            // Statuses of 400 and up read the error stream, so the error body is still returned.
            InputStream in = response.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (request.returnBytes) {
                response.body = HttpResponse.getResponseBodyBytesFromStream(in, true);
            } else {
                // When bytes are not asked for, the stream is handed over open and the connection
                // is not disconnected here; the caller reads and closes it.
                response.stream = in;
            }
        } catch (Exception e) {
            ALLog.w("httpnet", request.url, e);
            response.errorCode = -1;
            response.errorException = e;
        }
        return response;
    }
}
