/*
 * Keeps the raw JSON text that each config subclass parses in its constructor.
 */
package com.amap.sctx.cloudconfig.bean;

public abstract class BaseCloudConfig {
    public String json;

    public BaseCloudConfig(String json) {
        this.json = json;
    }
}
