/*
 * Solves the newest GNSS measurement event against the last chip location to produce a drift-check
 * location with a speed noise estimate. The location goes to the callback when quality checks
 * pass, and the attempt is then reported upstream. With driftSolveType "spp", two single-event
 * solves run and the second one supplies the speed accuracy used as chipSpeedNoise. Any other type
 * runs a multi-event solve whose speedConfidence is used instead. UpTunnel counters record whether
 * the location was delivered, rejected by the "tkf" limits, or ineligible.
 */
package com.amap.location.gnss.algo;

import com.amap.location.gnss.algo.core.AmapGnssMeasurementsEvent;
import com.amap.location.gnss.algo.core.GnssFixResult;
import com.amap.location.gnss.algo.core.GnssSolver;
import com.amap.location.gnss.net.GnssReportSender;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.CloudSdkUtils;

import java.util.List;

public class GnssDriftChecker {

    public void checkDrift(GnssAlgo gnssAlgo) {
        if (HeaderConfig.getSystemVersionInt() < 26) {
            return;
        }
        try {
            List<AmapGnssMeasurementsEvent> events = gnssAlgo.getMeasurementEvents();
            if (events == null || events.size() <= 0) {
                return;
            }
            AmapGnssMeasurementsEvent event = events.get(events.size() - 1);
            if (event == null || event.measurementList == null || event.clock == null) {
                return;
            }
            AmapLocation lastGga = gnssAlgo.getLastGpsLocation();
            if (lastGga == null) {
                ALLog.i("gnssdrift", "gnss drift no gps");
                return;
            }
            CloudSdkUtils.addCount("request_agnss_drift_count");
            long lastTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            GnssFixResult fixResult = null;
            // -10 stands for no noise estimate. The positivity check below fails for it, so a
            // solve with no location is never delivered.
            double chipSpeedNoise = -10.0;
            if ("spp".equals(GnssAlgoConfig.driftSolveType)) {
                // The two solves differ only in the seventh argument, 1 versus 2. A null from
                // either one ends the check with no counter and no report.
                fixResult = GnssSolver.solveSingleEvent(0, lastTime, event, lastGga, null, false, 1, null);
                if (fixResult == null) {
                    return;
                }
                GnssFixResult fixResult2 = GnssSolver.solveSingleEvent(0, lastTime, event, lastGga, null, false, 2, null);
                if (fixResult2 == null) {
                    return;
                }
                if (fixResult2.location != null) {
                    chipSpeedNoise = fixResult2.location.getSpeedAccuracyMetersPerSecond();
                }
            } else {
                fixResult = GnssSolver.solveEvents(lastTime, events, lastGga, null, false, true);
                if (fixResult == null) {
                    return;
                }
                if (fixResult.location != null) {
                    chipSpeedNoise = fixResult.speedConfidence;
                }
            }
            AlgoCallback callback = gnssAlgo.getCallback();
            if (callback != null && fixResult.location != null) {
                // Delivery needs the first two status flags to equal 1 and both the location's
                // speed accuracy and chipSpeedNoise to be positive. Otherwise counter 100739 is
                // recorded.
                if (fixResult.statusFlags[0] == 1 && fixResult.statusFlags[1] == 1
                        && fixResult.location.getSpeedAccuracyMetersPerSecond() > 0.0 && chipSpeedNoise > 0.0) {

                    // Under "tkf", a resultType 0 result is still withheld when speed accuracy
                    // exceeds 1 m/s, fewer than 10 satellites were used, or speed exceeds 120
                    // km/h. For example, 34 m/s is 122.4 km/h and is rejected.
                    if ("tkf".equals(GnssAlgoConfig.driftSolveType) && fixResult.resultType == 0 && (
                            fixResult.location.getSpeedAccuracyMetersPerSecond() > 1.0
                                    || fixResult.satCount < 10
                                    || fixResult.location.getSpeed() * 3.6D > 120.0)) {
                        UpTunnel.addCount(100740);
                    } else {
                        fixResult.location.putOptAttr("chipSpeedConfidence", chipSpeedNoise);
                        fixResult.location.putOptAttr("softGnssType", 2);
                        CloudSdkUtils.addCount("agnss_drift_count");
                        callback.onLocationResult(-1, fixResult.location);
                        UpTunnel.addCount(100738);
                    }
                } else {
                    UpTunnel.addCount(100739);
                }
            } else {
                UpTunnel.addCount(100739);
            }
            // The report is sent whether or not a location was delivered. Level 0 reports only
            // failures, and level 2 or a failure attaches the full event list.
            boolean isFail = GnssSolver.isFailed(fixResult.statusFlags);
            if (GnssAlgoConfig.driftReportLevel == 0 && !isFail) {
                return;
            }
            boolean allRgb = GnssAlgoConfig.driftReportLevel == 2 || isFail;
            GnssReportSender.reportDrift(lastTime, fixResult, allRgb ? events : null, lastGga, gnssAlgo.getReportInfo(),
                    gnssAlgo.getReportExtra(), chipSpeedNoise);

        } catch (Exception e) {
            ALLog.e("gnssdrift", e);
        }
    }
}
