package com.amap.location.support.util;

public class DataTypeUtils {
    /** The high and low 32 bits of value, as {high, low}. */
    public static int[] parseInt(long value) {
        return new int[]{(int) (value >>> 32), (int) value};
    }

    /** The long that {@link #parseInt(long)} split. */
    public static long toLong(int high, int low) {
        return ((long) high << 32) | (low & 0xffffffffL);
    }

    public static long boundaryProtect(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int boundaryProtect(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
