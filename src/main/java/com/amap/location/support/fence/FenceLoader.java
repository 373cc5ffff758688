/*
 * On each location, decides whether a fence file is needed, downloads it on a worker thread and
 * posts the result to the looper. On the looper, the loaded key and failure time are updated
 * before parseFence runs. The loading flag blocks a second load until that post runs, and a failed
 * load blocks any retry for ten minutes.
 */
package com.amap.location.support.fence;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.util.IOUtils;
import com.amap.location.support.util.TextUtils;
import com.amap.location.support.util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps a fence file up to date: one file for all, or one a city (adcode) when {@link #isCityFence()}.
 * A file already downloaded is read from the folder; otherwise it is fetched from {@link #getUrl()}
 * (with {@code adcode=} for a city fence) and saved there. Each file is handed to {@link #parseFence}
 * on the looper, or null when it could not be had.
 */
public abstract class FenceLoader {
    /**
     * Ten minutes, in elapsed-realtime ms, between a failed load and the next try.
     */
    private static final long RETRY_MS = 10 * 60 * 1000;
    private final String name;
    private final String dir;
    private final AmapHandler handler;
    /**
     * Key of the file last delivered; the same key is not loaded again.
     */
    private String loadedKey;
    /**
     * Elapsed time of the last failure; it is 0 when the last load succeeded or none has failed.
     */
    private long failedAt;
    /**
     * Volatile because it is set on the caller's thread and cleared on the looper.
     */
    private volatile boolean loading;

    public FenceLoader(String name, String dir, AmapLooper looper) {
        this.name = name;
        this.dir = dir;
        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
    }

    public abstract String getUrl();

    public abstract boolean isCityFence();

    public abstract void parseFence(File file, AmapLocation location);

    public void onLocationChanged(final AmapLocation location) {
        final String key = isCityFence() ? HeaderConfig.getAdCode() : "all";
        // A city fence waits until an adcode is known. A changed adcode gives a new key, so that
        // city's file gets loaded.
        if (location == null || TextUtils.isEmpty(key) || key.equals(loadedKey) || loading) {
            return;
        }
        long now = AmapContext.getPlatformStatus().getElapsedRealtime();
        // Example: a failure at 100000 ms blocks every load until 700000 ms.
        if (failedAt != 0 && now - failedAt < RETRY_MS) {
            return;
        }
        loading = true;
        final File file = new File(dir, key);
        // A saved file skips the network but is still delivered through the looper.
        if (file.exists()) {
            deliver(key, file, location);
            return;
        }
        final String url = getUrl();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                deliver(key, download(url, key, file) ? file : null, location);
            }
        });
    }

    private boolean download(String url, String key, File file) {
        FileOutputStream out = null;
        HttpResponse response = null;
        try {
            HttpRequest request = new HttpRequest();
            // A url without a query gets "?adcode=" plus the key appended; a url that already has
            // one gets "&adcode=".
            request.url = isCityFence() ? url + (url.contains("?") ? "&" : "?") + "adcode=" + key : url;
            response = AmapContext.getNetwork().get(request);
            if (response == null || response.statusCode != 200) {
                return false;
            }
            // Uses the body held in the response, or else reads the response stream.
            byte[] body = response.body != null ? response.body
                    : HttpResponse.getResponseBodyBytesFromStream(response.stream, true);
            if (body == null || body.length == 0) {
                return false;
            }
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(body);
            return true;
        } catch (Exception e) {
            ALLog.w(name, "fence download error", e);
            // Removes any partly written file so a later exists() check does not take it as
            // downloaded.
            file.delete();
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    private void deliver(final String key, final File file, final AmapLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (file != null) {
                    loadedKey = key;
                    failedAt = 0;
                } else {
                    failedAt = AmapContext.getPlatformStatus().getElapsedRealtime();
                }
                loading = false;
                parseFence(file, location);
            }
        });
    }
}
