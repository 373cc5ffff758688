/*
 * Mutable holder for one route calculation request, with a plain getter and setter per field and
 * no checks, defaults or derived values. Unset objects stay null and unset ints stay 0. The
 * waypoint list and car info are stored as given, not copied, so later changes the caller makes
 * through the same references show up here.
 */
package com.amap.sctx.request.selectroute.query;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.CarInfo;
import com.amap.sctx.core.waypoint.WayPointInfo2;

import java.util.List;

/**
 * What a route calculation for route choice asks for: start and end (points and ids), the order, the routing switches, the car and the waypoints.
 */
public class RouteCalcParams {
    /**
     * Start and end are each held both as a point and as an id; nothing here requires either form
     * to be set.
     */
    private LatLng startPoint;
    private String startId;
    private LatLng endPoint;
    private String endId;
    private String orderId;
    /**
     * These int switches are passed through untouched; nothing here limits their range.
     */
    private int ferry;
    private int routeUserType;
    private int disableEndDispatch;
    private int bizScene;
    private CarInfo carInfo;
    private List<WayPointInfo2> wayPoints;

    public LatLng getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }

    public String getStartId() {
        return startId;
    }

    public void setStartId(String startId) {
        this.startId = startId;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
    }

    public String getEndId() {
        return endId;
    }

    public void setEndId(String endId) {
        this.endId = endId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getFerry() {
        return ferry;
    }

    public void setFerry(int ferry) {
        this.ferry = ferry;
    }

    public int getRouteUserType() {
        return routeUserType;
    }

    public void setRouteUserType(int routeUserType) {
        this.routeUserType = routeUserType;
    }

    public int getDisableEndDispatch() {
        return disableEndDispatch;
    }

    public void setDisableEndDispatch(int disableEndDispatch) {
        this.disableEndDispatch = disableEndDispatch;
    }

    public int getBizScene() {
        return bizScene;
    }

    public void setBizScene(int bizScene) {
        this.bizScene = bizScene;
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public List<WayPointInfo2> getWayPoints() {
        return wayPoints;
    }

    /**
     * A null list is accepted and comes back as null from getWayPoints.
     */
    public void setWayPoints(List<WayPointInfo2> wayPoints) {
        this.wayPoints = wayPoints;
    }
}
