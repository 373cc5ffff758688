/*
 * Runs a self-rescheduling task on a handler: each tick, while running is set, hands a fetch to a
 * background executor and posts itself again after the interval. start posts the first tick
 * immediately and ignores repeated calls, and stop clears the flag and removes pending ticks.
 * fetch builds a GET from the static URL plus the common parameters and passes a successful UTF-8
 * JSON body to the cloud manager.
 */
package com.amap.location.support.cloud;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpRequestHelper;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.util.ThreadUtils;

import org.json.JSONObject;

/**
 * Fetches the cloud configuration from the cloud-config service now and then on a timer (every
 * 10 minutes at high frequency, else every hour), and hands each answer to {@link AmapCloudManager}.
 * The service's address is a setting; without one nothing is fetched.
 */
public class LocationCloudRequester {
    private static final String TAG = "cloudreq";
    private static volatile String sUrl;

    private final long interval;
    private final AmapHandler handler;
    private volatile boolean running;

    private final Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            // A tick that stop did not manage to remove ends here without rescheduling, which ends
            // the chain.
            if (!running) {
                return;
            }
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    fetch();
                }
            });
            // The next tick is timed from this post, not from the end of the fetch, so a slow
            // request can still be running when the next one starts.
            handler.postDelayed(this, interval);
        }
    };

    public LocationCloudRequester(boolean highFrequency, AmapLooper looper) {
        // 10 * 60 * 1000 gives 600000 ms, and the hourly value is 3600000 ms.
        this.interval = highFrequency ? 10 * 60 * 1000L : 60 * 60 * 1000L;
        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
    }

    public static void setUrl(String url) {
        sUrl = url;
    }

    public static String getUrl() {
        return sUrl;
    }

    public void start() {
        // Without this guard a second start would post a second tick chain and double the fetch
        // rate.
        if (running) {
            return;
        }
        running = true;
        handler.post(fetchTask);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(fetchTask);
    }

    /** One request; true when a configuration came back and was taken. */
    public boolean fetch() {
        String url = sUrl;
        if (url == null || AmapContext.getNetwork() == null) {
            return false;
        }
        try {
            HttpRequest request = new HttpRequest();
            // Adds "?" only when the URL has none, so a URL without a query gets "?" before the
            // common parameters, while one that already has "?" gets them appended directly.
            request.url = url + (url.contains("?") ? "" : "?") + HttpRequestHelper.getCommonParams();
            request.returnBytes = true;
            HttpResponse response = AmapContext.getNetwork().get(request);
            // A transport error, a non-200 status or a missing body each count as a failure and
            // leave the stored configuration untouched.
            if (response == null || response.errorCode != 0 || response.statusCode != 200 || response.body == null) {
                ALLog.w(TAG, "cloud fetch failed");
                return false;
            }
            // A body that is not a JSON object throws and lands in the catch, so the configuration
            // is replaced only by a parsed JSON object.
            AmapCloudManager.getInstance().update(new JSONObject(new String(response.body, "UTF-8")));
            return true;
        } catch (Exception e) {
            ALLog.w(TAG, e);
            return false;
        }
    }
}
