package com.amap.location.support.bean.gnss;

/**
 * The receiver clock of a GNSS measurement event; the flag bits tell which optional values were
 * reported (1 leap second, 2 time uncertainty, 4 full bias, 8 bias, 16 bias uncertainty, 32 drift,
 * 64 drift uncertainty, 128 elapsed realtime, 256 elapsed realtime uncertainty).
 */
public class AmapGnssClock {
    public int flag;
    public int describeContents;
    public int leapSecond = Integer.MAX_VALUE;
    public long timeNanos;
    public double timeUncertaintyNanos = Double.MAX_VALUE;
    public long fullBiasNanos = Long.MAX_VALUE;
    public double biasNanos = Double.MAX_VALUE;
    public double biasUncertaintyNanos = Double.MAX_VALUE;
    public double driftNanosPerSecond = Double.MAX_VALUE;
    public double driftUncertaintyNanosPerSecond = Double.MAX_VALUE;
    public int hardwareClockDiscontinuityCount;
    public long elapsedRealtimeNanos = Long.MAX_VALUE;
    public double elapsedRealtimeUncertaintyNanos = Double.MAX_VALUE;

    public void setFlag(int bit) {
        flag |= bit;
    }

    public boolean hasFullBiasNanos() {
        return (flag & 4) == 4;
    }

    public boolean hasBiasNanos() {
        return (flag & 8) == 8;
    }

    public boolean hasElapsedRealtimeNanos() {
        return (flag & 128) == 128;
    }

    public boolean hasElapsedRealtimeUncertaintyNanos() {
        return (flag & 256) == 256;
    }
}
