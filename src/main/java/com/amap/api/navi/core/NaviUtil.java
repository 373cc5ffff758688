/*
 * Process-wide holder for the last navigation location, altitude and a cached mode, with a
 * fallback that asks a short-lived location client when no usable fix is stored.
 */
package com.amap.api.navi.core;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;

public final class NaviUtil {
	private static volatile AMapNaviLocation lastLocation;
	private static volatile double altitude;
	private static int cachedMode = 0;

	public static void setAltitude(double altitude) {
		NaviUtil.altitude = altitude;
	}

	public static double getAltitude() {
		return altitude;
	}

	public static void setCachedMode(int mode) {
		NaviUtil.cachedMode = mode;
	}

	public static int getCachedMode() {
		return NaviUtil.cachedMode;
	}

	public static void setLastLocation(AMapNaviLocation location) {
		NaviUtil.lastLocation = location;
	}

	public static NaviLatLng getCurrentLocation(Context context) {
		// A coordinate of 0,0 counts as no fix and triggers a fresh lookup.
		if (lastLocation == null || (lastLocation.getCoord().getLatitude() == 0.0d
			&& lastLocation.getCoord().getLongitude() == 0.0d)) {
			return requestLocation(context);
		}
		return new NaviLatLng(lastLocation.getCoord().getLatitude(), lastLocation.getCoord().getLongitude());
	}

	private static NaviLatLng requestLocation(Context context) {
		try {
			// A temporary provider is created, read and destroyed on each call; null is returned
			// when both coordinates are 0.
			final GuideStateListener listener = new GuideStateListener(context);
			AMapLocation loc = listener.getLastLocation();
			listener.destroy();
			if (loc != null && (loc.getLatitude() != 0.0d || loc.getLongitude() != 0.0d)) {
				NaviLatLng latlng = new NaviLatLng(loc.getLatitude(), loc.getLongitude());
				return latlng;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
}
