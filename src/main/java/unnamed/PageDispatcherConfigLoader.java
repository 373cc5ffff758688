package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a page's settings from the JSON file beside it in the assets ("path://a/b.page.js" reads
 * "a/b.page.json"); null when there is none.
 */
public final class PageDispatcherConfigLoader {
    public static PageDispatcherConfig load(Context context, String path) {
        if (path == null) {
            return null;
        }
        String file = path.replaceFirst("^path://", "").replaceFirst("\\.js$", "") + ".json";
        try (InputStream in = context.getAssets().open(file)) {
            JSONObject json = new JSONObject(new String(StreamUtils.readBytes(in), StandardCharsets.UTF_8));
            PageDispatcherConfig config = new PageDispatcherConfig();
            config.statusBarStyle = json.optString("statusBarStyle", null);
            return config;
        } catch (Exception e) {
            return null;
        }
    }
}
