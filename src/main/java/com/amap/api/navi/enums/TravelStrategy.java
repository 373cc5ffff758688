package com.amap.api.navi.enums;

/**
 * Route count of a ride, walk or e-bike calculation.
 */
public enum TravelStrategy {
    SINGLE(1000), MULTIPLE(1001);

    private final int value;

    TravelStrategy(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
