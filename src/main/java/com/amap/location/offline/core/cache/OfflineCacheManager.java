/*
 * Ties the shared CacheStore to a start, pause, resume and stop lifecycle: start opens the store,
 * and pause or stop drop expired rows through flush only while running.
 */
package com.amap.location.offline.core.cache;

import com.amap.location.offline.LocationConfig;
import com.amap.location.offline.LocationContext;
import com.amap.location.offline.core.store.CacheStore;

/**
 * Keeps the offline cache store for the locator's lifetime: written out when paused or stopped.
 */
public class OfflineCacheManager {
    private final LocationContext context;
    private final LocationConfig config;
    /**
     * Set by start and resume and cleared only by stop, so pause can flush repeatedly but stop
     * flushes once.
     */
    private boolean running;

    public OfflineCacheManager(LocationContext context, LocationConfig config) {
        this.context = context;
        this.config = config;
    }

    public void start() {
        running = true;
        CacheStore.getInstance();
    }

    public void pause() {
        if (running) {
            CacheStore.getInstance().flush();
        }
    }

    public void resume() {
        running = true;
    }

    public void stop() {
        if (running) {
            CacheStore.getInstance().flush();
            running = false;
        }
    }
}
