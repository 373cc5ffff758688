/*
 * Determines and stores a device identifier taken from the phone's IMEI. resolveDeviceId reads the
 * stored ID and fetches the IMEI. When the IMEI is usable, it saves it as the current ID, first
 * moving a different earlier ID to the old key. Each write goes to system settings when the app
 * may write them, and also to a SharedPreferences file obtained through ServiceLocator. Reads try
 * system settings first and fall back to the preferences copy. Stored values pass through the
 * serverkey encode and decode helpers.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.autonavi.server.aos.serverkey;

public final class DeviceIdManager {

    /**
     * Both keys start with serverkey.getSdRoot(), so the current and old IDs differ only by
     * suffix.
     */
    public static final String DEVICE_ID_KEY = serverkey.getSdRoot() + "_device_id";
    public static final String DEVICE_ID_OLD_KEY = serverkey.getSdRoot() + "_device_id_old";

    /**
     * Returns the IMEI or null and never falls back to the cached ID. Example: the cache holds A
     * and the IMEI is B, so A is saved under the old key, B under the current key, and B is
     * returned. If the IMEI is empty, the fifteen-zero value, or unreadable, nothing is written
     * and null is returned.
     */
    public static String resolveDeviceId(@NonNull Context context){
        // 目前设备id可以通过IMEI获取
        String cachedId = readDeviceId(context);
        String imeiId = PhoneIdentifiers.getImei(context);

        if (!TextUtils.isEmpty(imeiId) && !TextUtils.equals("000000000000000", imeiId)) {
            // IMEI有效
            if(!TextUtils.isEmpty(cachedId) && !TextUtils.equals(cachedId, "000000000000000") && !cachedId.equalsIgnoreCase(imeiId)){
                // 缓存的id和imei不一样:保存老的cachedId
                saveDeviceIdTo(context, cachedId, true);
            }

            // 保存新的，保存的是imei
             saveDeviceId(context, imeiId);

            return imeiId;
        }

        // IMEI无效 直接返回
        return null;
    }


    /**
     * 根据缓存的deviceId读取不用获取新的
     */
    public static String readDeviceId(Context context){
        return readDeviceIdCached(context, false);
    }

    /**
     * Missing reads and the fifteen-zero value both come back as an empty string, never null, so
     * callers can test with TextUtils.isEmpty alone.
     */
    public static String readDeviceIdCached(Context context, boolean isOld) {
        String deviceId = readSettingValue(context, isOld ? DEVICE_ID_OLD_KEY : DEVICE_ID_KEY);
        if(TextUtils.isEmpty(deviceId) || deviceId.compareTo("000000000000000") == 0) {
            return "";
        }
        return deviceId;
    }

    /**
     * Any exception from the settings read is swallowed, so the preferences fallback still runs.
     * When the preferences copy decodes to a non-empty value, the still-encoded string is written
     * back to system settings so that later reads find it there. The result is an empty string
     * when neither source yields a value or no PreferenceService is registered.
     */
    public static String readSettingValue(@NonNull Context context, @NonNull String settingName) {
        String deviceId = "";
        try {
            // 优先读取系统
            String dataValue = android.provider.Settings.System.getString(context.getContentResolver(), settingName);
            if (!TextUtils.isEmpty(dataValue)) {

                String value = serverkey.amapDecode(dataValue);

                deviceId = value;
            }

        } catch (Exception ignored) {

        }
        // 读取不到 读取本地的sp
        if (TextUtils.isEmpty(deviceId)) {

            PreferenceService prefService = ServiceLocator.get(PreferenceService.class);
            SharedPreferences sharedPreferences = prefService != null ? prefService.getPreferences("SharedPreferences"): null;
            String preString = sharedPreferences != null ? sharedPreferences.getString(settingName, "") : "";

            if (!TextUtils.isEmpty(preString)) {
                deviceId = serverkey.amapDecode(preString);
                if (!TextUtils.isEmpty(deviceId)) {
                    writeSettingValue(context, settingName, preString);
                }
            }
        }

        return deviceId;
    }

    /**
     * On Android M and later, system settings are written only when Settings.System.canWrite
     * allows it; otherwise the call does nothing. Earlier versions write directly. Any failure is
     * printed and dropped, so callers cannot tell whether the write happened.
     */
    public static void writeSettingValue(@NonNull Context context, String settingName, String value) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(context)) {
                    Settings.System.putString(context.getContentResolver(), settingName, value);
                }
            } else {
                Settings.System.putString(context.getContentResolver(), settingName, value);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存最新的deviceId
     */
    public static void saveDeviceId(Context context, String deviceId){
        saveDeviceIdTo(context, deviceId, false);
    }

    /**
     * 根据isOld来判断使用{@link #DEVICE_ID_OLD_KEY} 还是{@link #DEVICE_ID_KEY}
     *
     * 一般使用{@link #resolveDeviceId(Context)} 或 {@link #saveDeviceId(Context, String)} 来进行操作即可
     */
    public static void saveDeviceIdTo(Context context, String deviceId, boolean isOld) {
        if (!TextUtils.isEmpty(deviceId)) {
            String deviceIdEncode = serverkey.amapEncode(deviceId);
            if (!TextUtils.isEmpty(deviceIdEncode)) {

                String key = isOld ? DEVICE_ID_OLD_KEY : DEVICE_ID_KEY;
                writeSettingValue(context, key, deviceIdEncode);

                PreferenceService prefService = ServiceLocator.get(PreferenceService.class);
                if(prefService != null) {
                    // 码一份到sp：{@link #readSettingValue}有兜底逻辑
                    prefService.getPreferences("SharedPreferences").edit().putString(key, deviceIdEncode).apply();
                }
            }
        }
    }

    /**
     * Each getter returns null without READ_PHONE_STATE, when there is no telephony service, on
     * Android Q (API 29) or later, or on any exception. getImei swallows exceptions silently,
     * while getImsi prints them.
     */
    public static class PhoneIdentifiers {

        @Nullable
        public static String getImei(@NonNull Context context) {
            try {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager == null) {
                        return null;
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                        return telephonyManager.getDeviceId();
                }
            } catch (Exception ignore) {
            }
            return null;
        }

        @Nullable
        public static String getImsi(@NonNull Context context) {
            try {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager == null) {
                        return null;
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                        return telephonyManager.getSubscriberId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
