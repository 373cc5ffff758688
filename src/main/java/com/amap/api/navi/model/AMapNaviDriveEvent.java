package com.amap.api.navi.model;

/**
 * A driving event such as hard braking.
 */
public class AMapNaviDriveEvent {
    private final int eventType;

    public AMapNaviDriveEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
