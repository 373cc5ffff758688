/*
 * Holds the order ID, route ID and order status that RouteIdUploadRequest writes into its body;
 * status is 0 until it is set.
 */
package com.amap.sctx.request.selectroute.upload;

public class RouteIdUploadParams {
	private String orderId;
	private String routeId;
	private int status;

	public String getOrderId() {
		return orderId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getRouteId() {
		return routeId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
