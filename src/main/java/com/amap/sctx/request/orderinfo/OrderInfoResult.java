package com.amap.sctx.request.orderinfo;

/**
 * Reply of an order info upload.
 */
public class OrderInfoResult {
    public int errCode;
    public String errMsg;
    public String errDetail;
}
