package com.amap.location.collect.data;

/**
 * Collection constants: the base rate the hot-grid distances divide, and whether implausible fixes are dropped.
 */
public class CollectConstants {
    public static int baseRate = 1000;
    public static boolean filterEnabled = true;
}
