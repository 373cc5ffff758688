/*
 * Sorts the two corners into min and max bounds, so isIn only needs four comparisons.
 */
package com.amap.location.support.fence;

/**
 * A latitude/longitude rectangle; the bounds may come in either order.
 */
public class RectangleFence extends AmapFence {
    private final double minLat;
    private final double maxLat;
    private final double minLon;
    private final double maxLon;

    public RectangleFence(double lat1, double lat2, double lon1, double lon2) {
        minLat = Math.min(lat1, lat2);
        maxLat = Math.max(lat1, lat2);
        minLon = Math.min(lon1, lon2);
        maxLon = Math.max(lon1, lon2);
    }

    @Override
    public boolean isIn(double lat, double lon) {
        // Points on an edge count as inside; for example, bounds 30 to 31 contain lat 31.0.
        return lat >= minLat && lat <= maxLat && lon >= minLon && lon <= maxLon;
    }
}
