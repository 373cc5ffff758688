package com.amap.location.support.bean.gnss;

/**
 * One raw GNSS measurement; the flag bits tell which optional values were reported (1 SNR,
 * 512 carrier frequency, 1024 carrier cycles, 2048 carrier phase, 4096 carrier phase uncertainty,
 * 8192 AGC level, 16384 code type).
 */
public class AmapGnssMeasurement {
    public int flag;
    public int describeContents;
    public int svid;
    public int constellationType;
    public double timeOffsetNanos;
    public int state;
    public long receivedSvTimeNanos;
    public long receivedSvTimeUncertaintyNanos;
    public double cn0DbHz;
    public double pseudorangeRateMetersPerSecond;
    public double pseudorangeRateUncertaintyMetersPerSecond;
    public int accumulatedDeltaRangeState;
    public double accumulatedDeltaRangeMeters;
    public double accumulatedDeltaRangeUncertaintyMeters;
    public float carrierFrequencyHz = -1;
    public long carrierCycles = Long.MAX_VALUE;
    public double carrierPhase = Double.MAX_VALUE;
    public double carrierPhaseUncertainty = Double.MAX_VALUE;
    public int multipathIndicator;
    public double snrInDb = Double.MAX_VALUE;
    public double automaticGainControlLevelDb = Double.MAX_VALUE;
    public String codeType;

    public void setFlag(int bit) {
        flag |= bit;
    }

    public boolean hasFlag(int bit) {
        return (flag & bit) == bit;
    }
}
