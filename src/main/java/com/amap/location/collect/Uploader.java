package com.amap.location.collect;

import com.amap.location.collect.data.LocationRecord;

import org.json.JSONObject;

/**
 * A scene's collection: runs a collection manager on the attached configuration, lends its newest record to the
 * network locator's request, and sends a record again through the collection service when that request failed.
 */
public class Uploader {
    private CollectConfig config;
    private CollectionManager manager;

    /** Version of the records it hands out. */
    public static String getVersion() {
        return "1";
    }

    public synchronized void attach(CollectConfig config) {
        this.config = config;
    }

    /** Cloud settings: "grid" turns the crowd-sourced FPS collection on, "track" the track collection. */
    public synchronized void applyConfig(JSONObject json) {
        if (config != null && json != null) {
            config.getHotGridConfig().setGridSwitch(json.optBoolean("grid", config.getHotGridConfig().isGridSwitch()));
            config.getFpsConfig().setTrackEnabled(json.optBoolean("track", config.getFpsConfig().isTrackEnabled()));
        }
    }

    public synchronized void start() {
        if (config != null && manager == null) {
            manager = new CollectionManager(config);
            manager.start();
        }
    }

    public synchronized void stop() {
        if (manager != null) {
            manager.requestStop();
            manager = null;
        }
    }

    public synchronized LocationRecord takeRecord() {
        return manager != null ? manager.getCurrentData() : null;
    }

    public synchronized void onResult(boolean success, LocationRecord record) {
        if (!success && manager != null) {
            manager.sendData(true, record);
        }
    }
}
