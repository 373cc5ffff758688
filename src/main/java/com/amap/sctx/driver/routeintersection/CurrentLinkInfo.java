/*
 * Carries one route link as parseRouteIntersectionInfo builds it: an opaque payload string, the
 * raw points string and the LatLng list decoded from that string.
 */
package com.amap.sctx.driver.routeintersection;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class CurrentLinkInfo {

    public String payload;
    public String points;
    public List<LatLng> pointList;

    public String getPayload() {
        return payload;
    }

    public List<LatLng> getPointList() {
        return pointList;
    }

    public String getPoints() {
        return points;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * Nothing ties this list to the points string; the parser sets both, and changing one does not
     * update the other.
     */
    public void setPointList(List<LatLng> pointList) {
        this.pointList = pointList;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
