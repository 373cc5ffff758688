package com.amap.sctx;

import android.annotation.SuppressLint;
import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.amap.sctx.alclog.SLogManager;
import com.amap.sctx.cloudconfig.CloudConfigManager;
import com.amap.sctx.core.proxy.RouteProxy;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.cloud.CloudUrlConfigRequest;
import com.amap.sctx.utils.ActivityUtils;
import com.amap.sctx.utils.TaskExecutor;
import com.cynetia.log.SRLog;

import java.util.UUID;

/**
 * Entry of the ride-sharing SDK: holds the application context and the device identifiers, and gives the text of
 * the SDK's error codes.
 */
public class SCTXConfig {
    private static final String PREF_FILE = "amap_sctx_device";
    private static final String PREF_ADIU = "adiu";
    private static final SparseArray<String> ERROR_DETAILS = new SparseArray<>();

    static {
        ERROR_DETAILS.put(1000, "网络连接失败，轨迹上传多次失败");
        ERROR_DETAILS.put(1001, "算路失败[");
        ERROR_DETAILS.put(1004, "途经点变更");
        ERROR_DETAILS.put(1005, "终点变更");
        ERROR_DETAILS.put(1011, "起点变更");
        ERROR_DETAILS.put(2001, "服务异常，没有数据");
        ERROR_DETAILS.put(3007, "选路成功");
        ERROR_DETAILS.put(3008, "选路失败");
        ERROR_DETAILS.put(3017, "路线不属于当前共享订单");
    }

    @SuppressLint("StaticFieldLeak")
    private static volatile Context appContext;
    private static volatile String adiu;

    /**
     * Starts the SDK in the given app: the cached cloud configuration, the structured log system, the older SDK
     * logger with its cloud log settings, a fresh cloud configuration and the share-API path list from the service.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        CloudConfigManager.getInstance().loadCachedConfigs();
        SLogManager.getInstance().initSLog(appContext);
        SdkLogger.init(appContext, false);
        ActivityUtils.loadCloudConfig(appContext, false);
        CloudConfigManager.getInstance().requestCloudConfig();
        TaskExecutor.getInstance().execute(SCTXConfig::fetchShareApiUris);
    }

    /** Puts the paths of the service's share-API list into RouteProxy, so that their requests go to the share API. */
    private static void fetchShareApiUris() {
        try {
            RouteProxy.getInstance().getShareApiUris().addAllAbsent(
                    new CloudUrlConfigRequest(appContext).execute().config.getUrlPattern().getWhiteUrls());
        } catch (Exception e) {
            SRLog.e("sctxCloudConfig", "getShareApiUrisError", "Exception : " + e.getMessage());
        }
    }

    /** The context given to {@link #init}, else the running application. */
    public static Context getApplicationContext() {
        Context c = appContext;
        return c != null ? c : ActivityThread.currentApplication();
    }

    /** Identifier of this install: made once and kept in the SDK's preferences. */
    public static String getAdiu() {
        if (adiu == null) {
            synchronized (SCTXConfig.class) {
                Context c = getApplicationContext();
                if (adiu == null && c != null) {
                    SharedPreferences prefs = c.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREF_ADIU, null);
                    if (TextUtils.isEmpty(id)) {
                        id = UUID.randomUUID().toString().replace("-", "");
                        prefs.edit().putString(PREF_ADIU, id).apply();
                    }
                    adiu = id;
                }
            }
        }
        return adiu;
    }

    /** The device's Android id, else the install identifier. */
    public static String getDeviceId(Context context) {
        String id = null;
        if (context != null) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignored) {
                // no resolver
            }
        }
        return TextUtils.isEmpty(id) ? getAdiu() : id;
    }

    /** Text of an SDK error code. */
    public static String getErrorDetail(int code) {
        String detail = ERROR_DETAILS.get(code);
        return detail != null ? detail : "错误码：" + code;
    }
}
