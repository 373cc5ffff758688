package com.amap.location.support.model;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.util.ThreadUtils;

import org.json.JSONObject;

/**
 * Downloads a model from the model service: GET url?key=..&level=..&id=..&version=<kept version>,
 * answered {"version":n,"content":".."}; parseContext gets the content on the looper (ok=false on any
 * failure), and the version is kept so a model is fetched again only when a newer one is served. The
 * service's address can be pointed elsewhere with setUrlOverride.
 */
public abstract class ModelLoader {
    private static volatile String sUrlOverride;
    private final AmapHandler handler;
    private final String modelKey;
    private final String url;

    public ModelLoader(AmapLooper looper, String modelKey, String url) {
        // parseContext always runs on this handler's looper, never on the download thread.
        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        this.modelKey = modelKey;
        this.url = url;
    }

    public static void setUrlOverride(String url) {
        sUrlOverride = url;
    }

    public abstract void parseContext(boolean ok, long version, String content);

    public abstract int getAreaLevel();

    public abstract int getAreaModelId();

    public void toDownLoad() {
        final String base = sUrlOverride != null ? sUrlOverride : url;
        // With nothing stored the default "0" is used, so the first download asks with version=0
        // and any served version above 0 counts as newer.
        final long kept = Long.parseLong(GlobalStorageSync.getString("model_version_" + modelKey, "0"));
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                long version = 0;
                String content = null;
                try {
                    HttpRequest request = new HttpRequest();
                    // getAreaLevel and getAreaModelId are called on the worker thread. For key
                    // "m", level 2, id 7 and kept version 3, the URL is
                    // base?key=m&level=2&id=7&version=3.
                    request.url = base + "?key=" + modelKey + "&level=" + getAreaLevel() + "&id=" + getAreaModelId()
                            + "&version=" + kept;
                    // Asks for the answer as a byte array, because the body field is what gets
                    // parsed.
                    request.returnBytes = true;
                    HttpResponse response = AmapContext.getNetwork().get(request);
                    if (response != null && response.statusCode == 200 && response.body != null) {
                        JSONObject json = new JSONObject(new String(response.body, "UTF-8"));
                        version = json.optLong("version", 0);
                        content = json.optString("content", null);
                        // The version must be strictly greater than the kept one. A served version
                        // 3 with kept 3 leaves ok false, but that content and version are still
                        // passed on to parseContext.
                        ok = content != null && version > kept;
                    }
                } catch (Exception e) {
                    // Any failure, whether network, JSON or encoding, leaves ok false. version and
                    // content keep whatever was read before the failure.
                    ALLog.w("modelloader", modelKey, e);
                }
                final boolean result = ok;
                final long loadedVersion = version;
                final String loadedContent = content;
                if (ok) {
                    // The new version is stored before parseContext runs. The next download
                    // therefore asks above it even if parsing the content fails.
                    GlobalStorageSync.putString("model_version_" + modelKey, String.valueOf(loadedVersion));
                }
                // The result is posted whether or not the download worked, so the subclass hears
                // about every attempt.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseContext(result, loadedVersion, loadedContent);
                    }
                });
            }
        });
    }
}
