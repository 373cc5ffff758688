/*
 * Checks satellite fixes against the raw NMEA GGA sentence received closest to them, tags them
 * with a subtype and extra attributes, and reports large position mismatches. It acts only after
 * configure has turned enabled on, and it needs setLooper first so the NMEA listener can be
 * registered. detectInsLocation starts or stops listening depending on each fix's accuracy and
 * reads the sentences cached by NmeaSentenceCache. The detector is one shared instance, and
 * enabled is static.
 */
package com.amap.location.fusion.iod;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapNmeaListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.GeoUtils;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.TextUtils;

import org.json.JSONObject;

import java.util.Locale;

public class GnssInsDetector {

    private static volatile GnssInsDetector instance;
    private static Object lock = new Object();

    private static boolean enabled = false;// 拟合开关，默认关闭

    /*检测使用数据集合*/
    private NmeaSentenceCache nmeaListener = new NmeaSentenceCache();

    /**
     * Guards registration, so the listener is added or removed at most once per change of state.
     */
    private boolean listening;
    private AmapLooper looper;

    private GnssInsDetector() {
    }

    public static GnssInsDetector getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GnssInsDetector();
                }
            }
        }

        return instance;
    }


    /**
     * Registers on the looper from setLooper, so that must be set before the first poor fix
     * arrives.
     */
    private void startListening() {
        if (!listening) {
            AmapContext.getSignalManager().getGnss().addNmeaListener(nmeaListener, looper);
        }
        listening = true;
    }

    public void stopListening() {
        if (listening) {
            AmapContext.getSignalManager().getGnss().removeNmeaListener(nmeaListener);
        }
        listening = false;
    }

    /**
     * 设置Looper
     */
    public void setLooper(AmapLooper looper) {
        this.looper = looper;
    }

    /**
     * 室内拟合点检测
     */
    public void detectInsLocation(AmapLocation location) {
        if (!enabled || location == null) {
            return;
        }

        if (!"gps".equals(location.getProvider())) {
            return;
        }

        //部分华为HMS机型过滤逻辑
        if (ManuUtil.isHuawei() || ManuUtil.isHonor()) {
            return;
        }

        //精度小于30m，则不进行拟合点检测
        if (location.getAccuracy() > 30) {
            startListening();
        } else {
            stopListening();
        }

        if (!listening) {
            return;
        }

        try {
            // A missing or stale sentence, or one with fewer than nine fields, marks the location
            // with subtype 771 and ends the check.
            String[] ggaInfo = nmeaListener.splitGgaSentence(location.getLocationUtcTime());
            if (ggaInfo == null || ggaInfo.length < 9) {
                location.setSubType(771);
                return;
            }

            try {
                // After splitting on commas, GGA fields 2 to 5 hold latitude, N/S, longitude and
                // E/W; 6 holds fix quality, 7 satellites in use and 8 HDOP. Quality 6, estimated
                // in the NMEA standard, sets 770, and 0, invalid, sets 769; other values leave the
                // subtype alone. Each field is parsed in its own try, so one bad field does not
                // stop the rest.
                int fixType = Integer.parseInt(ggaInfo[6]);
                if (fixType == 6) {
                    location.setSubType(770);
                } else if (fixType == 0) {
                    location.setSubType(769);
                }
            } catch (Exception e) {

            }

            //卫星数
            try {
                int satelliteCount = Integer.parseInt(ggaInfo[7]);
                // An existing positive satellite count is kept; the GGA value only fills a missing
                // or zero one.
                if (location.getOptAttrInt("satelliteCount", 0) <= 0) {
                    location.putOptAttr("satelliteCount", satelliteCount);
                }
            } catch (Exception e) {

            }

            //HDOP
            try {
                double hdop = Double.parseDouble(ggaInfo[8]);
                location.putOptAttr("hodp", hdop);
            } catch (Exception e) {

            }

            //nmea解析经纬度
            try {
                double nmeaLatitude = parseCoordinate(Double.parseDouble(ggaInfo[2]), ggaInfo[3]);
                double nmeaLongitude = parseCoordinate(Double.parseDouble(ggaInfo[4]), ggaInfo[5]);
                double distance = GeoUtils.distance(
                        nmeaLatitude,
                        nmeaLongitude,
                        location.getLatitude(),
                        location.getLongitude()
                );
                // A gap of 100 m or more is reported as block data: the location log, raw GGA, raw
                // RMC and the distance to one decimal, joined by '#'.
                if (distance >= 100) {
                    StringBuffer gpsInfo = new StringBuffer();
                    gpsInfo.append(TextUtils.getLocationLog(location)).append("#");
                    gpsInfo.append(nmeaListener.ggaSentence).append("#");
                    gpsInfo.append(nmeaListener.rmcSentence).append("#");
                    gpsInfo.append(String.format(Locale.US, "%.1f", distance));

                    UpTunnel.reportBlockData(100816, gpsInfo.toString().getBytes());
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
        } catch (Exception er) {
            ALLog.e("LocationInsDetector", er);
        }
    }

    /**
     * 经纬度转换
     */
    private double parseCoordinate(double rawCoord, String direction) {
        // The cast binds before the division, so this is integer division. Example: 3958.5 gives
        // 39 degrees and 58.5 minutes, so 39 + 58.5/60 = 39.975, and S or W then makes it -39.975.
        int degrees = (int)rawCoord / 100;
        double minutes = rawCoord - degrees * 100;
        double decimal = degrees + minutes / 60.0;

        if ("S".equals(direction) || "W".equals(direction)) {
            decimal = -decimal;
        }

        return decimal;
    }

    /*读取配置*/
    public void configure(JSONObject options) {
        if (options != null) {
            // Keeps the current value when "enable" is absent; null options change nothing.
            enabled = options.optBoolean("enable", enabled);
        }
    }


    /*Nmea消息缓存类*/
    public class NmeaSentenceCache implements AmapNmeaListener {
        /* Gga原始Nmea消息*/
        public String ggaSentence = "";
        /* Rmc原始Nmea消息*/
        public String rmcSentence = "";
        /* Gga更新时间*/
        private long sentenceTime;

        /**
         * Returns null when no GGA has arrived, or when it arrived more than 1000 ms away from
         * locationTime, so a stale sentence is never matched to a location.
         */
        public String[] splitGgaSentence(long locationTime) {
            if (TextUtils.isEmpty(ggaSentence)) {
                return null;
            }

            if (Math.abs(locationTime - sentenceTime) > 1000) {
                return null;
            }

            return ggaSentence.split(",");
        }

        @Override
        public void onNmeaReceived(long timestamp, String nmea) {
            if (TextUtils.isEmpty(nmea)) {
                return;
            }

            // Matching is by substring, so any talker prefix is accepted; only GGA updates the
            // timestamp used by splitGgaSentence.
            if (nmea.contains("GGA")) {
                ggaSentence = nmea;
                sentenceTime = timestamp;
            }

            if (nmea.contains("RMC")) {
                rmcSentence = nmea;
            }
        }
    }
}
