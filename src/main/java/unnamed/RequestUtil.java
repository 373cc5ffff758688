package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * Request signing: the timestamp {@code ts}, the signature {@code scode} over the app, the timestamp and the
 * signed content, and the device description sent as the {@code X-INFO} header.
 */
public class RequestUtil {
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** MD5 (hex) of "package:ts:content". */
    public static String generateScode(Context context, String ts, String content) {
        try {
            String text = context.getPackageName() + ":" + ts + ":" + content;
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getXInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "pkg=" + context.getPackageName() + ";diu=" + (androidId == null ? "" : androidId)
                + ";os=android" + Build.VERSION.SDK_INT + ";model=" + Build.MODEL;
    }
}
