// Stand-in for the map engine's projection: spherical Mercator to world pixels at level 20 (256-px tiles).
package com.autonavi.amap.mapcore;

public class MapProjection {
    /** World size in pixels at level 20: 256 * 2^20. */
    public static final double WORLD = 268435456.0;
    private static final double MAX_LAT = 85.0511287798;

    public static void lonlat2Geo(double lon, double lat, IPoint out) {
        double[] p = toWorld(lon, lat);
        out.x = (int) Math.round(p[0]);
        out.y = (int) Math.round(p[1]);
    }

    /** Fills {@code out} with {lon, lat} of a world pixel point. */
    public static void geo2LonLat(int x, int y, double[] out) {
        double[] r = fromWorld(x, y);
        out[0] = r[0];
        out[1] = r[1];
    }

    public static double[] toWorld(double lon, double lat) {
        lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        double x = (lon + 180.0) / 360.0 * WORLD;
        double s = Math.sin(Math.toRadians(lat));
        double y = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * WORLD;
        return new double[]{x, y};
    }

    public static double[] fromWorld(double x, double y) {
        double lon = x / WORLD * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y / WORLD;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new double[]{lon, lat};
    }
}
