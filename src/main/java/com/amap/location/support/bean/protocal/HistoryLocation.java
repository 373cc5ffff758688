/*
 * Converts fixes to and from a compact five-field comma-separated record. The factory methods copy
 * time, position and accuracy out of a fix, toString writes them in a fixed order, and
 * makeLocationByText reads that order back. distanceTo reuses the haversine distance of
 * AmapLocation by wrapping both points in temporary fixes.
 */
package com.amap.location.support.bean.protocal;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;

/**
 * A past fix sent along with a network-location request; locType 1 GNSS, 2 network. Its text form
 * (toString) is what the history file keeps, one a line.
 */
public class HistoryLocation {
    public int locType;
    public long time;
    public double lon;
    public double lat;
    public int radius;

    public static HistoryLocation makeLocationByGpsLocation(AmapLocation location) {
        return make(1, location);
    }

    public static HistoryLocation makeLocationByNetworkLocation(AmapLocationNetwork location) {
        return make(2, location);
    }

    private static HistoryLocation make(int locType, AmapLocation location) {
        if (location == null) {
            return null;
        }
        HistoryLocation his = new HistoryLocation();
        his.locType = locType;
        his.time = location.getLocationUtcTime();
        his.lon = location.getLongitude();
        his.lat = location.getLatitude();
        // The cast truncates the accuracy toward zero, so 35.9 m becomes 35 and a round trip
        // through text keeps only whole metres.
        his.radius = (int) location.getAccuracy();
        return his;
    }

    /** Parses the text form; null when the text is not one. */
    public static HistoryLocation makeLocationByText(String text) {
        if (text == null) {
            return null;
        }
        // Trimming drops a line break or surrounding spaces left by the reader. A sixth field or a
        // missing field rejects the line, and so does a trailing comma, because split discards
        // trailing empty parts and leaves only four.
        String[] parts = text.trim().split(",");
        if (parts.length != 5) {
            return null;
        }
        try {
            HistoryLocation his = new HistoryLocation();
            his.locType = Integer.parseInt(parts[0]);
            his.time = Long.parseLong(parts[1]);
            his.lon = Double.parseDouble(parts[2]);
            his.lat = Double.parseDouble(parts[3]);
            his.radius = Integer.parseInt(parts[4]);
            return his;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Distance in metres. */
    public double distanceTo(HistoryLocation other) {
        AmapLocation a = new AmapLocation();
        a.setLatitude(lat);
        a.setLongitude(lon);
        AmapLocation b = new AmapLocation();
        b.setLatitude(other.lat);
        b.setLongitude(other.lon);
        return a.distanceTo(b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HistoryLocation)) {
            return false;
        }
        HistoryLocation h = (HistoryLocation) o;
        // All five fields must match exactly. lon and lat parsed back from toString equal the
        // originals, because Double's decimal text form round-trips.
        return locType == h.locType && time == h.time && lon == h.lon && lat == h.lat && radius == h.radius;
    }

    @Override
    public int hashCode() {
        // Uses only time and locType, a subset of the fields equals compares, so equal records
        // always hash alike.
        return (int) (time ^ (time >>> 32)) * 31 + locType;
    }

    @Override
    public String toString() {
        return locType + "," + time + "," + lon + "," + lat + "," + radius;
    }
}
