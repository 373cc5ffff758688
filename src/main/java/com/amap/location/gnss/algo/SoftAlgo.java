/*
 * Decides, event by event, whether the GNSS chip is blocked by running the current decision tree
 * over features of the newest measurement event. process takes that event, features turns it into
 * a C/N0 histogram summary plus two motion values from a single-event solve fed to the motion
 * tracker, and select narrows the array by GnssAlgoConfig.featureFlags before prediction. Apart
 * from event 4 while no model exists, the callback hears only when the verdict flips. The tracker
 * and the blocked flag persist between calls, so one instance belongs to one measurement stream.
 */
package com.amap.location.gnss.algo;

import com.amap.location.gnss.algo.core.AmapGnssMeasurementsEvent;
import com.amap.location.gnss.algo.core.GnssFixResult;
import com.amap.location.gnss.algo.core.GnssSolver;
import com.amap.location.gnss.algo.motion.DecisionTree;
import com.amap.location.gnss.algo.motion.HistogramStats;
import com.amap.location.gnss.algo.motion.RequestContext;
import com.amap.location.gnss.algo.motion.VehicleMotionTracker;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.security.gnssrtk.RtkSolM;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Soft GNSS in a fence (algo type 0): from each measurement event it builds the features
 * [count, max, min, mean, p25, p50, p75 of C/N0, heading residual, clock jump], keeps those the model's
 * feature flags name, and lets the current decision tree say whether the chip is blocked (class 1).
 * Events to the callback: 2 blocked, 1 clear, 4 no model.
 */
public class SoftAlgo {
    private final VehicleMotionTracker motionTracker = new VehicleMotionTracker();
    /**
     * Starts false, so a first prediction of clear sends nothing, and only a first blocked verdict
     * produces event 2.
     */
    private boolean blocked;

    public void process(GnssAlgo algo) {
        AlgoCallback callback = algo.getCallback();
        List<AmapGnssMeasurementsEvent> events = algo.getMeasurementEvents();
        if (callback == null || events == null || events.isEmpty()) {
            return;
        }
        DecisionTree tree = RequestContext.getCurrentModel();
        if (tree == null) {
            // Sent on every call while no model is registered, without touching blocked.
            callback.onEvent(4, null);
            return;
        }
        AmapGnssMeasurementsEvent event = events.get(events.size() - 1);
        double[] features = features(event, algo);
        if (features == null) {
            return;
        }
        try {
            // An index in featureFlags beyond the feature array throws inside this try, so it is
            // only logged and no event goes out.
            boolean nowBlocked = tree.predict(select(features, GnssAlgoConfig.featureFlags)) == 1;
            if (nowBlocked != blocked) {
                blocked = nowBlocked;
                callback.onEvent(nowBlocked ? 2 : 1, algo.getLastGpsLocation());
            }
        } catch (RuntimeException e) {
            ALLog.e("gnssalgo", e);
        }
    }

    private double[] features(AmapGnssMeasurementsEvent event, GnssAlgo algo) {
        TreeMap<Double, Long> histogram = new TreeMap<Double, Long>();
        if (event.measurementList != null) {
            for (AmapGnssMeasurement m : event.measurementList) {
                // C/N0 is rounded to whole dB-Hz before counting; for example, readings 30.6 and
                // 31.4 both land in bucket 31.0 with count 2.
                double cn0 = Math.round(m.cn0DbHz);
                Long count = histogram.get(cn0);
                histogram.put(cn0, count == null ? 1 : count + 1);
            }
        }
        if (histogram.isEmpty()) {
            return null;
        }
        List<Double> stats = HistogramStats.summarize(histogram, "0.25,0.5,0.75", "e");
        // Stays {0, 0} when the solve yields no fix.
        double[] motion = new double[2];
        // Solve type 2 on this event alone, with the last chip fix or else the RMC fix as
        // reference; the result is never null, only its location may be.
        GnssFixResult fix = GnssSolver.solveSingleEvent(0, event.unixTimeMillis, event, algo.getLastGpsLocation(),
                algo.getLastRmcLocation(), algo.isIndoor(), 2, null);
        if (fix.location != null) {
            RtkSolM sol = new RtkSolM();
            double heading = Math.toRadians(fix.location.getBearing());
            // The fix's speed is split by bearing into east and north parts: 5 m/s at bearing 90°
            // gives east 5 and north about 0.
            sol.speed[3] = fix.location.getSpeed() * Math.sin(heading);
            sol.speed[4] = fix.location.getSpeed() * Math.cos(heading);
            motion = motionTracker.update(sol, event.tickTime, algo.getSensorSamples() == null
                    ? new ArrayList<>() : algo.getSensorSamples());
        }
        double[] features = new double[stats.size() + 2];
        for (int i = 0; i < stats.size(); i++) {
            features[i] = stats.get(i);
        }
        features[stats.size()] = motion[0];
        features[stats.size() + 1] = motion[1];
        return features;
    }

    /**
     * Picks features by flag index in flag order; for example, flags {0, 3, 8} give {features[0],
     * features[3], features[8]}.
     */
    private static double[] select(double[] features, int[] flags) {
        if (flags == null || flags.length == 0) {
            return features;
        }
        double[] selected = new double[flags.length];
        for (int i = 0; i < flags.length; i++) {
            selected[i] = features[flags[i]];
        }
        return selected;
    }
}
