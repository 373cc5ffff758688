package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * The app's identity for the services it calls: the API key from the manifest, the signing certificate's SHA1 with
 * the package name, and the device id.
 */
public final class CryptoUtils {
    /** Manifest meta-data that holds the API key. */
    public static final String META_API_KEY = "com.amap.api.apikey";

    private CryptoUtils() {
    }

    /** The API key of the manifest, or "" when there is none. */
    public static String getApiKey(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String key = info.metaData.getString(META_API_KEY);
                return key == null ? "" : key;
            }
        } catch (Exception ignored) {
            // no package info
        }
        return "";
    }

    /** The key a request sends. */
    public static String getKey(Context context) {
        return getApiKey(context);
    }

    /** A key as it goes into a query string. */
    public static String encode(String key) {
        if (key == null) {
            return "";
        }
        try {
            return URLEncoder.encode(key, "UTF-8");
        } catch (Exception e) {
            return key;
        }
    }

    public static String encodeKey(String key) {
        return encode(key);
    }

    /** The device's Android id, or "" when it can't be read. */
    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** "AA:BB:..;package": the SHA1 of the first signing certificate (upper-case hex) and the package name. */
    public static String getSha1AndPackage(Context context) {
        if (context == null) {
            return "";
        }
        String sha1 = "";
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02X", b & 0xff));
                }
                sha1 = sb.toString();
            }
        } catch (Exception ignored) {
            // unsigned or unknown package
        }
        return (TextUtils.isEmpty(sha1) ? "" : sha1) + ";" + context.getPackageName();
    }
}
