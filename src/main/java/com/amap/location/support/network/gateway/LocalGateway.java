/*
 * Caches successful responses by full URL and replays them until they are older than the
 * configured time to live. The cache is keyed by the exact URL and limited to URLs whose path
 * starts with a configured prefix. update swaps the config and empties the cache. handleResponse
 * fills the cache, and handleRequest reads it and drops expired entries. Every method that touches
 * the map is synchronized on the gateway.
 */
package com.amap.location.support.network.gateway;

import com.amap.location.support.AmapContext;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers GET-like requests to the configured paths from responses it saw before, while they are
 * younger than the configured time to live.
 */
public class LocalGateway {
    /**
     * Replaced as a whole object, so readers see either the old or the new config and never a mix.
     */
    private volatile LocalGatewayConfig config = new LocalGatewayConfig();
    /**
     * Each value is {Long elapsed-realtime time stored, HttpResponse}, keyed by the full URL
     * including its query.
     */
    private final Map<String, Object[]> cache = new HashMap<String, Object[]>();

    public boolean isEnable() {
        return config.enable;
    }

    /**
     * A null config falls back to defaults, which means disabled, no paths and ttl 0. The cache is
     * cleared so that no entry outlives the config that admitted it.
     */
    public synchronized void update(LocalGatewayConfig newConfig) {
        config = newConfig == null ? new LocalGatewayConfig() : newConfig;
        cache.clear();
    }

    private boolean matches(HttpRequest request) {
        if (request == null || request.url == null) {
            return false;
        }
        String path;
        try {
            path = new URI(request.url).getPath();
        } catch (Exception e) {
            return false;
        }
        // With an empty path list nothing matches, so nothing is cached or served.
        for (String p : config.paths) {
            if (path != null && path.startsWith(p)) {
                return true;
            }
        }
        return false;
    }

    public synchronized LocalHttpResponse handleRequest(HttpRequest request) {
        if (!matches(request)) {
            return null;
        }
        Object[] entry = cache.get(request.url);
        if (entry == null) {
            return null;
        }
        long now = AmapContext.getPlatformStatus().getElapsedRealtime();
        // An entry is served while its age is at most ttlMillis. With ttl 60000, stored at 1000
        // and asked at 62000, the age is 61000, so the entry is removed and null returned.
        if (now - (Long) entry[0] > config.ttlMillis) {
            cache.remove(request.url);
            return null;
        }
        HttpResponse saved = (HttpResponse) entry[1];
        // The answer is a LocalHttpResponse, so callers can tell a cached answer from a live one.
        // The headers are copied into the new map, but the body array is the same one the cache
        // holds.
        LocalHttpResponse response = new LocalHttpResponse();
        response.statusCode = saved.statusCode;
        response.headers.putAll(saved.headers);
        response.body = saved.body;
        return response;
    }

    /** Keeps a successful answer with a body for a configured path. */
    public synchronized void handleResponse(HttpResponse response, HttpRequest request) {
        // Failed exchanges, non-200 statuses, empty bodies and non-matching paths are never
        // cached.
        if (response == null || response.errorCode != 0 || response.statusCode != 200 || response.body == null
                || !matches(request)) {
            return;
        }
        // Stores the response object itself with the current elapsed time. A later answer for the
        // same URL replaces it and restarts the entry's time to live.
        cache.put(request.url, new Object[]{AmapContext.getPlatformStatus().getElapsedRealtime(), response});
    }
}
