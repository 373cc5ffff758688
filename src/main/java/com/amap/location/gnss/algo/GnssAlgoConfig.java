/*
 * Holds the cloud-tunable switches and thresholds of the GNSS raw-measurement algorithms as static
 * fields, with one parse method per cloud group that overwrites that group's fields from a JSON
 * object. Each key is read with the field's current value as fallback, so a missing or
 * unconvertible key leaves the field as it was, whether that is the built-in default or a value
 * set by an earlier parse. The four volatile fields at the end carry run-time state shared across
 * threads rather than cloud settings.
 */
package com.amap.location.gnss.algo;

import org.json.JSONObject;

/**
 * Settings of the GNSS raw-measurement algorithms, read from the cloud groups gnssrtk, gnsssoft,
 * gnssdrift and gnss3dma (each key is named as its field), and their shared state.
 */
public class GnssAlgoConfig {
    // gnssrtk
    public static boolean primaryAlgoEnabled = false;
    public static boolean secondaryAlgoEnabled = false;
    public static boolean rtkKeepMeasuring = false;
    public static int maxMeasurementCount = 10;
    // gnsssoft
    public static boolean baseAlgoEnabled = false;
    public static boolean frequentAlgoEnabled = false;
    public static boolean softEnable = false;
    public static boolean cityFence = true;
    public static long softTimeout = 60000;
    public static long softSolveInterval = 1000;
    public static int softSolveMode = 4;
    public static int softReportLevel = 0;
    public static int grvModelType = 0;
    public static String fenceUrl = "https://fence-service.example/gnss-fence";
    public static String modelBaseUrl = "https://model-service.example/gnss/";
    // gnssdrift
    public static boolean netSoftCheckEnabled = false;
    public static boolean driftKeepMeasuring = false;
    public static int maxIntervalSec = 3;
    public static double minCheckSpeedKmh = 30;
    public static double speedDiffThreshold = 30;
    public static double speedChangeThreshold = 30;
    public static double stableSpeedDiffThreshold = 20;
    public static int minSatelliteCount = 10;
    public static String driftSolveType = "spp";
    public static int driftReportLevel = 0;
    // gnss3dma
    public static boolean s3dmaEnable = false;

    // state
    public static float intervalThreshold = 4500;
    /**
     * Model state as returned by RequestContext.registerModel, 2 for ready or 3 for failed; it
     * stays 0 until one is stored.
     */
    public static volatile int modelState = 0;
    /**
     * Indices into the feature array that SoftAlgo hands to the decision tree, used in this order;
     * null or empty means the whole array is used as built.
     */
    public static volatile int[] featureFlags;
    public static volatile String brdcFileName;

    /**
     * Because the fallback is the current value, a later JSON without a key keeps the earlier
     * setting: parsing {"maxMeasurementCount": 20} and then {} leaves 20, not 10.
     */
    public static void parseRtk(JSONObject json) {
        primaryAlgoEnabled = json.optBoolean("primaryAlgoEnabled", primaryAlgoEnabled);
        secondaryAlgoEnabled = json.optBoolean("secondaryAlgoEnabled", secondaryAlgoEnabled);
        rtkKeepMeasuring = json.optBoolean("rtkKeepMeasuring", rtkKeepMeasuring);
        maxMeasurementCount = json.optInt("maxMeasurementCount", maxMeasurementCount);
    }

    public static void parseSoft(JSONObject json) {
        baseAlgoEnabled = json.optBoolean("baseAlgoEnabled", baseAlgoEnabled);
        frequentAlgoEnabled = json.optBoolean("frequentAlgoEnabled", frequentAlgoEnabled);
        softEnable = json.optBoolean("softEnable", softEnable);
        cityFence = json.optBoolean("cityFence", cityFence);
        softTimeout = json.optLong("softTimeout", softTimeout);
        softSolveInterval = json.optLong("softSolveInterval", softSolveInterval);
        softSolveMode = json.optInt("softSolveMode", softSolveMode);
        softReportLevel = json.optInt("softReportLevel", softReportLevel);
        grvModelType = json.optInt("grvModelType", grvModelType);
        fenceUrl = json.optString("fenceUrl", fenceUrl);
        modelBaseUrl = json.optString("modelBaseUrl", modelBaseUrl);
    }

    public static void parseDrift(JSONObject json) {
        netSoftCheckEnabled = json.optBoolean("netSoftCheckEnabled", netSoftCheckEnabled);
        driftKeepMeasuring = json.optBoolean("driftKeepMeasuring", driftKeepMeasuring);
        maxIntervalSec = json.optInt("maxIntervalSec", maxIntervalSec);
        minCheckSpeedKmh = json.optDouble("minCheckSpeedKmh", minCheckSpeedKmh);
        speedDiffThreshold = json.optDouble("speedDiffThreshold", speedDiffThreshold);
        speedChangeThreshold = json.optDouble("speedChangeThreshold", speedChangeThreshold);
        stableSpeedDiffThreshold = json.optDouble("stableSpeedDiffThreshold", stableSpeedDiffThreshold);
        minSatelliteCount = json.optInt("minSatelliteCount", minSatelliteCount);
        driftSolveType = json.optString("driftSolveType", driftSolveType);
        driftReportLevel = json.optInt("driftReportLevel", driftReportLevel);
    }

    public static void parse3dma(JSONObject json) {
        s3dmaEnable = json.optBoolean("s3dmaEnable", s3dmaEnable);
    }
}
