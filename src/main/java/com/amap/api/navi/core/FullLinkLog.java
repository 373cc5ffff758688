/*
 * Static link-log facade: init reads flags through CloudConfigStore.getBoolean and configures the object from
 * FullLinkLogStore.getInstance(NaviSdkConfig.getSdkInfo()), and every later write wraps its text as JSON {"content": text} tagged with logTag.
 * Call init first, since logTag stays empty until it runs; every method catches and prints its own
 * errors.
 */
package com.amap.api.navi.core;

import android.content.Context;

import com.amap.api.col.nightmode.CloudConfigStore;
import com.amap.api.col.nightmode.FullLinkLogRecord;
import com.amap.api.col.nightmode.FullLinkLogStore;
import com.amap.api.col.nightmode.FullLinkLogTag;
import com.amap.api.col.nightmode.NaviSdkConfig;
import com.amap.api.navi.AMapNavi;
import com.autonavi.amap.navicore.AMapNaviLogger;

import org.json.JSONObject;

public final class FullLinkLog {
	/**
	 * Set by init or configure; decides whether flush ends with handOver(true) or with handOverIfUploading().
	 */
	private static boolean forcedUpload = false;
	/**
	 * Filled from FullLinkLogTag.of(context) in init and passed with every record; it is empty before init.
	 */
	private static String logTag = "";

	public static void init(Context context) {
		try {
			boolean able = CloudConfigStore.getBoolean(context, "full_link_log_able", true);
			boolean encry = CloudConfigStore.getBoolean(context, "full_link_log_mobile", false);
			boolean write = CloudConfigStore.getBoolean(context, "full_link_log_debug_write", true);
			boolean upload = CloudConfigStore.getBoolean(context, "full_link_log_debug_upload", false);
			FullLinkLogStore.getInstance(NaviSdkConfig.getSdkInfo()).init(context, able, encry, write, upload);
			forcedUpload = CloudConfigStore.getBoolean(context, "full_link_log_forced_upload", false);
			// The forced flag is passed on separately, after the four-flag setup call.
			FullLinkLogStore.getInstance(NaviSdkConfig.getSdkInfo()).handOver(forcedUpload);
			AMapNaviLogger.nativeInit();
			logTag = FullLinkLogTag.of(context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void writeLog(String log) {
		try {
			JSONObject json = new JSONObject();
			json.put("content", log);
			FullLinkLogStore.getInstance(NaviSdkConfig.getSdkInfo()).add(FullLinkLogRecord.debugRecord(logTag, json.toString()));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void logAndNotify(String log) {
		try {
			JSONObject json = new JSONObject();
			json.put("content", log);
			FullLinkLogStore.getInstance(NaviSdkConfig.getSdkInfo()).add(FullLinkLogRecord.record(logTag, json.toString()));
			// Unlike writeLog, the same JSON text also goes to the app callback with the current
			// time in milliseconds; no callback is made when none is registered.
			if (AMapNavi.getFullLinkLogCallback() != null) {
				AMapNavi.getFullLinkLogCallback().onLogCallback(
					json.toString(),
					System.currentTimeMillis()
				);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void configure(boolean able, boolean encry, boolean write,
								 boolean upload, boolean forced) {
		try {
			forcedUpload = forced;
			// Unlike init, no context is passed here; null takes its place.
			FullLinkLogStore.getInstance(NaviSdkConfig.getSdkInfo()).configure(able, encry, write, upload, null);
			FullLinkLogStore.getInstance(NaviSdkConfig.getSdkInfo()).handOver(forcedUpload);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void logWithModule(String module, String msg) {
		try {
			// Example: module "route", thread 7 and msg "ok" give "[LM:route][LT:7]ok".
			String content = "[LM:" + module
				+ "][LT:" + AMapNaviLogger.getTreadId()
				+ "]" + msg;
			JSONObject json = new JSONObject();
			json.put("content", content);
			FullLinkLogStore.getInstance(NaviSdkConfig.getSdkInfo()).add(FullLinkLogRecord.record(logTag, json.toString()));
			if (AMapNavi.getFullLinkLogCallback() != null) {
				AMapNavi.getFullLinkLogCallback().onLogCallback(
					json.toString(),
					System.currentTimeMillis()
				);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void flush() {
		try {
			FullLinkLogStore.getInstance(NaviSdkConfig.getSdkInfo()).flush();
			if (forcedUpload) {
				FullLinkLogStore.getInstance(NaviSdkConfig.getSdkInfo()).handOver(true);
			} else {
				FullLinkLogStore.getInstance(NaviSdkConfig.getSdkInfo()).handOverIfUploading();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
