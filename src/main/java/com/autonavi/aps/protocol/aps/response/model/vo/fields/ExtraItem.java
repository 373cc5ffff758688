/*
 * Holds one semantic location point as plain settable fields: a position with accuracy, a provider
 * and a timestamp, plus four attached detail records. The four detail records share their fields
 * through DetailBase. LevelInfo adds only a level, and the other three detail types add nothing.
 * Unset number fields read as 0 and unset strings and detail records as null.
 */
package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * A semantic location point of a v5.6 response, handed on as JSON.
 */
public final class ExtraItem {
    private double longitude;
    private double latitude;
    private double accuracy;
    private String provider;
    /**
     * Kept as an int, so it holds only values that fit in 32 signed bits.
     */
    private int timestamp;
    private LevelInfo device;
    private SettingsDetail settings;
    private PairDetail pair;
    private CellDetail cell;

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getAccuracy() { return accuracy; }
    public void setAccuracy(double accuracy) { this.accuracy = accuracy; }
    public String getProvider() { return provider; }
    public void setProvider(String provider) { this.provider = provider; }
    public int getTimestamp() { return timestamp; }
    public void setTimestamp(int timestamp) { this.timestamp = timestamp; }
    public LevelInfo getDevice() { return device; }
    public void setDevice(LevelInfo device) { this.device = device; }
    public SettingsDetail getSettings() { return settings; }
    public void setSettings(SettingsDetail settings) { this.settings = settings; }
    public PairDetail getPair() { return pair; }
    public void setPair(PairDetail pair) { this.pair = pair; }
    public CellDetail getCell() { return cell; }
    public void setCell(CellDetail cell) { this.cell = cell; }

    /**
     * Fields shared by every detail record; each field is independent and none is checked or
     * derived from another.
     */
    public static class DetailBase {
        private String id;
        private String label;
        private double x;
        private double y;
        private String extra;
        private int count;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }
        public double getX() { return x; }
        public void setX(double x) { this.x = x; }
        public double getY() { return y; }
        public void setY(double y) { this.y = y; }
        public String getExtra() { return extra; }
        public void setExtra(String extra) { this.extra = extra; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
    }

    public static final class LevelInfo extends DetailBase {
        /**
         * Boxed, so an unset level stays null instead of reading as 0, unlike the int and double
         * fields above.
         */
        private Integer level;

        public Integer getLevel() { return level; }
        public void setLevel(Integer level) { this.level = level; }
    }

    /**
     * Adds no members, so SettingsDetail, PairDetail and CellDetail differ from each other only by
     * type.
     */
    public static final class SettingsDetail extends DetailBase {
    }

    public static final class PairDetail extends DetailBase {
    }

    public static final class CellDetail extends DetailBase {
    }
}
