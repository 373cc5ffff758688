/*
 * Receiver for location fixes and raw NMEA sentences from NaviLocationProvider.
 */
package com.amap.api.navi.core;

import com.amap.api.location.AMapLocation;

/**
 * 定位管理者的定位监听接口。
 */
public interface NaviLocationCallback {
	void onLocation(AMapLocation location);

	void onNmea(long timestamp, String nmea);
}
