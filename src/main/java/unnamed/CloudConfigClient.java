/*
 * Requests one section of an SDK's configuration from a remote service and passes the parsed JSON
 * to a callback. fetchConfig returns at once. With no callback it does nothing. With serverUrl
 * empty, the callback gets null on the caller's thread. Otherwise a daemon thread performs the GET
 * and calls back on that thread with the parsed result, or with null on any failure. parseBoolean
 * is a separate helper for reading flag strings.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches sections of an SDK's cloud configuration from the config service at {@link #serverUrl}. Unset (the
 * default), there is no config service and the callback gets null.
 */
public final class CloudConfigClient {
    /** Base URL of the config service, ending in '/'. */
    public static volatile String serverUrl;

    public interface CloudConfigCallback {
        void onResult(CloudConfigResult result);
    }

    /** The fetched configuration: one object per section name. */
    public static class CloudConfigResult {
        public JSONObject json;
    }

    private CloudConfigClient() {
    }

    /** GET {serverUrl}v1/sdk/config?sdk=..&version=..&section=.. on a background thread. */
    public static void fetchConfig(final Context context, final SdkConfig sdkConfig, final String section,
                                   final CloudConfigCallback callback) {
        if (callback == null) {
            return;
        }
        // serverUrl is read once, so a change made meanwhile can't split the check and the request
        // between two values.
        final String base = serverUrl;
        if (TextUtils.isEmpty(base)) {
            callback.onResult(null);
            return;
        }
        Thread t = new Thread(() -> {
            CloudConfigResult result = null;
            HttpURLConnection conn = null;
            try {
                // A null sdkConfig sends empty sdk and version values instead of failing.
                String url = base + "v1/sdk/config?sdk=" + URLEncoder.encode(sdkConfig == null ? "" : sdkConfig.getName(), "UTF-8")
                        + "&version=" + URLEncoder.encode(sdkConfig == null ? "" : String.valueOf(sdkConfig.getVersion()), "UTF-8")
                        + "&section=" + URLEncoder.encode(section, "UTF-8");
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Ten seconds each for connecting and for reading.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // Any status other than 200 leaves the result null.
                if (conn.getResponseCode() == 200) {
                    try (InputStream in = conn.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        // Reads until end of stream, appending each chunk of up to 4096 bytes.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        result = new CloudConfigResult();
                        result.json = new JSONObject(out.toString("UTF-8"));
                    }
                }
            } catch (Exception e) {
                // Network errors, encoding errors and malformed JSON all end as null, so the
                // callback sees one kind of failure.
                result = null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Runs on the worker thread, not the caller's, so a callback that touches the UI must
            // post its work elsewhere.
            callback.onResult(result);
        }, "cloud-config");
        // As a daemon thread, a pending fetch does not keep the process alive.
        t.setDaemon(true);
        t.start();
    }

    /** "1"/"true" is true, "0"/"false" is false, anything else the default. */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        // Trimmed and case-insensitive, so " TRUE " gives true, while "yes" or "" gives the
        // default.
        String v = value.trim();
        if ("1".equals(v) || "true".equalsIgnoreCase(v)) {
            return true;
        }
        if ("0".equals(v) || "false".equalsIgnoreCase(v)) {
            return false;
        }
        return defaultValue;
    }
}
