/*
 * Pairs one batch of raw measurements with its receiver clock and stamps it at construction with
 * the platform's elapsed-realtime and wall-clock milliseconds, so both times mark when the object
 * was built, not any time inside the clock data.
 */
package com.amap.location.gnss.algo.core;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;

import java.util.List;

/**
 * One GNSS measurement event with the times it was received (elapsed and wall-clock ms).
 */
public class AmapGnssMeasurementsEvent {
    public final List<AmapGnssMeasurement> measurementList;
    public final AmapGnssClock clock;
    public final long tickTime;
    public final long unixTimeMillis;

    public AmapGnssMeasurementsEvent(List<AmapGnssMeasurement> measurementList, AmapGnssClock clock) {
        this.measurementList = measurementList;
        this.clock = clock;
        this.tickTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        this.unixTimeMillis = AmapContext.getPlatformStatus().getCurrentTimeMillis();
    }
}
