/*
 * Wraps an AMapLocationClient for navigation. It configures high-accuracy fixes without addresses,
 * with sensors and offset on, and forwards successful fixes and NMEA sentences to one
 * NaviLocationCallback. It also keeps the latest fix of location type 1 for bearing lookups.
 * Start, interval and cache calls all rewrite the same option object, so settings from one call
 * carry into the next. If the client cannot be created, the calls that check for it do nothing.
 */
package com.amap.api.navi.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.col.nightmode.NaviSdkUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.location.support.signal.sensor.ISensorListener;

import java.lang.reflect.Method;

/**
 * NaviLocationProvider - 导航定位客户端封装
 */
public final class NaviLocationProvider implements AMapLocationListener {
	/**
	 * Single receiver for fixes and NMEA sentences; while it is null, both are dropped.
	 */
	private NaviLocationCallback listener;
	/**
	 * Held as Object because its type depends on the SDK level: OnNmeaMessageListener from API 24,
	 * GpsStatus.NmeaListener before that. It is created once, so add and remove use the same
	 * instance.
	 */
	private Object nmeaListener;
	private LocationManager locationManager;
	private ISensorListener sensorListener;
	/**
	 * Only fixes of location type 1 are kept here; getBearingNear reads it.
	 */
	private AMapLocation lastLocation = null;

	private AMapLocationClientOption clientOption;
	private AMapLocationClient locationClient;

	public NaviLocationProvider(Context context) {
		try {
			locationClient = new AMapLocationClient(context);
			// On failure locationClient stays null, and the LocationManager and option setup below
			// still run.
			locationClient.setLocationListener(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		clientOption = new AMapLocationClientOption();
		clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		clientOption.setNeedAddress(false);
		clientOption.setSensorEnable(true);
		clientOption.setOffset(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			nmeaListener = new OnNmeaMessageListener() {
				@Override
				public void onNmeaMessage(String message, long timestamp) {
					if (listener != null) {
						listener.onNmea(timestamp, message);
					}
				}
			};
		} else {
			nmeaListener = new GpsStatus.NmeaListener() {
				@Override
				public void onNmeaReceived(long timestamp, String nmea) {
					if (listener != null) {
						listener.onNmea(timestamp, nmea);
					}
				}
			};
		}
	}

	public final void startLocation() {
		// Uses an interval of 1000.
		startLocationWithInterval(1000);
	}

	@TargetApi(24)
	public final void startLocationWithInterval(long interval) {
		if (locationClient != null) {
			// The interval is written into the shared option, which is then reapplied in full
			// before starting.
			clientOption.setInterval(interval);
			locationClient.setLocationOption(clientOption);
			locationClient.startLocation();
		}
	}

	public final void stopLocation() {
		if (locationClient != null) {
			locationClient.stopLocation();
		}
	}

	public final void destroy() {
		if (locationClient != null) {
			locationClient.removeSensorListener(sensorListener);
			locationClient.unRegisterLocationListener(this);
			locationClient.onDestroy();
		}
	}

	@Override
	public final void onLocationChanged(AMapLocation location) {
		if (location == null) {
			return;
		}
		// Altitude is published to NaviUtil for every successful fix, whatever its type; fixes
		// with a non-zero error code are neither stored nor forwarded.
		if (location.getErrorCode() == 0) {
			NaviUtil.setAltitude(location.getAltitude());
			location.toString();
			if (location.getLocationType() == 1) {
				lastLocation = location;
			}
			if (listener != null) {
				listener.onLocation(location);
			}
		} else {
			String errInfo = "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo();
		}
	}

	public final void addNmeaListener() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if (locationManager != null) {
					// Callbacks are delivered on the main looper.
					locationManager.addNmeaListener((OnNmeaMessageListener) this.nmeaListener, new Handler(Looper.getMainLooper()));
				}
			} else {
				// Before API 24 the method is looked up by reflection; any failure is printed and
				// ignored.
				Method method = locationManager.getClass().getDeclaredMethod("addNmeaListener", GpsStatus.NmeaListener.class);
				method.invoke(locationManager, (GpsStatus.NmeaListener) nmeaListener);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void removeNmeaListener() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if (locationManager != null) {
					locationManager.removeNmeaListener((OnNmeaMessageListener) this.nmeaListener);
				}
			} else {
				Method method = locationManager.getClass().getDeclaredMethod("removeNmeaListener", GpsStatus.NmeaListener.class);
				method.invoke(locationManager, (GpsStatus.NmeaListener) nmeaListener);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void addSensorListener(ISensorListener listener) {
		this.sensorListener = listener;
		// The listener is remembered so that destroy can remove it.
		if (locationClient != null) {
			locationClient.addSensorListener(listener);
		}
	}

	public final void setListener(NaviLocationCallback listener) {
		this.listener = listener;
	}

	public final AMapLocation getLastKnownLocation() {
		if (locationClient != null) {
			return locationClient.getLastKnownLocation();
		}
		return null;
	}

	public final float getBearingNear(double latitude, double longitude) {
		if (lastLocation == null) {
			return 0.1111F;
		}
		NaviLatLng currentLoc = new NaviLatLng(latitude, longitude);
		NaviLatLng lastKnownLoc = new NaviLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
		float distance = NaviSdkUtil.distance(currentLoc, lastKnownLoc);
		// Example: a point 30 away from the kept fix returns that fix's bearing, and one 80 away
		// returns 0.1111F; the distance comes from NaviSdkUtil.distance.
		return distance < 50.0F ? lastLocation.getBearing() : 0.1111F;
	}

	public final void setLocationCacheEnable(boolean enable) {
		if (locationClient != null) {
			// The whole option is reapplied, so the current interval is sent again as well.
			clientOption.setLocationCacheEnable(enable);
			locationClient.setLocationOption(clientOption);
		}
	}
}
