/*
 * Extends the base fix with accuracies, provenance strings, an iod value with a confidence, and a
 * string-keyed map of optional attributes. The copy constructor copies the listed base fields and
 * every own field. The optional-attribute map is copied entry by entry, so the two objects share
 * the values but not the map. All map access locks on the map itself, and the typed getters
 * convert stored numbers or fall back to a caller-given default. A static coordinate check and a
 * great-circle distance complete the class.
 */
package com.amap.location.support.bean.location;

import com.amap.location.type.location.Location;

import java.util.HashMap;
import java.util.Map;

/**
 * A fix inside the location SDK: the public fields plus accuracies, semantics, indoor/outdoor state
 * and named optional attributes.
 */
public class AmapLocation extends Location {
    private float bearingAccuracyDegrees;
    private float speedAccuracyMetersPerSecond;
    private float verticalAccuracyMeters;
    private String source;
    private String semantics;
    /**
     * Defaults to -1, unlike the other numeric fields here, which start at 0; the copy constructor
     * carries the value over unchanged.
     */
    private int iod = -1;
    private int iodConfidence;
    /**
     * Every accessor here uses this map's own monitor, including the copy constructor when it
     * reads another instance's map.
     */
    private final Map<String, Object> optAttrs = new HashMap<String, Object>();

    public AmapLocation() {
    }

    public AmapLocation(String provider, int type, int subType) {
        this.provider = provider;
        this.type = type;
        this.subType = subType;
    }

    public AmapLocation(AmapLocation other) {
        this.provider = other.provider;
        this.type = other.type;
        this.subType = other.subType;
        this.latitude = other.latitude;
        this.longitude = other.longitude;
        this.altitude = other.altitude;
        this.accuracy = other.accuracy;
        this.speed = other.speed;
        this.bearing = other.bearing;
        this.locationUtcTime = other.locationUtcTime;
        this.locationTickTime = other.locationTickTime;
        this.diagnosisType = other.diagnosisType;
        this.bearingAccuracyDegrees = other.bearingAccuracyDegrees;
        this.speedAccuracyMetersPerSecond = other.speedAccuracyMetersPerSecond;
        this.verticalAccuracyMeters = other.verticalAccuracyMeters;
        this.source = other.source;
        this.semantics = other.semantics;
        this.iod = other.iod;
        this.iodConfidence = other.iodConfidence;
        // Locks the source map so that a concurrent putOptAttr on the other object cannot change
        // it mid-copy. Only the source is locked because the new map is not yet reachable from any
        // other thread.
        synchronized (other.optAttrs) {
            this.optAttrs.putAll(other.optAttrs);
        }
    }

    /** A fix with a position on the globe, not the (0,0) of an empty fix. */
    public static boolean isLocationCorrect(AmapLocation location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        // Rejects out-of-range values and the exact point (0,0). For example, lat 0 with lon
        // 0.0001 passes, while lat 91 fails. NaN also fails, because Math.abs(NaN) <= 90 is false.
        return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 && !(lat == 0 && lon == 0);
    }

    /** Distance in metres on the WGS-84 mean sphere. */
    public double distanceTo(AmapLocation other) {
        // Uses the haversine formula with a mean radius of 6371008.8 m, so one degree of latitude
        // along a meridian comes to about 111195 m.
        double r = 6371008.8;
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(other.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(other.longitude - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Clamping sqrt(a) to 1 keeps asin inside its domain when rounding pushes a slightly above
        // 1 for nearly antipodal points.
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    public float getBearingAccuracyDegrees() {
        return bearingAccuracyDegrees;
    }

    public void setBearingAccuracyDegrees(float bearingAccuracyDegrees) {
        this.bearingAccuracyDegrees = bearingAccuracyDegrees;
    }

    public float getSpeedAccuracyMetersPerSecond() {
        return speedAccuracyMetersPerSecond;
    }

    public void setSpeedAccuracyMetersPerSecond(float speedAccuracyMetersPerSecond) {
        this.speedAccuracyMetersPerSecond = speedAccuracyMetersPerSecond;
    }

    public float getVerticalAccuracyMeters() {
        return verticalAccuracyMeters;
    }

    public void setVerticalAccuracyMeters(float verticalAccuracyMeters) {
        this.verticalAccuracyMeters = verticalAccuracyMeters;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSemantics() {
        return semantics;
    }

    public void setSemantics(String semantics) {
        this.semantics = semantics;
    }

    public int getIod() {
        return iod;
    }

    public void setIod(int iod) {
        this.iod = iod;
    }

    public int getIodConfidence() {
        return iodConfidence;
    }

    public void setIodConfidence(int iodConfidence) {
        this.iodConfidence = iodConfidence;
    }

    public boolean has(String key) {
        synchronized (optAttrs) {
            return optAttrs.containsKey(key);
        }
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value; use has to tell
     * the two apart.
     */
    public Object getOptAttr(String key) {
        synchronized (optAttrs) {
            return optAttrs.get(key);
        }
    }

    public void putOptAttr(String key, Object value) {
        synchronized (optAttrs) {
            optAttrs.put(key, value);
        }
    }

    /**
     * Any Number is accepted and narrowed. A stored Double 2.7 returns 2, and a Long larger than
     * an int keeps only its low 32 bits. A String such as "3" is not parsed and yields the
     * default.
     */
    public int getOptAttrInt(String key, int defaultValue) {
        Object v = getOptAttr(key);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    public long getOptAttrLong(String key, long defaultValue) {
        Object v = getOptAttr(key);
        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }

    public double getOptAttrDouble(String key, double defaultValue) {
        Object v = getOptAttr(key);
        return v instanceof Number ? ((Number) v).doubleValue() : defaultValue;
    }

    /**
     * Only a real Boolean counts, so the text "true" or the number 1 both return the default.
     */
    public boolean getOptAttrBoolean(String key, boolean defaultValue) {
        Object v = getOptAttr(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }
}
