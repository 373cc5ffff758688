/*
 * Fixed constants for trace upload: package name prefixes, SDK name and version strings, the
 * vehicle and order endpoints with their type codes and request names, and the bounds and default
 * for the location interval in milliseconds.
 */
package com.amap.api.trace.util;

/**
 * 轨迹上传常量类
 */
public class TraceConst {
	/**
	 * Package name prefixes given to the SDK description; the array elements can still be changed
	 * despite final, so callers clone it.
	 */
	public static final String[] PACKAGES = {
			"com.amap.api.location",
			"com.loc",
			"com.amap.api.fence",
			"com.amap.api.trace"
	};
	public final static String SDK_NAME = "Trace";
	public final static String STR_DYNAMIC_VERSION = "1.0.0";
	public final static String STR_CONFIG_VERSION = "1.0.0";
	public static final String URL_DATA_VEHICLE = "http://tsapi.amap.com/v1/data/vehicle";
	public final static String URL_DATA_ORDER = "http://tsapi.amap.com/v1/data/order";
	public static final String CHARSET_UTF8 = "UTF-8";
	public static final int UPLOAD_DATA_TYPE_VEHICLE = 1;
	public static final int UPLOAD_DATA_TYPE_ORDER = 2;
	public static final String REQUEST_DATA_TYPE_VEHICLE_STR = "vehicles";
	public static final String REQUEST_DATA_TYPE_ORDERS_STR = "orders";
	public static final String HTTP_HEADER_USER_AGENT = "AMAP_Location_Trace_SDK_Android 1.0.0";
	public static final String TAG_UPLOAD_ERROR = "upTrace";

	/**
	 * Interval bounds in milliseconds: the 3000 default sits between the 2000 minimum and the 5000
	 * maximum.
	 */
	public static final long MAX_INTERVAL = 5000;// 最大定位间隔
	public static final long MIN_INTERVAL = 2000;// 最小定位间隔
	public static final long DEFAULT_TRACE_INTERVAL = 3000;// 默认定位间隔
	public static final String VDC_DOMAIN = "tsapi.amap.com";
	public final static boolean DEBUG = false;
}
