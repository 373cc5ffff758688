/*
 * Runs a throttled software GNSS solve on the raw measurement events held by GnssAlgo, reports the
 * outcome upstream and hands any solved location to the algorithm callback. report is the entry
 * point: it picks a solver mode, records the solver status and sends a report through
 * GnssReportSender when configured to or when the solve failed. It then forwards the solver's last
 * raw record through reportMergeRgm, and only after that delivers the location. lastTimeMillis and
 * lastLocation drive the throttle, while stableCount carries over between calls so that mode 6
 * waits for a run of strong epochs.
 */
package com.amap.location.gnss.algo;

import com.amap.location.gnss.algo.core.AmapGnssMeasurementsEvent;
import com.amap.location.gnss.algo.core.GnssFixResult;
import com.amap.location.gnss.algo.core.GnssSolver;
import com.amap.location.gnss.net.GnssReportSender;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapMergeSoftRgm;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.fusion.RemoteProcessHelper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.CloudSdkUtils;
import com.amap.location.support.util.IOUtils;

import java.util.List;

public class AgnssSoftReporter {

    /**
     * Time of the last solve attempt. It is set before solving, so an empty or failed attempt
     * still starts a new interval.
     */
    private long lastTimeMillis;
    /**
     * Last delivered location. While it is null the interval check is skipped, so every call
     * retries until one location has gone out.
     */
    private AmapLocation lastLocation;

    private boolean indoorFlag = false;
    /**
     * Number of consecutive calls whose newest event had at least 10 good measurements. Any weaker
     * epoch resets it to 0.
     */
    private int stableCount = 0;

    public void report(GnssAlgo gnssAlgo) {
        if (HeaderConfig.getSystemVersionInt() < 26) {
            return;
        }
        long currentTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        // Example: with softSolveInterval 1000 and a previous attempt at t=5000, a call at t=5600
        // returns early and a call at t=6000 proceeds.
        if (lastLocation != null && currentTime - lastTimeMillis < GnssAlgoConfig.softSolveInterval) {
            return;
        }
        lastTimeMillis = currentTime;
        try {
            List<AmapGnssMeasurementsEvent> events = gnssAlgo.getMeasurementEvents();
            if (events == null || events.size() <= 0) {
                return;
            }
            CloudSdkUtils.addCount("request_agnss_soft_count");
            AmapLocation lastGga = gnssAlgo.getLastGpsLocation();
            AmapLocation lastNmeaRmc = gnssAlgo.getLastRmcLocation();
            indoorFlag = gnssAlgo.isIndoor();
            GnssFixResult fixResult;
            if (GnssAlgoConfig.softSolveMode == 6) {
                //模式6：连续稳定次数不足5次时先使用模式4
                updateStableCount(events);
                // updateStableCount increments before this check, so within a stable run calls one
                // to four use mode 4 and the fifth call is the first to use mode 6.
                if (stableCount < 5) {
                    fixResult = GnssSolver.solveWithMode(4, lastTimeMillis, events, lastGga, lastNmeaRmc, indoorFlag);
                } else {
                    fixResult = GnssSolver.solveWithMode(GnssAlgoConfig.softSolveMode, lastTimeMillis, events, lastGga, lastNmeaRmc, indoorFlag);
                }
            }else {
                fixResult = GnssSolver.solveWithMode(GnssAlgoConfig.softSolveMode, lastTimeMillis, events, lastGga, lastNmeaRmc, indoorFlag);
            }
            if (fixResult == null) {
                return;
            }

            GnssSolver.recordStatus(fixResult.statusFlags, indoorFlag);
            boolean isFail = GnssSolver.isFailed(fixResult.statusFlags);
            // A report goes out when softReportLevel is non-zero or the solve failed. Level 2 or a
            // failure also attaches the full event list, otherwise null is passed in its place.
            // The RMC location is included only when refSource is 1.
            if (!(GnssAlgoConfig.softReportLevel != 0 || isFail)) {
            } else {
                boolean ac = GnssAlgoConfig.softReportLevel == 2 || isFail;
                GnssReportSender.reportSoft(currentTime, fixResult, ac ? events : null, indoorFlag, lastGga,
                        gnssAlgo.getReportInfo(), gnssAlgo.getReportExtra(), fixResult.refSource == 1 ? lastNmeaRmc : null);
            }
            //增加回调调用
            reportMergeRgm();
            // This check comes after reportMergeRgm, so the raw record is still forwarded when the
            // solve produced no location.
            if (fixResult.location == null) {
                return;
            }
            GnssSolver.recordResultType(fixResult.resultType, indoorFlag);

            AlgoCallback callback = gnssAlgo.getCallback();
            if (callback == null) {
                return;
            }
            CloudSdkUtils.addCount("agnss_soft_count");
            if (8 == HeaderConfig.getProductId()) {
                // For product id 8, the newest event's unix and tick times are attached to the
                // location before delivery.
                fixResult.location.putOptAttr("eventUnixTime", gnssAlgo.getMeasurementEvents().get(gnssAlgo.getMeasurementEvents().size() - 1).unixTimeMillis);
                fixResult.location.putOptAttr("eventTickTime", gnssAlgo.getMeasurementEvents().get(gnssAlgo.getMeasurementEvents().size() - 1).tickTime);
            }
            fixResult.location.putOptAttr("softGnssType", 1);
            callback.onLocationResult(-1, fixResult.location);
            // lastLocation is updated only after the callback runs, and that arms the interval
            // throttle for later calls.
            lastLocation = fixResult.location;
        } catch (Exception e) {
            ALLog.e("gnssalgo", e);
        }
    }

    /**
     * Serializes GnssSolver.lastRgm and passes it to the remote status listener under
     * "merge_soft_rgm". It skips when there is no listener, the record is invalid or has no
     * satellites, serialization returns null, or the payload reaches 520192 bytes.
     */
    private void reportMergeRgm() {
        if (RemoteProcessHelper.getStatusListener() == null) {
            return;
        }
        try {
            //回传原始rgm
            AmapMergeSoftRgm amapMergeSoftRgm = new AmapMergeSoftRgm(GnssSolver.lastRgm);
            if (!amapMergeSoftRgm.valid || amapMergeSoftRgm.satNum <= 0) {
                return;
            }
            byte[] rgmData = IOUtils.objToBytes(amapMergeSoftRgm);
            if (rgmData == null) {
                return;
            }
            if (rgmData.length >= 520192) {
                ALLog.e("gnssalgo", "onDataReport transfer too much data, size:" + rgmData.length);
                return;
            }
            RemoteProcessHelper.getStatusListener().onDataReport("merge_soft_rgm", -1, -1, rgmData);
        } catch (Exception e) {
            ALLog.e("gnssalgo", e);
        }
    }

    /**
     * Counts measurements that have state bit 0x8 or 0x80 set, C/N0 above 20 dB-Hz, and a
     * received-time uncertainty under 50 m. Example: 100 ns of uncertainty is about 30 m and
     * counts, while 200 ns is about 60 m and does not. The method returns -1 below system version
     * 26, for a null list or clock, or for a clock lacking full bias or bias nanos; the caller
     * treats -1 as fewer than 10.
     */
    private int countGoodMeasurements(List<AmapGnssMeasurement> mlist, AmapGnssClock amapGnssClock) {
        int result = 0;
        if (HeaderConfig.getSystemVersionInt() < 26) {
            return -1;
        }
        if (mlist == null || amapGnssClock == null
                || !amapGnssClock.hasFullBiasNanos() || !amapGnssClock.hasBiasNanos()) {
            return -1;
        }

        for (AmapGnssMeasurement gps : mlist) {
            // state bits 0x8 and 0x80
            if ((gps.state & 8) > 0 ||
                    (gps.state & 0x80) > 0) {
                if (gps.cn0DbHz > 20) {
                    // time uncertainty converted to metres with the speed of light
                    double pr = gps.receivedSvTimeUncertaintyNanos * 2.99792458E08 * 1e-9;
                    if (pr < 50) {
                        result++;
                    }
                }
            }

        }
        return result;
    }

    /**
     * Only the newest event is examined. It relies on report having already rejected a null or
     * empty list.
     */
    private void updateStableCount(List<AmapGnssMeasurementsEvent> rawList) {
        AmapGnssMeasurementsEvent amapGnssMeasurementsEvent = rawList.get(rawList.size() - 1);
        int goodMeasNum = countGoodMeasurements(amapGnssMeasurementsEvent.measurementList, amapGnssMeasurementsEvent.clock);
        if (goodMeasNum >= 10) {
            stableCount++;
        } else {
            stableCount = 0;
        }

    }
}
