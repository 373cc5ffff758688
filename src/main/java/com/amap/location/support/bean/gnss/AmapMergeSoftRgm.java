/*
 * Flattens a soft-GNSS observation into parallel per-satellite arrays so it can cross a process
 * boundary through Java serialization. The constructor accepts any object and fills fields only
 * when it is a GnssObservation with both a clock and a measurement list. Otherwise every field
 * keeps its default, the arrays stay null and valid stays false.
 */
package com.amap.location.support.bean.gnss;

import com.amap.location.support.security.gnssrtk.GnssObservation;

import java.io.Serializable;

/**
 * The raw measurements of the last soft GNSS solution, as sent to the main process: one entry a
 * satellite, plus the receiver clock.
 */
public class AmapMergeSoftRgm implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean valid;
    public int satNum;
    public long timestamp;
    public long timeNanos;
    public long fullBiasNanos;
    public double biasNanos;
    public int[] svid;
    public int[] constellationType;
    public double[] cn0DbHz;
    public long[] receivedSvTimeNanos;
    public double[] pseudorangeRateMetersPerSecond;
    public int[] state;

    /**
     * Index i of each array comes from measurement i of the list, so all six arrays share length
     * satNum. An empty list gives zero-length arrays, and valid is still set to true.
     */
    public AmapMergeSoftRgm(Object lastRgm) {
        if (!(lastRgm instanceof GnssObservation)) {
            return;
        }
        GnssObservation obs = (GnssObservation) lastRgm;
        if (obs.clock == null || obs.measurements == null) {
            return;
        }
        timestamp = obs.timestamp;
        timeNanos = obs.clock.timeNanos;
        fullBiasNanos = obs.clock.fullBiasNanos;
        biasNanos = obs.clock.biasNanos;
        satNum = obs.measurements.size();
        svid = new int[satNum];
        constellationType = new int[satNum];
        cn0DbHz = new double[satNum];
        receivedSvTimeNanos = new long[satNum];
        pseudorangeRateMetersPerSecond = new double[satNum];
        state = new int[satNum];
        for (int i = 0; i < satNum; i++) {
            AmapGnssMeasurement m = obs.measurements.get(i);
            svid[i] = m.svid;
            constellationType[i] = m.constellationType;
            cn0DbHz[i] = m.cn0DbHz;
            receivedSvTimeNanos[i] = m.receivedSvTimeNanos;
            pseudorangeRateMetersPerSecond[i] = m.pseudorangeRateMetersPerSecond;
            state[i] = m.state;
        }
        // Set last, so valid is true only when the clock values and every per-satellite array were
        // filled.
        valid = true;
    }
}
