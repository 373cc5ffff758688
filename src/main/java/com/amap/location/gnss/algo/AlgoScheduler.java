/*
 * process solves a 3D-map-aided fix from the newest measurement event of a GnssAlgo. The native
 * core receives the observation, satellites, times and fused reference fix, and returns how many
 * satellites are blocked. The solver then reruns without those PRNs, and a non-null fix goes to
 * the callback tagged softGnssType 3.
 */
package com.amap.location.gnss.algo;

import com.amap.location.gnss.algo.core.AmapGnssMeasurementsEvent;
import com.amap.location.gnss.algo.core.GnssFixResult;
import com.amap.location.gnss.algo.core.GnssSolver;
import com.amap.location.support.AmapContext;
import com.amap.location.support.security.INativeAbility;
import com.amap.location.support.security.gnssrtk.GnssObservation;

import java.util.Arrays;
import java.util.List;

/**
 * 3D-map-aided solutions (algo type 3): the native 3DMA core names the satellites whose line of sight
 * the buildings around the reference fix block; the fix is solved again without them and handed on
 * with softGnssType 3.
 */
public class AlgoScheduler {

    public void process(GnssAlgo algo) {
        AlgoCallback callback = algo.getCallback();
        List<AmapGnssMeasurementsEvent> events = algo.getMeasurementEvents();
        INativeAbility core = AmapContext.getNativeAbility();
        // If any input is missing, process returns without calling back.
        if (callback == null || events == null || events.isEmpty() || core == null) {
            return;
        }
        AmapGnssMeasurementsEvent event = events.get(events.size() - 1);
        GnssObservation obs = new GnssObservation();
        obs.timestamp = event.unixTimeMillis;
        obs.clock = event.clock;
        obs.measurements = event.measurementList;
        // The core fills these 64-slot buffers, and its return value is the count of blocked
        // satellites; a negative value means failure.
        int[] prn = new int[64];
        double[] tow = new double[64];
        int blocked = core.get3DMA1(obs, event.unixTimeMillis, algo.getSatellites(), algo.getSatelliteTime(),
                algo.getFusionResult(), algo.getLocationTime(), prn, tow);
        if (blocked < 0) {
            return;
        }
        GnssFixResult fix = GnssSolver.solveSingleEvent(3, event.unixTimeMillis, event, algo.getLastGpsLocation(),
                algo.getFusionResult(), algo.isIndoor(), 3, Arrays.copyOf(prn, Math.min(blocked, prn.length)));
        if (fix.location == null) {
            return;
        }
        fix.location.putOptAttr("softGnssType", 3);
        // The fix is reported with type -1.
        callback.onLocationResult(-1, fix.location);
    }
}
