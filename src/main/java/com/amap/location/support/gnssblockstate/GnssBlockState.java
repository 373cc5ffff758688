package com.amap.location.support.gnssblockstate;

/**
 * Whether GNSS is usable here: 0 unknown, 1 blocked (denied), 2 weak, 3 open; the sub-state tells why,
 * and rtk whether RTK was on when it was decided.
 */
public class GnssBlockState {
    private static volatile int sState;
    private static volatile int sSubState;
    private static volatile boolean sRtkEnabled;

    public static int getGnssBlockState() {
        return sState;
    }

    public static int getSubBlockState() {
        return sSubState;
    }

    public static boolean isRtkEnabled() {
        return sRtkEnabled;
    }

    public static void setGnssBlockState(int state, int subState, boolean rtkEnabled) {
        sState = state;
        sSubState = subState;
        sRtkEnabled = rtkEnabled;
    }

    public static void setGnssBlockState(int state, boolean rtkEnabled) {
        setGnssBlockState(state, 0, rtkEnabled);
    }
}
