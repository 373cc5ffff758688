package com.amap.sctx.log;

/**
 * The order a log entry belongs to: the order id as its tag and the order status as its code.
 */
public class OrderLogInfo {
    public String tag;
    public int code;

    public OrderLogInfo(String orderId, int orderStatus) {
        this.tag = orderId;
        this.code = orderStatus;
    }

    /** The driver's status tag is not part of the record; the order id and status are. */
    public OrderLogInfo(String statusTag, String orderId, int orderStatus) {
        this(orderId, orderStatus);
    }
}
