/*
 * Collects the fields of one statistics event as strings in a map, converting numbers with
 * String.valueOf and coordinates with SCTXUtil.latLngToString. The constructor always fills
 * orderId, status, position and the current time, and each setter adds or overwrites one key.
 * StatisticReporter then turns getParams into a JSON payload.
 */
package com.amap.sctx.core.statistic;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

public class StatisticEvent {
    private Map<String, String> params;

    /**
     * Because these four keys are put here, the map is never empty when a caller reads it; calling
     * a setter twice overwrites the same key.
     */
    public StatisticEvent(String orderId, int status, LatLng position) {
        HashMap hashMap = new HashMap();
        this.params = hashMap;
        setOrderId(orderId);
        setStatus(status);
        setPosition(position);
        setTimestamp(System.currentTimeMillis());
    }

    /**
     * Milliseconds since the epoch as decimal text; for example, 1000 becomes "1000".
     */
    public void setTimestamp(long time) {
        this.params.put("timestamp", String.valueOf(time));
    }

    public void setStatus(int value) {
        this.params.put("status", String.valueOf(value));
    }

    public void setStrategy(int value) {
        this.params.put("strategy", String.valueOf(value));
    }

    public void setOrderId(String value) {
        this.params.put("orderId", value);
    }

    public void setRelayOrderInfo(String value) {
        this.params.put("relayOrderInfo", value);
    }

    public void setRouteId(String value) {
        this.params.put("routeId", value);
    }

    public void setStartPoi(String value) {
        this.params.put("startPoi", value);
    }

    public void setSubOrderId(String value) {
        this.params.put("subOrderId", value);
    }

    public void setTraceSid(String value) {
        this.params.put("traceSID", value);
    }

    public void setWaypoints(String value) {
        this.params.put("waypoints", value);
    }

    public void setEndPosition(LatLng latLng) {
        this.params.put("endPosition", SCTXUtil.latLngToString(latLng));
    }

    public void setPosition(LatLng latLng) {
        this.params.put("position", SCTXUtil.latLngToString(latLng));
    }

    public void setStartPosition(LatLng latLng) {
        this.params.put("startPosition", SCTXUtil.latLngToString(latLng));
    }

    public void setSource(int value) {
        this.params.put("source", String.valueOf(value));
    }

    public void setNeedCalculate(int value) {
        // Stored under the key isNeedCalculate; reportNeedCalculate passes 1 or 0.
        this.params.put("isNeedCalculate", String.valueOf(value));
    }

    public void setClearedRelayOrderId(String value) {
        this.params.put("clearedRelayOrderId", value);
    }

    public void setEndTime(long time) {
        this.params.put("endTime", String.valueOf(time));
    }

    public void setCarInfo(String value) {
        this.params.put("carInfo", value);
    }

    public void setBeginTime(long time) {
        this.params.put("beginTime", String.valueOf(time));
    }

    public void setEndPoi(String value) {
        this.params.put("endPoi", value);
    }

    /**
     * Returns the live map itself, so entries added through it show up in later calls.
     */
    public Map<String, String> getParams() {
        return this.params;
    }
}
