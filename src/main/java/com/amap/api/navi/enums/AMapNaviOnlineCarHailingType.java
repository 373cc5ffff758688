package com.amap.api.navi.enums;

/**
 * Ride-hailing phase of the session: none, driving to the pick-up, or carrying the passenger.
 */
public enum AMapNaviOnlineCarHailingType {
    NONE(0), PICKUP(1), TRANSPORT(2);

    private final int value;

    AMapNaviOnlineCarHailingType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
