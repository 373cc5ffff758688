// Stand-in for the outside indoor signal-gathering SDK: keeps the config it was started with and whether it runs.
package com.amap.api.col.nightmode;

import org.json.JSONObject;

public class GatherSdk {
    private JSONObject config;
    private boolean running;

    public void start(JSONObject config) {
        this.config = config;
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public JSONObject getConfig() {
        return config;
    }
}
