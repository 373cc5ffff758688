/*
 * Immutable POI holder of an id, a coordinate and a title, all fixed at construction; the getters
 * return exactly what was passed, null included.
 */
package com.amap.api.navi.model.search;

/**
 * A POI resolved for route calculation.
 */
public class PoiItem {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }
}
