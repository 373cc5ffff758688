package com.amap.api.col.nightmode;

/**
 * Turns the four drive-route preferences into one strategy code, one bit each.
 */
public final class StrategyConverter {
    public static int convert(boolean multiple, boolean noHighway, boolean highwayFirst, boolean noFees) {
        return (multiple ? 1 : 0) | (noHighway ? 2 : 0) | (highwayFirst ? 4 : 0) | (noFees ? 8 : 0);
    }
}
