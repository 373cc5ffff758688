package com.amap.sctx.core;

/**
 * Process-wide settings of the ride-sharing SDK. The custom and test URLs are unset by default; with
 * {@link #useCustomUrl} the requests go to {@link #customShareApiUrl} / {@link #customTsApiUrl} instead of the
 * service hosts.
 */
public class CoreConfig {
    /** Verbose SDK logging. */
    public static boolean debug = false;
    /** Test service environment (push and websocket URLs below). */
    public static boolean debugEnabled = false;
    /** Test environment for the feedback requests. */
    public static boolean isTestEnv = false;
    /** Push client in test mode (uses {@link #pushUrl}/{@link #pushKey}). */
    public static boolean testMode = false;

    /** API key in use; when empty the key of the manifest is read. */
    public static String apiKey;
    /** Key that replaces the request key when set. */
    public static String testKey;
    /** Device id that replaces the detected one when set. */
    public static String customDeviceId;

    public static boolean useCustomUrl = false;
    public static String customShareApiUrl;
    public static String customTsApiUrl;

    /** Host of the keep-alive push path when no proxy is needed. */
    public static String baseUrl = "https://tsapi.amap.com/";
    public static String prodUrl;
    public static String testUrl;
    public static String testWebSocketUrl;
    public static String testShareApiUrl;
    public static String testTsApiUrl;
    public static String pushUrl;
    public static String pushKey;

    /** Distance in metres within which the driver counts as on the route of a route-intersection hint. */
    public static double routeIntersectionDistance = 30.0;
}
