package com.amap.location.support.overhead;

/**
 * Whether the car is on an elevated road (navigation's judgement).
 */
public interface OverheadStatusListener {
    void onStatusChanged(long timestampUtc, int statusCode, int subType);
}
