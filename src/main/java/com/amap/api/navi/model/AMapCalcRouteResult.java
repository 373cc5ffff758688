/*
 * Mutable result object that route calculation code fills in through its setters and then hands to
 * callers.
 */
package com.amap.api.navi.model;

/**
 * Outcome of a route calculation: error code (0 = success), its text, and the route ids.
 */
public class AMapCalcRouteResult {
    private int errorCode;
    private int calcRouteType;
    private String errorDescription;
    private String errorDetail;
    /**
     * Null until it is set. The setter stores the caller's array itself, and the getter returns
     * that same array.
     */
    private int[] routeid;

    public AMapCalcRouteResult() {
    }

    /**
     * The no-argument constructor leaves errorCode at 0, which reads as success until a setter
     * changes it.
     */
    public AMapCalcRouteResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getCalcRouteType() {
        return calcRouteType;
    }

    public void setCalcRouteType(int calcRouteType) {
        this.calcRouteType = calcRouteType;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public int[] getRouteid() {
        return routeid;
    }

    public void setRouteid(int[] routeid) {
        this.routeid = routeid;
    }
}
