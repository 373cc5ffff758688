package com.amap.location.offline;

/**
 * Limits of the offline cell cache: how fresh a scan must be, the confidence a stored cell needs at each
 * accuracy level, how long rows live and how many are kept.
 */
public class OfflineConstants {
    public static long cellMaxAgeMillis = 60000;
    public static int wifiMaxAgeMillis = 60000;
    public static int minScoreNear = 80;
    public static int minScoreMid = 60;
    public static int minScoreFar = 40;
    public static long expireSeconds = 30L * 24 * 3600;
    public static int keepCount = 5000;
}
