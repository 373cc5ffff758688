/*
 * Turns raw measurement events into GnssFixResult objects through the native RTK core.
 * solveWithMode sends low modes to a single solve of the newest event and modes 6 and up to
 * solveEvents, which solves every event in order. Both paths go through solveSingleEvent, which
 * builds the observation, calls the core and maps its solution into a fix. recordStatus and
 * recordResultType only bump cloud counters from a result's fields, and lastRgm is overwritten by
 * every solve that finds the native core available.
 */
package com.amap.location.gnss.algo.core;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.security.INativeAbility;
import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.LinkInfo;
import com.amap.location.support.security.gnssrtk.RtkSolM;
import com.amap.location.support.util.CloudSdkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Solves a fix from raw measurements with the native RTK core: builds the observation of an event,
 * hands the reference fix over as base position and turns the native solution (lat, lon, alt and the
 * east/north velocity) into a "gps" fix. The solve type or mode goes to the core as its version.
 */
public class GnssSolver {
    /** The observation of the last solve, sent on to the main process. */
    public static volatile Object lastRgm;

    public static GnssFixResult solveWithMode(int mode, long time, List<AmapGnssMeasurementsEvent> events,
            AmapLocation gga, AmapLocation rmc, boolean indoor) {
        if (events == null || events.isEmpty()) {
            return null;
        }
        // Modes 6 and above solve every event with solve type 6; lower modes pass the mode itself
        // as the solve type for the newest event only.
        if (mode >= 6) {
            return solveEvents(time, events, gga, rmc, indoor, false);
        }
        return solveSingleEvent(mode, time, events.get(events.size() - 1), gga, rmc, indoor, mode, null);
    }

    /** excluded: svids the solve leaves out (null for none). */
    public static GnssFixResult solveSingleEvent(int mode, long time, AmapGnssMeasurementsEvent event,
            AmapLocation gga, AmapLocation rmc, boolean indoor, int solveType, int[] excluded) {
        GnssFixResult result = new GnssFixResult();
        // The chip (gga) fix is preferred as reference; refSource is 1 whenever gga is null, even
        // when rmc is null too.
        AmapLocation ref = gga != null ? gga : rmc;
        result.refSource = gga != null ? 0 : 1;
        if (event == null || event.clock == null || event.measurementList == null) {
            // Early returns give status {0, 0}, result type 0 and no location.
            return result;
        }
        INativeAbility core = AmapContext.getNativeAbility();
        if (core == null) {
            return result;
        }
        GnssObservation obs = new GnssObservation();
        obs.timestamp = event.unixTimeMillis;
        obs.clock = event.clock;
        obs.measurements = new ArrayList<AmapGnssMeasurement>();
        for (AmapGnssMeasurement m : event.measurementList) {
            if (!contains(excluded, m.svid)) {
                obs.measurements.add(m);
            }
        }
        // Stored before the native call, so it holds this observation even when the solve then
        // fails.
        lastRgm = obs;
        double[] accuracies = new double[2];
        double[] base = ref == null ? new double[3]
                : new double[]{ref.getLatitude(), ref.getLongitude(), ref.getAltitude()};
        RtkSolM sol = new RtkSolM();
        int stat = core.rtknchip(obs, solveType, accuracies, base, new int[64], new double[64], sol, new LinkInfo());
        // Position counts as ok when the core returns a positive status; velocity also needs a
        // positive speed accuracy.
        result.statusFlags[0] = stat > 0 ? 1 : 0;
        result.statusFlags[1] = stat > 0 && accuracies[1] > 0 ? 1 : 0;
        result.resultType = sol.stat;
        result.satCount = sol.ns;
        if (stat <= 0) {
            return result;
        }
        AmapLocation location = new AmapLocation("gps", 1, 0);
        location.setLatitude(sol.position[0]);
        location.setLongitude(sol.position[1]);
        location.setAltitude(sol.position[2]);
        location.setAccuracy((float) accuracies[0]);
        // speed[3] is east and speed[4] is north, so east 3 and north 4 m/s give a speed of 5 and
        // a bearing of atan2(3, 4) ≈ 36.9°.
        location.setSpeed((float) Math.hypot(sol.speed[3], sol.speed[4]));
        double bearing = Math.toDegrees(Math.atan2(sol.speed[3], sol.speed[4]));
        // atan2 yields -180..180, and negatives are shifted into 0..360; for example, due west
        // (east -1, north 0) gives -90, stored as 270.
        location.setBearing((float) (bearing < 0 ? bearing + 360 : bearing));
        location.setSpeedAccuracyMetersPerSecond((float) accuracies[1]);
        location.setLocationUtcTime(event.unixTimeMillis);
        location.setLocationTickTime(event.tickTime);
        location.putOptAttr("satelliteCount", sol.ns);
        result.location = location;
        return result;
    }

    /** Solves each event in turn (the core filters across epochs); the spread of the speeds is the confidence. */
    public static GnssFixResult solveEvents(long time, List<AmapGnssMeasurementsEvent> events, AmapLocation gga,
            AmapLocation rmc, boolean indoor, boolean velocity) {
        if (events == null || events.isEmpty()) {
            return null;
        }
        GnssFixResult last = null;
        double sum = 0;
        double sumSq = 0;
        int n = 0;
        for (AmapGnssMeasurementsEvent event : events) {
            // Every event is solved, not just the last; the returned result is the last event's,
            // even when that event's own solve found no fix.
            last = solveSingleEvent(6, time, event, gga, rmc, indoor, velocity ? 2 : 6, null);
            if (last.location != null) {
                sum += last.location.getSpeed();
                sumSq += last.location.getSpeed() * last.location.getSpeed();
                n++;
            }
        }
        if (n > 0) {
            double mean = sum / n;
            // Population standard deviation of the speeds of the fixes found: speeds 2 and 4 give
            // mean 3 and mean square 10, so sqrt(10 - 9) = 1; the max keeps rounding from
            // producing a negative variance.
            last.speedConfidence = Math.sqrt(Math.max(0, sumSq / n - mean * mean));
        }
        return last;
    }

    public static void recordStatus(int[] statusFlags, boolean indoor) {
        // The counter name is built from parts, for example "soft_status_ok_out" or
        // "soft_status_fail_in".
        CloudSdkUtils.addCount("soft_status_" + (isFailed(statusFlags) ? "fail" : "ok") + (indoor ? "_in" : "_out"));
    }

    public static boolean isFailed(int[] statusFlags) {
        // Null, empty or any position flag other than 1 counts as failed.
        return statusFlags == null || statusFlags.length == 0 || statusFlags[0] != 1;
    }

    public static void recordResultType(int resultType, boolean indoor) {
        CloudSdkUtils.addCount("soft_result_" + resultType + (indoor ? "_in" : "_out"));
    }

    /**
     * A null array matches nothing, so every measurement is kept.
     */
    private static boolean contains(int[] values, int value) {
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }
}
