package com.amap.sctx.request.selectroute.query;

/**
 * What the driver asks the service about an order's bound route: the order, its status, the kind
 * of query (1 the passenger's choice, 2 a choice the service calculated) and the navigation
 * engine's versions that the route data must fit.
 */
public class RouteQueryParams {
    private String orderId;
    private String orderStatus;
    private int queryType;
    private String routeSdkVersion;
    private String routeVersion;
    private String routeId;
    private String pushDataNaviVersion;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public String getRouteSdkVersion() {
        return routeSdkVersion;
    }

    public void setRouteSdkVersion(String routeSdkVersion) {
        this.routeSdkVersion = routeSdkVersion;
    }

    public String getRouteVersion() {
        return routeVersion;
    }

    public void setRouteVersion(String routeVersion) {
        this.routeVersion = routeVersion;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getPushDataNaviVersion() {
        return pushDataNaviVersion;
    }

    public void setPushDataNaviVersion(String pushDataNaviVersion) {
        this.pushDataNaviVersion = pushDataNaviVersion;
    }
}
