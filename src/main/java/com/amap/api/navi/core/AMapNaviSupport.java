/*
 * Lazily created singleton that initializes AMapNavi on first use and fronts the static
 * NaviController held in mAMapNaviCore. Listener registration and route-mode changes go straight
 * to that controller and are skipped without notice while it is null. destroy clears this state
 * and the instance, so the next getInstance builds a fresh object.
 */
package com.amap.api.navi.core;

import android.content.Context;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.core.inner.AMapNaviSupportLink;
import com.amap.api.navi.model.AMapNaviLink;

public final class AMapNaviSupport {

	/**
	 * SDK对外的接口
	 * @param context 上下文
	 * @return AMapNaviSupport
	 */
	public static AMapNaviSupport getInstance(Context context) {
		// Double-checked locking: the inner check stops two threads that both saw null from
		// creating two instances.
		if (instance == null) {
			synchronized (AMapNaviSupport.class) {
				if (instance == null) {
					instance = new AMapNaviSupport(context);
				}
			}
		}
		return instance;
	}
	
	private AMapNaviSupport(Context context) {
		try {
			// Called only to make sure the navigation singleton exists; an AMapException is
			// printed and construction still completes.
			AMapNavi.getInstance(context);
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 重置相关状态
	 */
	private void reset() {
		mAMapNaviCore = null;
		this.isShowCameraDistance = false;
	}

	/**
	 * 重置状态并释放单例
	 */
	public final void destroy() {
		reset();
		instance = null;
	}

	/**
	 * 是否显示到测速摄像头的距离
	 * @return 返回是否显示到测速摄像头的距离
	 */
	public final boolean isShowCameraDistance() {
		return isShowCameraDistance;
	}

	/**
	 * 设置是否显示到测速摄像头的距离
	 * @param show 是否显示到测速摄像头的距离
	 */
	public final void setShowCameraDistance(boolean show) {
		this.isShowCameraDistance = show;
	}

	/**
	 * 增加AMapNaviInterceptListener模板接口
	 * @param listener 模板接口
	 */
	public final void addAMapNaviInterceptListener(NaviInterceptListener listener) {
		if (mAMapNaviCore != null) {
			mAMapNaviCore.addListener(listener);
		}
	}
	/**
	 * 移除AMapNaviInterceptListener模板接口
	 * @param listener 模板接口
	 */
	public final void removeAMapNaviInterceptListener(NaviInterceptListener listener) {
		if (mAMapNaviCore != null) {
			mAMapNaviCore.removeListener(listener);
		}
	}

	/**
	 * 获取link的ID
	 * 
	 * @param amapNaviLink 导航路段
	 * @return 路段ID，非内部link对象时返回-1
	 */
	public final long getLinkId(AMapNaviLink amapNaviLink) {
		// instanceof is false for null and for other link types, so both return -1.
		return (amapNaviLink instanceof AMapNaviSupportLink) ? ((AMapNaviSupportLink) amapNaviLink).getLinkId() : -1;
	}
	
	public final int getDriveRecalculateType() {
		return this.mDriveRecalculateType;
	}
	
	/**
	 * 设置路线的重算条件
	 * @param routeMode 算路条件
	 */
	public final void setDriveRecalculateType(int routeMode) {
		// The stored type changes only when the controller exists, so getDriveRecalculateType
		// keeps its old value after a skipped call.
		if (mAMapNaviCore != null) {
			this.mDriveRecalculateType = routeMode;
			mAMapNaviCore.setRouteMode(routeMode);
		}
	}

	public static NaviController mAMapNaviCore = null;
	/**
	 * 单例 synchronized处理多线程冲突
	 */
    private static AMapNaviSupport instance = null;
	/**
	 * 是否显示到测速摄像头的距离
	 */
	private boolean isShowCameraDistance = false;
	private int mDriveRecalculateType = 0;
	
}
