/*
 * Order id and status, which can be written as JSON and copied.
 */
package com.amap.api.trace.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息：订单号与订单状态
 */
public class OrderInfo implements Cloneable {
    private String orderId;
    private int status;

    public OrderInfo(String orderId, int status) {
        this.orderId = orderId;
        this.status = status;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Keys are orderId and status; org.json removes a key put with null, so a null id leaves only
     * status. On JSONException the trace is printed and the object built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public OrderInfo clone() {
        return new OrderInfo(orderId, status);
    }
}
