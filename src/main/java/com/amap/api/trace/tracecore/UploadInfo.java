/*
 * Bundles one upload record: a location fix, an order, a vehicle snapshot and a status-change
 * time. Each setter stores a clone of non-null input, or null otherwise, so later edits to the
 * caller's objects do not change a queued record.
 */
package com.amap.api.trace.tracecore;

import com.amap.api.location.AMapLocation;
import com.amap.api.trace.model.OrderInfo;
import com.amap.api.trace.model.VehicleInfo;

/**
 * 上传 信息类
 * 
 * 
 */
public class UploadInfo {

	private AMapLocation mLocation = null;

	private OrderInfo mOrderInfo = null;

	private VehicleInfo mVehicleInfo = null;

	/**
	 * This stays 0 unless set. LocTraceManager sets it only for order-change uploads, not location
	 * uploads.
	 */
	private long statusTime = 0;

	public AMapLocation getLocation() {
		return mLocation;
	}

	public OrderInfo getOrderInfo() {
		return mOrderInfo;
	}

	public long getStatusTime() {
		return statusTime;
	}

	public VehicleInfo getVehicleInfo() {
		return mVehicleInfo;
	}

	public void setLocation(AMapLocation mLocation) {
		// 不直接持有引用
		if (mLocation != null) {
			this.mLocation = mLocation.clone();
		} else {
			this.mLocation = null;
		}

	}

	public void setOrderInfo(OrderInfo mOrderInfo) {
		// 不直接持有引用
		if (mOrderInfo != null) {
			this.mOrderInfo = mOrderInfo.clone();
		} else {
			this.mOrderInfo = null;
		}

	}

	public void setStatusTime(long statusTime) {
		this.statusTime = statusTime;
	}

	public void setVehicleInfo(VehicleInfo mVehicleInfo) {
		// 不直接持有引用
		if (mVehicleInfo != null) {
			this.mVehicleInfo = mVehicleInfo.clone();
		} else {
			this.mVehicleInfo = null;
		}

	}

}
