/*
 * Holds one algorithm request. The callback and fence values stay set between runs, and the
 * scheduler refills the measurements, reference fixes, times, satellites and sensor samples before
 * each run. AlgoScheduler reads the callback, the newest measurement event, the satellites with
 * their time, the fused result, the location time and the last GNSS fix. Indoor state is read live
 * from MessageCenter, and the report info combines the fence id with fast mode.
 */
package com.amap.location.gnss.algo;

import com.amap.location.gnss.algo.core.AmapGnssMeasurementsEvent;
import com.amap.location.gnss.algo.motion.SensorSample;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * One algorithm request: its callback and fence, and the inputs the scheduler fills before each run.
 */
public class GnssAlgo {
    /**
     * When this is null, AlgoScheduler skips the run.
     */
    private AlgoCallback callback;
    private List<AmapGnssMeasurementsEvent> measurements;
    /**
     * The solver's reference chip fix.
     */
    private AmapLocation gpsLocation;
    private AmapLocation networkLocation;
    private long locationTime;
    /**
     * Elapsed-time counterpart of locationTime, which is the one passed to the core.
     */
    private long locationElapsedTime;
    /**
     * Reference fix for the 3DMA core and the solver.
     */
    private AmapLocation fusionResult;
    private List<AmapSatellite> satellites;
    /**
     * Only satelliteTime is handed to the core; the elapsed time is only stored.
     */
    private long satelliteElapsedTime;
    private long satelliteTime;
    private List<SensorSample> sensorSamples;
    /**
     * Appears only in getReportInfo, as 1 or 0.
     */
    private boolean fastMode;
    private String fenceData;
    private String fenceParams;
    private String fenceId;

    public AlgoCallback getCallback() {
        return callback;
    }

    public void setCallback(AlgoCallback callback) {
        this.callback = callback;
    }

    /** A copy of the scheduler's list, so that a run sees one set. */
    public void setMeasurements(List<AmapGnssMeasurementsEvent> measurements) {
        // A null list stays null rather than becoming an empty copy.
        this.measurements = measurements == null ? null : new ArrayList<AmapGnssMeasurementsEvent>(measurements);
    }

    public List<AmapGnssMeasurementsEvent> getMeasurementEvents() {
        return measurements;
    }

    public void setGpsLocation(AmapLocation location) {
        gpsLocation = location;
    }

    public AmapLocation getLastGpsLocation() {
        return gpsLocation;
    }

    /** The last fix not from the chip (network), the reference when there is no chip fix. */
    public AmapLocation getLastRmcLocation() {
        return networkLocation;
    }

    public void setNetworkLocation(AmapLocation location) {
        networkLocation = location;
    }

    public void setLocationTime(long time) {
        locationTime = time;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public void setLocationElapsedTime(long time) {
        locationElapsedTime = time;
    }

    public long getLocationElapsedTime() {
        return locationElapsedTime;
    }

    public void setFusionResult(AmapLocation result) {
        fusionResult = result;
    }

    public AmapLocation getFusionResult() {
        return fusionResult;
    }

    public void setSatellites(List<AmapSatellite> satellites, long elapsedTime, long time) {
        // The list is kept as given, unlike measurements, which are copied.
        this.satellites = satellites;
        satelliteElapsedTime = elapsedTime;
        satelliteTime = time;
    }

    public List<AmapSatellite> getSatellites() {
        return satellites;
    }

    public long getSatelliteTime() {
        return satelliteTime;
    }

    public void setSensorSamples(List<SensorSample> samples) {
        sensorSamples = samples;
    }

    public List<SensorSample> getSensorSamples() {
        return sensorSamples;
    }

    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

    public void setFenceData(String data) {
        fenceData = data;
    }

    public void setFenceParams(String params) {
        fenceParams = params;
    }

    public void setFenceId(String id) {
        fenceId = id;
    }

    public String getFenceId() {
        return fenceId;
    }

    public boolean isIndoor() {
        // Read from MessageCenter on each call, so it can change between runs.
        return MessageCenter.getIod() == 1;
    }

    /** What a report of this request carries: the fence id and the fast-mode flag. */
    public String getReportInfo() {
        // Fence id "a1" in fast mode gives "a1#1", and a null id in normal mode gives "#0".
        return (fenceId == null ? "" : fenceId) + "#" + (fastMode ? 1 : 0);
    }

    public String getReportExtra() {
        return fenceParams;
    }
}
