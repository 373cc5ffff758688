/*
 * Static link-log facade: init reads flags through jt.b and configures the object from
 * qa.a(kv.a()), and every later write wraps its text as JSON {"content": text} tagged with logTag.
 * Call init first, since logTag stays empty until it runs; every method catches and prints its own
 * errors.
 */
package com.amap.api.navi.core;

import android.content.Context;

import com.amap.api.col.nightmode.jt;
import com.amap.api.col.nightmode.kv;
import com.amap.api.col.nightmode.ph;
import com.amap.api.col.nightmode.pz;
import com.amap.api.col.nightmode.qa;
import com.amap.api.navi.AMapNavi;
import com.autonavi.amap.navicore.AMapNaviLogger;

import org.json.JSONObject;

public final class FullLinkLog {
	/**
	 * Set by init or configure; decides whether flush ends with a(true) or with b().
	 */
	private static boolean forcedUpload = false;
	/**
	 * Filled from ph.o(context) in init and passed with every record; it is empty before init.
	 */
	private static String logTag = "";

	public static void init(Context context) {
		try {
			boolean able = jt.b(context, "full_link_log_able", true);
			boolean encry = jt.b(context, "full_link_log_mobile", false);
			boolean write = jt.b(context, "full_link_log_debug_write", true);
			boolean upload = jt.b(context, "full_link_log_debug_upload", false);
			qa.a(kv.a()).a(context, able, encry, write, upload);
			forcedUpload = jt.b(context, "full_link_log_forced_upload", false);
			// The forced flag is passed on separately, after the four-flag setup call.
			qa.a(kv.a()).a(forcedUpload);
			AMapNaviLogger.nativeInit();
			logTag = ph.o(context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void writeLog(String log) {
		try {
			JSONObject json = new JSONObject();
			json.put("content", log);
			qa.a(kv.a()).a(pz.b(logTag, json.toString()));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void logAndNotify(String log) {
		try {
			JSONObject json = new JSONObject();
			json.put("content", log);
			qa.a(kv.a()).a(pz.a(logTag, json.toString()));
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
			qa.a(kv.a()).a(able, encry, write, upload, null);
			qa.a(kv.a()).a(forcedUpload);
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
			qa.a(kv.a()).a(pz.a(logTag, json.toString()));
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
			qa.a(kv.a()).a();
			if (forcedUpload) {
				qa.a(kv.a()).a(true);
			} else {
				qa.a(kv.a()).b();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
