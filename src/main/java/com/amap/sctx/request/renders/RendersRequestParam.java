package com.amap.sctx.request.renders;

/**
 * What a route render query asks for: the order, its status, the scene and extra parameters (JSON text).
 */
public class RendersRequestParam {
    private String orderId;
    private int orderStatus;
    private int sceneType;
    private String extParams;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }
}
