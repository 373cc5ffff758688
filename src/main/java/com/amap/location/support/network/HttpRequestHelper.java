/*
 * Builds the query string of device and product fields from HeaderConfig that is appended to the
 * SDK's requests. Each field is URL-encoded as UTF-8.
 */
package com.amap.location.support.network;

import com.amap.location.support.header.HeaderConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpRequestHelper {
    /** The query parameters every request of the SDK carries, each led by '&'. */
    public static String getCommonParams() {
        StringBuilder sb = new StringBuilder();
        // The result starts with '&', so callers append it after an existing query parameter.
        append(sb, "productId", String.valueOf(HeaderConfig.getProductId()));
        append(sb, "productVersion", HeaderConfig.getProductVersion());
        append(sb, "adiu", HeaderConfig.getAdiu());
        append(sb, "sysVersion", String.valueOf(HeaderConfig.getSystemVersionInt()));
        append(sb, "model", HeaderConfig.getDeviceMode());
        return sb.toString();
    }

    /**
     * A null value becomes an empty value rather than "null". A value "a b" is encoded as "a+b".
     */
    private static void append(StringBuilder sb, String key, String value) {
        try {
            sb.append('&').append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this path does not occur in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
