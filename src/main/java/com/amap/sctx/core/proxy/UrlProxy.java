package com.amap.sctx.core.proxy;

import java.util.List;

/**
 * Whether a service path is one of the paths routed to the share API.
 */
public class UrlProxy {
    public static boolean containsUri(String uri, List<String> uris) {
        return uri != null && uris != null && uris.contains(formatUrl(uri));
    }

    public static boolean needsProxy(String uri, List<String> route) {
        return containsUri(uri, route);
    }

    /** The path of an address or path, without scheme, host, query and leading or trailing '/'. */
    public static String formatUrl(String url) {
        String path = url.trim().replaceFirst("^[a-zA-Z]+://[^/]*", "");
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.replaceAll("^/+|/+$", "");
    }
}
