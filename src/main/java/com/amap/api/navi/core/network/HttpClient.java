/*
 * Performs one blocking HTTP exchange for an HttpRequest and wraps the result in a
 * NetworkResponse. request builds the URL through buildUrl and applies the NetworkConfig timeouts
 * and the headers. For POST it writes the body, then it reads the status, headers and body. The
 * connection is disconnected in every case, including on exceptions, which propagate to the
 * caller.
 */
package com.amap.api.navi.core.network;

import com.amap.api.col.nightmode.NetworkResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the engine's requests over HttpURLConnection: the parameters go in the query, the body
 * (POST) as it is.
 */
public final class HttpClient {
    public static NetworkResponse request(boolean post, HttpRequest request) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(buildUrl(request)).openConnection();
        try {
            conn.setConnectTimeout(NetworkConfig.connectionTimeout);
            conn.setReadTimeout(NetworkConfig.soTimeout);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (request.headers != null) {
                for (Map.Entry<String, String> h : request.headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // A POST with a null body still opens and closes the output stream, so an empty body
            // is sent.
            if (post) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    if (request.body != null) {
                        out.write(request.body);
                    }
                }
            }
            NetworkResponse response = new NetworkResponse();
            response.code = conn.getResponseCode();
            response.headers = conn.getHeaderFields();
            // A status of 400 or above reads the error stream, which may be null. Those bytes are
            // read but the body is then set to null, so callers detect failure from the code and
            // the null body.
            InputStream in = response.code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream body = in) {
                    byte[] b = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until read reports the end of the stream.
                    while ((n = body.read(b)) > 0) {
                        buf.write(b, 0, n);
                    }
                }
            }
            response.body = response.code < 400 ? buf.toByteArray() : null;
            return response;
        } finally {
            conn.disconnect();
        }
    }

    private static String buildUrl(HttpRequest request) throws Exception {
        String url = request.url;
        // The override replaces the scheme, host and port, while getFile keeps the path and the
        // query.
        if (NetworkConfig.hostOverride != null) {
            URL u = new URL(url);
            url = NetworkConfig.hostOverride + u.getFile();
        }
        // Without parameters the URL is returned unchanged.
        if (request.params == null || request.params.isEmpty()) {
            return url;
        }
        // Example: a URL ending in route?a=1 with params b="x y" and c=null becomes
        // route?a=1&b=x+y&c=. The '&' joins onto an existing query, URLEncoder turns the space
        // into '+', and a null value becomes empty. The order follows the map's iteration order.
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> p : request.params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
