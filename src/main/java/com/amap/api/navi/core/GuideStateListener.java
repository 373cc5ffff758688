/*
 * Thin wrapper that forwards every call to one NaviLocationProvider created in the constructor, so
 * its start, interval and cache calls share that provider's option object.
 */
package com.amap.api.navi.core;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.location.support.signal.sensor.ISensorListener;

public final class GuideStateListener {
	private NaviLocationProvider locator;

	public GuideStateListener(Context context) {
		locator = new NaviLocationProvider(context);
	}

	/**
	 * Only one callback is kept; a later call replaces the earlier one.
	 */
	public final void registerListener(NaviLocationCallback callback) {
		locator.setListener(callback);
	}

	public final void stopLocation() {
		locator.stopLocation();
	}

	public final void destroy() {
		locator.destroy();
	}

	public final AMapLocation getLastLocation() {
		return locator.getLastKnownLocation();
	}

	public final void addNmeaListener() {
		locator.addNmeaListener();
	}

	public final void removeNmeaListener() {
		locator.removeNmeaListener();
	}

	public final void addSensorListener(ISensorListener listener) {
		locator.addSensorListener(listener);
	}

	public final void startLocation() {
		locator.startLocation();
	}

	/**
	 * Despite the name, this also starts locating with the given interval.
	 */
	public final void setInterval(long interval) {
		locator.startLocationWithInterval(interval);
	}

	public final void setCacheEnable(boolean enable) {
		locator.setLocationCacheEnable(enable);
	}

	/**
	 * Returns the provider's last kept bearing only near the given point, and 0.1111F otherwise.
	 */
	public final float getBearing(double lat, double lon) {
		return locator.getBearingNear(lat, lon);
	}
}
