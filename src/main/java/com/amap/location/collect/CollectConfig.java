/*
 * Holds the switches and tuning values for data collection and upload, and the manager hands parts
 * of it to its collectors. Per-instance switches sit in three nested groups reached through
 * getters. The hot grid values read from the cloud are static, so every instance sees the same
 * road distances, scene distances, speed value and timeout. The running flag decides whether
 * collection follows the screen state.
 */
package com.amap.location.collect;

import com.amap.location.support.log.ALLog;

import java.util.Map;

/**
 * 数据回传参数配置
 */
public class CollectConfig {

    public static boolean collectEnabled = true;

    public static boolean logEnabled = false;

    /**
     * When true, the manager adds a screen-state listener and collects only while the screen is
     * on.
     */
    private boolean running = false;

    private final HotGridConfig hotGridConfig = new HotGridConfig();

    private final FpsConfig fpsConfig = new FpsConfig();

    private final LogConfig logConfig = new LogConfig();

    public boolean isRunning() {
        return this.running;
    }

    public HotGridConfig getHotGridConfig() {
        return this.hotGridConfig;
    }

    public FpsConfig getFpsConfig() {
        return this.fpsConfig;
    }

    public LogConfig getLogConfig() {
        return this.logConfig;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * 热区数据回传参数
     */
    public static class HotGridConfig {

        /**
         * The grid switch gates hot grid processing and, together with the track flag, decides
         * whether the manager starts at all.
         */
        private boolean gridSwitch = true; //格网开关
        private boolean sceneSwitch = true;
        private boolean trackSwitch = true;
        private boolean autoUpload = true;
        private boolean paused = false;

        private int interval = 20000;
        /**
         * The static values below are written from the cloud configuration and shared by all
         * instances.
         */
        private static boolean hotGridEnabled = false;
        private static String hotGridUrl = "https://aloc-gnss-eph.amap.com/collect-hot-grid";
        private static int modelTimeout = 168;
        /**
         * Distances by scene: index 0 seeds road classes 0 to 10, 1 is used on a road with no
         * class entry, 2 off road, and 3 off road when the iod value is 2. setSceneDist changes
         * this array in place.
         */
        private static int[] sceneDist = {25, 25, 10, 20};
        /**
         * Maps road class to distance; stays null until the cloud configuration supplies
         * road_dist.
         */
        private static Map<Integer, Integer> roadDistMap;
        /**
         * Base rate divided by the chosen distance; 0.0 until it is first computed.
         */
        private static double speedValue;

        public static Map<Integer, Integer> getRoadDistMap() {
            return roadDistMap;
        }

        public static int[] getSceneDist() {
            return sceneDist;
        }

        public static double getSpeedValue() {
            return speedValue;
        }

        public static int getModelTimeout() {
            return modelTimeout;
        }

        public static String getUrlPrefix() {
            return hotGridUrl;
        }

        public static boolean isHotGridEnabled() {
            return hotGridEnabled;
        }

        public boolean isGridSwitch() {
            return this.gridSwitch;
        }

        public boolean isSceneSwitch() {
            return this.sceneSwitch;
        }

        public boolean isAutoUpload() {
            return this.autoUpload;
        }

        public int getInterval() {
            return this.interval;
        }

        public boolean isPaused() {
            return this.paused;
        }

        public static void setRoadDistMap(Map<Integer, Integer> map) {
            roadDistMap = map;
        }

        public static void setHotGridEnabled(boolean enabled) {
            hotGridEnabled = enabled;
        }

        public void setAutoUpload(boolean autoUpload) {
            this.autoUpload = autoUpload;
        }

        public static void setSceneDist(String[] dist) {
            // Needs at least four entries; extra entries are ignored, and shorter input leaves
            // every value unchanged.
            if (dist == null || dist.length < 4) {
                return;
            }
            for (int i = 0; i < 4; ++i) {
                // A non-numeric entry throws NumberFormatException, and any earlier indices stay
                // replaced.
                int tempDist = Integer.parseInt(dist[i]);
                // Zero keeps the current value: from the defaults, 30;0;15;20 gives 30, 25, 15,
                // 20.
                if (tempDist != 0) {
                    sceneDist[i] = tempDist;
                }
            }
        }

        public static void setSpeedValue(double speedValue) {
            HotGridConfig.speedValue = speedValue;
        }

        public void setGridSwitch(boolean gridSwitch) {
            this.gridSwitch = gridSwitch;
        }

        public static void setModelTimeout(int modelTimeout) {
            HotGridConfig.modelTimeout = modelTimeout;
        }

        public static void setUrlPrefix(String prefix) {
            HotGridConfig.hotGridUrl = prefix;
        }
    }

    public static class FpsConfig {

        private boolean trackEnabled = false;

        private boolean fpsEnabled = false;

        /**
         * Volatile so a level set on one thread is seen by readers on others; stays -1 until a
         * level is set.
         */
        public volatile byte fixLevel = -1;

        public byte getFixLevel() {
            return this.fixLevel;
        }

        public boolean isTrackEnabled() {
            return this.trackEnabled;
        }

        public boolean isFpsEnabled() {
            return this.fpsEnabled;
        }

        public void setFixLevel(String fixLevel) {
            // Null or empty input keeps the current level.
            if (fixLevel != null && !fixLevel.equals("")) {
                try {
                    // Text outside -128 to 127, such as 200, or non-numeric text throws; the error
                    // is logged and the current level stays.
                    this.fixLevel = Byte.parseByte(fixLevel);
                } catch (Exception e) {
                    ALLog.e("colconfig", e);
                }
            }
        }

        public void setTrackEnabled(boolean trackEnabled) {
            this.trackEnabled = trackEnabled;
        }
    }

    public static class LogConfig {

        private boolean writeEnabled = true;
        private boolean uploadEnabled = false;
        /**
         * Sizes in bytes: 10485760 for a file and 307200 for the cache.
         */
        private int maxFileSize = 10 * 1024 * 1024;
        private int cacheSize = 300 * 1024; //300kb cache
        private int fileCount = 5;
        private boolean flushImmediately = false;

        public void setWriteEnabled(boolean writeEnabled) {
            this.writeEnabled = writeEnabled;
        }

        public void setUploadEnabled(boolean uploadEnabled) {
            this.uploadEnabled = uploadEnabled;
        }

        public int getCacheSize() {
            return this.cacheSize;
        }

        public int getFileCount() {
            return this.fileCount;
        }

        public boolean isFlushImmediately() {
            return this.flushImmediately;
        }

        public boolean isUploadEnabled() {
            return this.uploadEnabled;
        }

        public int getMaxFileSize() {
            return this.maxFileSize;
        }
    }
}
