/*
 * Screens each incoming location and, when it looks inconsistent, asks the GNSS manager to run the
 * soft algorithm (request type 2) for a limited window. onLocation compares the new fix with
 * previousLocation, with the last four fixes and with the latest soft result in gnssLocation. A
 * positive check starts a 3-second timeout, and every later fix renews the type-2 request until
 * timeoutTask withdraws it. Soft results come back through softListener, which forwards them to
 * the listener and stores them for later checks. The resume and pause methods separately manage
 * request types 1 and 3.
 */
package com.amap.location.fusion.strategy;

import com.amap.location.fusion.iod.DistanceUtils;
import com.amap.location.fusion.iod.FusionOptionsHelper;
import com.amap.location.gnss.GnssAlgoManager;
import com.amap.location.gnss.algo.AlgoCallback;
import com.amap.location.gnss.algo.GnssAlgo;
import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class GnssLocationFilter {

    private GnssAlgoManager gnssManager;

    private AmapLocationListener locationListener;

    private GnssAlgo gnssAlgo;

    /**
     * Receives soft-algorithm results; storing the result in gnssLocation lets later
     * isLocationBogus calls compare reported speeds against it.
     */
    private AlgoCallback softListener = new AlgoCallback() {
        @Override
        public void onLocationResult(int type, AmapLocation location) {
            if (location == null) {
                return;
            }
            if (locationListener != null) {
                locationListener.onLocationChanged(location);
            }
            gnssLocation = location;
            ALLog.i("gnssloc", "agnss soft:" + TextUtils.getLocationLog(location));
        }
    };

    /**
     * The fix from the previous onLocation call, assigned only after the check so the comparison
     * always uses the fix before the current one.
     */
    private AmapLocation previousLocation;

    private AmapLocation gnssLocation;

    private boolean started = false;

    /**
     * True while a type-2 request is being held open by a pending timeoutTask; cleared only when
     * the task runs.
     */
    private boolean delayActive;

    /**
     * Holds at most four fixes, oldest at index 0, guarded by locationLock for readers and the
     * writer.
     */
    private List<AmapLocation> recentLocations = new ArrayList<>();

    private ReentrantReadWriteLock locationLock = new ReentrantReadWriteLock();

    private AmapHandler handler;

    public GnssLocationFilter(GnssAlgoManager gnssManager, AmapLocationListener locationListener, AmapLooper looper) {
        this.gnssAlgo = new GnssAlgo();
        this.locationListener = locationListener;
        this.gnssManager = gnssManager;
        this.gnssAlgo.setCallback(softListener);
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
    }

    // Decides whether the given location looks unreliable enough to request the soft GNSS solution.
    private boolean isLocationBogus(AmapLocation location) {
        if (FusionOptionsHelper.alwaysRequestSoft) {
            return true;
        }
        // If either fix is invalid there is nothing to compare, so no soft request is made.
        if (!AmapLocation.isLocationCorrect(location) || !AmapLocation.isLocationCorrect(previousLocation)) {
            return false;
        }

        float speedKmH = location.getSpeed() * 3.6f;
        float previousSpeedKmH = previousLocation.getSpeed() * 3.6f;
        // Both fixes slow, for example 2 m/s (7.2 km/h) and 1.5 m/s (5.4 km/h), are treated as
        // plausible regardless of position jumps.
        if (-1 <= speedKmH && speedKmH <= 10 && -1 <= previousSpeedKmH && previousSpeedKmH <= 10) {
            return false;
        }

        // UTC times are in milliseconds, so maxIntervalSec is scaled by 1000 before comparing the
        // gap.
        if (location.getLocationUtcTime() - previousLocation.getLocationUtcTime() > GnssAlgoConfig.maxIntervalSec * 1000) {
            return true;
        }


        if (speedKmH < -1) {
            return true;
        }

        // Compares the speed implied by the displacement with the mean reported speed: 100 m
        // covered in 1 s gives 360 km/h, against a mean of 50 km/h a difference of 310.
        if (speedKmH > GnssAlgoConfig.minCheckSpeedKmh && Math.abs(calcSpeedKmh(location, previousLocation) - (speedKmH + previousSpeedKmH) / 2.0) > GnssAlgoConfig.speedDiffThreshold) {
            return true;
        }

        if (Math.abs(speedKmH - previousSpeedKmH) > GnssAlgoConfig.speedChangeThreshold) {
            return true;
        }

        // A smaller mismatch counts only when the recent history moves at a steady speed, so noisy
        // histories do not trigger it.
        if (Math.abs(calcSpeedKmh(location, previousLocation) - (speedKmH + previousSpeedKmH) / 2.0) > GnssAlgoConfig.stableSpeedDiffThreshold) {
            if (isSpeedStable()) {
                return true;
            }
        }

        if (!AmapLocation.isLocationCorrect(gnssLocation)) {
            return false;
        }

        // Starting at 3000 means only fixes within 2000 ms of the soft result qualify; if none
        // does, closest stays the current fix and the check below returns false.
        long timeDiff = 3000;
        AmapLocation closest = location;
        locationLock.readLock().lock();
        try {
            for (AmapLocation amapLocation : recentLocations) {
                long diff1 = Math.abs(amapLocation.getLocationUtcTime() - gnssLocation.getLocationUtcTime());
                if (diff1 <= 2000 && diff1 < timeDiff) {
                    timeDiff = diff1;
                    closest = amapLocation;
                }
            }
        } finally {
            locationLock.readLock().unlock();
        }
        if (timeDiff > 2000) {
            return false;
        }

        float gnssSpeedKmH = gnssLocation.getSpeed() * 3.6f;
        float closestSpeedKmH = closest.getSpeed() * 3.6f;
        // A reported speed within 20 km/h of the soft solution's speed is accepted.
        if (Math.abs(closestSpeedKmH - gnssSpeedKmH) <= 20) {
            return false;
        }

        int satnum = gnssLocation.getOptAttrInt("satunms", -1);
        // Speed accuracy is converted to km/h so it can be compared with the 20 km/h limit.
        double accuracy = gnssLocation.getSpeedAccuracyMetersPerSecond() * 3.6f;
        if (accuracy < 20 && satnum >= GnssAlgoConfig.minSatelliteCount) {
            return true;
        }
        double mean = gnssLocation.getOptAttrDouble("chipSpeedConfidence", -1) * 3.6f;
        // Otherwise the soft result wins only if the confidence exceeds four times the accuracy;
        // the zero check keeps the division from running on a zero accuracy.
        if (mean < 0 || accuracy == 0 || !(mean / accuracy > 4)) {
            return false;
        }
        return true;
    }

    /**
     * Returns km/h by dividing the distance by the time gap in seconds and multiplying by 3.6, the
     * factor from per-second to per-hour kilometre speed. Identical timestamps return
     * Float.MAX_VALUE, which makes every threshold comparison fail as a large deviation.
     */
    private double calcSpeedKmh(AmapLocation amapLocation1, AmapLocation amapLocation2) {
        double intervalSec = Math.abs(amapLocation1.getLocationUtcTime() - amapLocation2.getLocationUtcTime()) / 1000.0;
        if (intervalSec == 0) {
            return Float.MAX_VALUE;
        }
        return DistanceUtils.distance(amapLocation1.getLongitude(), amapLocation1.getLatitude(),
                amapLocation2.getLongitude(), amapLocation2.getLatitude()) / intervalSec * 3.6;
    }

    /**
     * Needs four fixes to get three consecutive interval speeds, each of which must lie within 20
     * km/h of their mean: 40, 50 and 60 (mean 50) is stable, while 10, 50 and 90 is not.
     */
    private boolean isSpeedStable() {
        if (recentLocations.size() < 4) {
            return false;
        }
        locationLock.readLock().lock();
        try {
            double speedKmh1 = calcSpeedKmh(recentLocations.get(3), recentLocations.get(2));
            double speedKmh2 = calcSpeedKmh(recentLocations.get(2), recentLocations.get(1));
            double speedKmh3 = calcSpeedKmh(recentLocations.get(1), recentLocations.get(0));
            double speedKmhMean = (speedKmh1 + speedKmh2 + speedKmh3) / 3;
            if (Math.abs(speedKmh1 - speedKmhMean) > 20 ||
                    Math.abs(speedKmh2 - speedKmhMean) > 20 ||
                    Math.abs(speedKmh3 - speedKmhMean) > 20) {
                return false;
            }
        } finally {
            locationLock.readLock().unlock();
        }
        return true;
    }

   /**
    * Runs 3000 ms after the last suspicious fix, withdrawing the type-2 request and ending the
    * window in which normal fixes renew it.
    */
   private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (gnssManager != null) {
                gnssManager.removeAlgoRequest(2);
            }
            delayActive = false;
        }
    };

    public void onLocation(AmapLocation amapLocation) {
        if (!GnssAlgoConfig.netSoftCheckEnabled) {
            return;
        }
        if (gnssManager == null) {
            return;
        }
        // Measurements are started on every accepted call, before the check decides whether the
        // soft algorithm is needed.
        gnssManager.startMeasurements();
        if (isLocationBogus(amapLocation)) {
            gnssManager.requestAlgo(2, gnssAlgo);
            if (handler != null) {
                // Removing first keeps a single pending timeout, so each suspicious fix restarts
                // the 3-second window instead of stacking tasks.
                handler.removeCallbacks(timeoutTask);
                handler.postDelayed(timeoutTask, 3000);
                delayActive = true;
            }
        } else if (delayActive) {
            gnssManager.requestAlgo(2, gnssAlgo);
        }
        previousLocation = amapLocation;

        // Added after the check, so the history scan in isLocationBogus sees only earlier fixes.
        addRecentLocation(amapLocation);
    }

    private void addRecentLocation(AmapLocation amapLocation) {
        locationLock.writeLock().lock();
        try {
            recentLocations.add(amapLocation);
            if (recentLocations.size() > 4) {
                recentLocations.remove(0);
            }
        } finally {
            locationLock.writeLock().unlock();
        }
    }

    public void resumeGnss() {
        if (!GnssAlgoConfig.baseAlgoEnabled) {
            return;
        }
        // The started flag keeps repeated resumes from issuing duplicate type-1 requests, and
        // pauseGnss only removes a request after a resume.
        if (!started && gnssManager != null) {
            gnssManager.requestAlgo(1, gnssAlgo);
        }
        started = true;
    }

    public void pauseGnss() {
        if (!GnssAlgoConfig.baseAlgoEnabled) {
            return;
        }
        if (started && gnssManager != null) {
            gnssManager.removeAlgoRequest(1);
        }
        started = false;
    }

    public void resumeGnssFast() {
        if (!GnssAlgoConfig.frequentAlgoEnabled) {
            return;
        }
        gnssManager.requestAlgo(3, gnssAlgo);
    }

    public void pauseGnssDelay() {
        if (!GnssAlgoConfig.frequentAlgoEnabled) {
            return;
        }
        gnssManager.removeAlgoRequest(3);
    }

    /**
     * Removes only the pending task; delayActive and any type-2 request are left as they are.
     */
    public void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }
}
