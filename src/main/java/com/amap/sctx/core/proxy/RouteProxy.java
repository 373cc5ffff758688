package com.amap.sctx.core.proxy;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The service paths that go to the share API instead of the default host.
 */
public class RouteProxy {
    private static final RouteProxy INSTANCE = new RouteProxy();
    private final CopyOnWriteArrayList<String> shareApiUris = new CopyOnWriteArrayList<>();

    public static RouteProxy getInstance() {
        return INSTANCE;
    }

    public CopyOnWriteArrayList<String> getShareApiUris() {
        return shareApiUris;
    }

    /** The paths currently routed to the share API. */
    public CopyOnWriteArrayList<String> getCurrentRoute() {
        return shareApiUris;
    }
}
