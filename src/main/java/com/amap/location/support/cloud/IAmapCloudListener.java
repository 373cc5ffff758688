package com.amap.location.support.cloud;

/**
 * Told when the cloud value under its key changes; a null key listens to every change.
 */
public abstract class IAmapCloudListener {
    private final String key;

    public IAmapCloudListener(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public abstract void notifyChange();
}
