/*
 * Produces network location fixes on its own handler thread: each round builds a cell and Wi-Fi
 * snapshot, encodes it with the configured protocol and posts it over the SDK network. The answer,
 * or a fallback on failure, returns to that thread as MSG_RESULT, where deliver() records it,
 * sends it to each dispatcher and schedules the next round. The dispatcher list is the shared
 * state and is locked on itself. The handler, runner, history and offline locators exist only once
 * the looper is prepared, so listeners registered earlier get their first request from the looper
 * setup.
 */
package com.amap.location.networklocator;

import com.amap.location.config.LocationConfig;
import com.amap.location.core.LocationContext;
import com.amap.location.networklocator.config.ConfigHolder;
import com.amap.location.networklocator.history.HistoryLocationStore;
import com.amap.location.networklocator.utils.DelayedRunner;
import com.amap.location.networklocator.utils.FpsBuilder;
import com.amap.location.networklocator.utils.LocationCache;
import com.amap.location.networklocator.utils.ProtocolUtils;
import com.amap.location.offline2.OfflineLocator;
import com.amap.location.protocol.BaseRequestProtocol;
import com.amap.location.protocol.LocationProtocol;
import com.amap.location.protocol.ProtocolCallback;
import com.amap.location.protocol.ProtocolHeader;
import com.amap.location.protocol.ProtocolRequest;
import com.amap.location.protocol.ResponseParser;
import com.amap.location.protocol.config.ProtocolConstants;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.INetworkLocator;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.signal.ISignalManager;
import com.amap.location.support.signal.gnss.AmapLocationListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The network locator: on its own thread it takes a cell/Wi-Fi snapshot, sends it as an APS request over the
 * SDK's network, and hands the parsed fix (or the failure) to every registered listener on its looper. The
 * device's GNSS fixes go to its history, which requests carry; with offline enabled, good fixes are saved to
 * the offline caches, which answer when the request fails.
 */
public class AmapNetworkLocator implements INetworkLocator {
    private static final String TAG = "nl";
    /**
     * The what code of results posted to the locator's own handler; obj is {location, fps}.
     */
    private static final int MSG_RESULT = 2;
    /**
     * Used by interval() when the smallest listener interval is zero or negative, in the same
     * units as getInterval().
     */
    private static final long DEFAULT_INTERVAL = 2000;
    /** The mini cache's level: its serving cells only, answered with this accuracy in metres. */
    private static final int MINI_LEVEL = 1000;

    private final NetworkLocatorConfig config;
    /**
     * One dispatcher per distinct listener, compared by identity; guarded by synchronizing on the
     * list itself, and an empty list stops further rounds.
     */
    private final List<NetworkLocationDispatcher> dispatchers = new ArrayList<NetworkLocationDispatcher>();
    /**
     * Fixes keyed by main cell id, consulted on request failure only when config.cacheEnabled.
     */
    private final LocationCache cache = new LocationCache();
    /**
     * Built once from the config's identity fields; its values become request headers in locate().
     */
    private final ProtocolHeader header;
    private AmapHandlerThread thread;
    /**
     * Written last on the looper thread, after history, offline and the runner, so a non-null
     * handler means they are set; post() drops results while it is null.
     */
    private volatile AmapHandler handler;
    /**
     * Published before handler; requestLocationUpdates uses it to start an immediate request once
     * the thread exists.
     */
    private volatile DelayedRunner nextLocate;
    private HistoryLocationStore history;
    /**
     * Both offline locators stay null unless the default config enables offline, and they are
     * created together, so code checks offline and then uses miniOffline.
     */
    private volatile OfflineLocator offline;
    private volatile com.amap.location.offline.OfflineLocator miniOffline;
    /**
     * Sticky: once any listener asks for reverse geocoding, every later request carries it.
     */
    private boolean reverseGeo;
    /**
     * Last correct fix delivered, readable from any thread through getLastAmapLocationNetwork.
     */
    private volatile AmapLocationNetwork lastLocation;

    /**
     * Writes a default protocol holder and LocationProtocol back into the caller's config when
     * they are missing, then builds the request header from its version, device and session ids.
     */
    public AmapNetworkLocator(NetworkLocatorConfig config) {
        this.config = config;
        if (config.protocolHolder == null) {
            config.protocolHolder = new NetworkLocatorConfig.ProtocolHolder();
        }
        if (config.protocolHolder.protocol == null) {
            config.protocolHolder.protocol = new LocationProtocol();
        }
        ProtocolParams params = new ProtocolParams();
        params.productVersion = config.productVersion;
        params.deviceId = config.deviceId;
        params.sessionId = config.sessionId;
        header = ProtocolUtils.createProtocolParams(params);
    }

    public void initialize() {
        // A second call does nothing while the thread exists; once destroy() clears it,
        // initialize() can start a new thread.
        if (thread != null) {
            return;
        }
        thread = AmapContext.getHandlerThreadManager().createHandlerThread("NetworkLocator", 0,
                new OnLooperPrepared() {
                    @Override
                    public void onAmapLooperPrepared(AmapLooper looper) {
                        // Results from locate() and from network callbacks arrive here, so
                        // deliver() runs on this looper.
                        AmapHandler h = AmapContext.getHandlerThreadManager().createHandler(looper,
                                new OnHandleMessage() {
                                    @Override
                                    public void handleMessage(int what, int arg1, int arg2, Object obj) {
                                        if (what == MSG_RESULT) {
                                            Object[] result = (Object[]) obj;
                                            deliver((AmapLocationNetwork) result[0], (AmapFps) result[1]);
                                        }
                                    }
                                });
                        history = new HistoryLocationStore(h);
                        // GNSS fixes are taken passively on this looper and only go into history;
                        // they never trigger a request.
                        AmapContext.getSignalManager().getGnss().requestPassiveUpdates(gnssListener, looper);
                        LocationConfig limits = ConfigHolder.getDefaultConfig();
                        if (limits.isOfflineEnabled()) {
                            com.amap.location.offline.LocationConfig offlineConfig =
                                    new com.amap.location.offline.LocationConfig();
                            // The offline cache is corrected only by fixes within the configured
                            // accuracy limit.
                            offlineConfig.correctAccuracyLimit = limits.getAccuracyLimit();
                            offline = new OfflineLocator(new com.amap.location.offline.LocationContext(), offlineConfig);
                            offline.start();
                            miniOffline = new com.amap.location.offline.OfflineLocator();
                        }
                        DelayedRunner runner = new DelayedRunner(looper, new Runnable() {
                            @Override
                            public void run() {
                                locate();
                            }
                        });
                        // Runner and handler are published only after everything they rely on
                        // exists.
                        nextLocate = runner;
                        handler = h;
                        // Listeners registered before this point had no runner to schedule, so the
                        // first request is started here.
                        synchronized (dispatchers) {
                            if (!dispatchers.isEmpty()) {
                                runner.schedule(0);
                            }
                        }
                    }
                });
        thread.start();
        FpsSensorFeatureManager.getInstance().initialize();
    }

    @Override
    public boolean requestLocationUpdates(NetworkLocationListener listener, boolean reverseGeo, AmapLooper looper) {
        if (listener == null) {
            return false;
        }
        // Or-ed in, so a listener that does not want reverse geocoding cannot switch it off for
        // others.
        this.reverseGeo |= reverseGeo;
        synchronized (dispatchers) {
            for (NetworkLocationDispatcher dispatcher : dispatchers) {
                // Registering the same listener again keeps its first looper and returns true
                // without starting another request.
                if (dispatcher.getListener() == listener) {
                    return true;
                }
            }
            dispatchers.add(new NetworkLocationDispatcher(listener, looper));
        }
        OfflineLocator off = offline;
        if (off != null) {
            // Resumes the offline cache that removeUpdates paused when the last listener left.
            off.resume();
        }
        DelayedRunner runner = nextLocate;
        if (runner != null) {
            // Each new registration asks for an immediate request; before the looper is ready this
            // is skipped and the looper setup does it.
            runner.schedule(0);
        }
        return true;
    }

    @Override
    public boolean requestLocationOnce(NetworkLocationListener listener, AmapLooper looper, Map<String, String> extra) {
        if (listener == null) {
            return false;
        }
        // The flag is set on the listener and the dispatcher is registered like a periodic one;
        // extra is not used here.
        listener.setOnlyOnce(true);
        return requestLocationUpdates(listener, false, looper);
    }

    @Override
    public boolean removeUpdates(NetworkLocationListener listener) {
        synchronized (dispatchers) {
            for (int i = 0; i < dispatchers.size(); i++) {
                if (dispatchers.get(i).getListener() == listener) {
                    // The dispatcher is released; when it was the last, the pending round is
                    // cancelled and the offline cache paused, which flushes expired rows.
                    dispatchers.remove(i).release();
                    if (dispatchers.isEmpty() && nextLocate != null) {
                        nextLocate.cancel();
                        if (offline != null) {
                            offline.pause();
                        }
                    }
                    return true;
                }
            }
        }
        // False when the listener was never registered, including null.
        return false;
    }

    @Override
    public AmapLocationNetwork getLastAmapLocationNetwork() {
        return lastLocation;
    }

    /**
     * Releases every dispatcher first so nothing more is delivered, then, if the looper came up,
     * clears its queue, stops the runner, GNSS updates and history, stops offline and quits the
     * thread.
     */
    public void destroy() {
        synchronized (dispatchers) {
            for (NetworkLocationDispatcher dispatcher : dispatchers) {
                dispatcher.release();
            }
            dispatchers.clear();
        }
        AmapHandler h = handler;
        if (h != null) {
            h.removeCallbacksAndMessages(null);
            nextLocate.stop();
            AmapContext.getSignalManager().getGnss().removePassiveUpdates(gnssListener);
            if (history != null) {
                history.stop();
            }
        }
        if (offline != null) {
            offline.stop();
        }
        FpsSensorFeatureManager.getInstance().release();
        if (thread != null) {
            thread.quitThread();
            thread = null;
        }
        // Cleared last; results that arrive afterwards are dropped by post().
        handler = null;
    }

    /**
     * Smallest interval across listeners: listeners at 5000 and 1000 give 1000, all at 0 or below
     * give DEFAULT_INTERVAL (2000), and an empty list yields Long.MAX_VALUE.
     */
    private long interval() {
        long interval = Long.MAX_VALUE;
        synchronized (dispatchers) {
            for (NetworkLocationDispatcher dispatcher : dispatchers) {
                interval = Math.min(interval, dispatcher.getListener().getInterval());
            }
        }
        return interval <= 0 ? DEFAULT_INTERVAL : interval;
    }

    /** One request: snapshot, encode, send; the answer comes back through the callback. */
    private void locate() {
        // Runs on the looper; a round may have been scheduled before the last listener left.
        synchronized (dispatchers) {
            if (dispatchers.isEmpty()) {
                return;
            }
        }
        ISignalManager signals = AmapContext.getSignalManager();
        // The previous snapshot, if any, is handed to buildFps with the current cell list, and the
        // new snapshot then replaces it in config.cellInfo.
        AmapFps lastFps = config.cellInfo != null ? config.cellInfo.fps : null;
        AmapFps fps = FpsBuilder.buildFps(signals.getTelephony().getCellList(), lastFps);
        // Scan results and the connected access point are added only while Wi-Fi is on.
        if (FpsBuilder.isWifiOn()) {
            fps.wifis.addAll(signals.getWifi().getScanResults());
            fps.mainWifi = signals.getWifi().getConnectionInfo();
        }
        FpsSensorFeatureManager.getInstance().start();
        FpsSensorFeatureManager.getInstance().fillFpsData(fps);
        if (config.cellInfo == null) {
            config.cellInfo = new LocationContext();
        }
        config.cellInfo.fps = fps;
        // An unusable snapshot, or a strategy that forbids requests, still goes through deliver()
        // directly (already on the looper), so listeners get a null fix and the next round is
        // scheduled.
        if (!FpsBuilder.isFpsUsable(fps) || (config.option != null && !config.option.isRequestAllowed())) {
            ALLog.i(TAG, "fps not usable");
            deliver(null, fps);
            return;
        }
        // The history's recent locations for this snapshot travel with the request.
        ProtocolRequest request = new ProtocolRequest(fps, ProtocolUtils.getExtraBytes(false),
                history.getRecentLocations(fps), null);
        request.setReverseGeo(reverseGeo);
        request.setClientKey(config.mapKey);
        if (config.version != null) {
            request.setProtocolVersion(config.version);
        }
        // Headers whose value is null are skipped by addHeader.
        addHeader(request, "productVersion", header.getProductVersion());
        addHeader(request, "deviceId", header.getDeviceId());
        addHeader(request, "sessionId", header.getSessionId());
        addHeader(request, "tag", header.getTag());
        addHeader(request, "mode", String.valueOf(ProtocolUtils.getMode()));
        // Any URL or encoding error ends this round with a null fix, as above.
        try {
            BaseRequestProtocol protocol = config.protocolHolder.protocol.requestProtocol;
            request.url = protocol.buildUrl(request, ProtocolConstants.OSROAD, false);
            request.body = protocol.encodeRequest(request);
            if (config.option != null) {
                // Without a strategy the request keeps its own default timeout.
                request.timeout = (int) config.option.getRequestTimeoutMs();
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
            deliver(null, fps);
            return;
        }
        // The callbacks hand results to post(), which moves them back onto the looper.
        AmapContext.getNetwork().post(request, new ProtocolCallback() {
            @Override
            public void onResponseParsed(ResponseParser parser, ProtocolRequest request) {
                // Control values are parsed and handed to ProtocolUtils before the fix is posted;
                // a null control type gives an empty object.
                ProtocolUtils.appendJson(controlValues(parser.getNetwork().getControlType()));
                post(parser.getNetwork(), request.getFpsData());
            }

            @Override
            public void onFailure(Exception ex, int errorCode, ProtocolRequest request) {
                ALLog.w(TAG, "request failed: " + errorCode);
                AmapFps fps = request != null ? request.getFpsData() : null;
                AmapLocationNetwork cached = null;
                // Fallback order is the in-memory cell cache, then the offline caches; a null
                // result is still posted so listeners hear of the failure and the next round is
                // scheduled.
                if (config.cacheEnabled && fps != null && fps.mainCell != null) {
                    cached = cache.get(fps.mainCell.getCellID());
                }
                if (cached == null && fps != null && offline != null) {
                    cached = locateOffline(fps);
                }
                post(cached, fps);
            }
        });
    }

    /** The offline answer: the offline cache's (Wi-Fi hits from the Wi-Fi limit up), else the mini cell cache's. */
    private AmapLocationNetwork locateOffline(AmapFps fps) {
        // The Wi-Fi limit comes from the default config; the mini locator is asked, at MINI_LEVEL,
        // only when the offline locator returns null.
        AmapLocationNetwork location = offline.locate(fps, ConfigHolder.getDefaultConfig().getWifiLimit(), false);
        return location != null ? location : miniOffline.locateOffline(fps, MINI_LEVEL);
    }

    /** The answer's control values, "key:value" pairs joined by '*', as JSON. */
    private static JSONObject controlValues(String control) {
        // For example "a:1*b:x:y*c" gives {"a":"1","b":"x:y"}: each pair splits at its first
        // colon, a pair without one is dropped, and a repeated key keeps its last value.
        JSONObject json = new JSONObject();
        if (control != null) {
            for (String pair : control.split("\\*")) {
                String[] value = pair.split(":", 2);
                if (value.length == 2) {
                    try {
                        json.put(value[0], value[1]);
                    } catch (JSONException e) {
                        ALLog.d(e);
                    }
                }
            }
        }
        return json;
    }

    private static void addHeader(ProtocolRequest request, String name, String value) {
        if (value != null) {
            request.addHeader(name, value);
        }
    }

    private final AmapLocationListener gnssListener = new AmapLocationListener(TAG) {
        @Override
        public void onLocationChanged(AmapLocation location) {
            // Called on the locator's looper, where initialize() registered this listener.
            history.addGpsLocation(location);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status) {
        }
    };

    /**
     * Moves a result onto the locator's looper; once destroy() has cleared the handler the result
     * is dropped and no further round is scheduled.
     */
    private void post(AmapLocationNetwork location, AmapFps fps) {
        AmapHandler h = handler;
        if (h != null) {
            h.sendMessage(MSG_RESULT, new Object[]{location, fps});
        }
    }

    /** Hands the fix to every listener (each on its looper), keeps it, and schedules the next request. */
    private void deliver(AmapLocationNetwork location, AmapFps fps) {
        // Only correct fixes are recorded; a null or incorrect one is still sent to listeners
        // below.
        if (location != null && location.isCorrect()) {
            lastLocation = location;
            if (config.lastLocation == null) {
                config.lastLocation = new LocationRecord();
            }
            config.lastLocation.location = location;
            history.addNetworkLocation(location);
            // Only fixes of loc type 1 with a main cell feed the cell cache, keyed by its cell id,
            // and the offline caches.
            if (fps != null && fps.mainCell != null && location.getLocType() == 1) {
                cache.put(fps.mainCell.getCellID(), location);
            }
            if (fps != null && offline != null && location.getLocType() == 1) {
                miniOffline.saveLocation(fps, location);
                offline.correct(fps, location, TAG);
            }
        }
        List<NetworkLocationDispatcher> targets;
        synchronized (dispatchers) {
            // Copied under the lock so listeners can be added or removed while messages go out.
            targets = new ArrayList<NetworkLocationDispatcher>(dispatchers);
        }
        for (NetworkLocationDispatcher dispatcher : targets) {
            // Each dispatcher gets {location, fps} as message 1 on its own looper.
            dispatcher.sendMessage(1, 0, 0, new Object[]{location, fps});
        }
        DelayedRunner runner = nextLocate;
        // Rounds continue only while someone was listening; with listeners at 1000 and 5000 the
        // next request runs after 1000.
        if (runner != null && !targets.isEmpty()) {
            runner.schedule(interval());
        }
    }
}
