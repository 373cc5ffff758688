/*
 * Decides for each incoming location whether the soft GNSS algorithm, registered as type 0 with
 * GnssAlgoManager, should run, and tags the location accordingly. processLocation checks config,
 * system version and the fence. It then loads the model keyed by fence id and device tag, enforces
 * a timeout, and starts a session that registers the shared GnssAlgo. The algorithm's callback
 * events switch gnssActive or end the session, and while the fence is not ready network fixes are
 * requested and forwarded to the manager.
 */
package com.amap.location.gnss;

import com.amap.location.gnss.algo.AlgoCallback;
import com.amap.location.gnss.algo.GnssAlgo;
import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.gnss.algo.motion.GnssFenceManager;
import com.amap.location.gnss.algo.motion.TreeModelLoader;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;

public class GnssLocationProcessor {
    private boolean locating = false;
    private AmapHandler handler;
    private GnssAlgo gnssAlgo;
    private boolean networkRequested = false;
    private long startTimeMillis;
    private String deviceTag = "";
    private GnssFenceManager locator;
    private TreeModelLoader dispatcher;
    private GnssAlgoManager gnssManager;
    private boolean gnssActive = false;

    /**
     * Drops null or incorrect network fixes and forwards the rest to the manager.
     */
    private NetworkLocationListener networkListener = new NetworkLocationListener(64) {
        @Override
        public void onLocationChanged(AmapLocationNetwork location, AmapFps fps) {
            if (location == null || !location.isCorrect()) {
                return;
            }

            if (gnssManager != null) {
                gnssManager.onNetworkLocation(location);
            }
        }
    };

    public GnssLocationProcessor(AmapLooper threadLooper, GnssAlgoManager manager) {
        gnssAlgo = new GnssAlgo();
        handler = AmapContext.getHandlerThreadManager().createHandler(threadLooper, null);
        gnssManager = manager;
        locator = new GnssFenceManager(threadLooper);
        dispatcher = new TreeModelLoader(handler);

        // Event 1 ends activity and, if it was active, restarts the timeout clock; 2 marks it
        // active; 3 sets the in-fence flag and ends the session; 4 ends the session.
        gnssAlgo.setCallback(new AlgoCallback() {
            @Override
            public void onEvent(int type, AmapLocation location) {
                switch (type) {
                    case 1:
                        if (gnssActive) {
                            startTimeMillis = AmapContext.getPlatformStatus().getCurrentTimeMillis();
                        }
                        gnssActive = false;
                        break;
                    case 2:
                        gnssActive = true;
                        break;
                    case 3:
                        locator.setInFence(true);
                        stopLocating();
                        break;
                    case 4:
                        stopLocating();
                        break;
                }
            }
        });
        buildDeviceTag();
    }

    private void stopNetworkUpdates() {
        if (networkRequested) {
            AmapContext.getNetworkLocator().removeUpdates(networkListener);
        }
        networkRequested = false;
    }

    /**
     * The type 0 request is removed only if a session is running; network updates stop with it.
     */
    private void stopLocating() {
        if (locating) {
            if (gnssManager != null) {
                gnssManager.removeAlgoRequest(0);
            }
            gnssActive = false;
            stopNetworkUpdates();
        }
        locating = false;
    }

    /**
     * Stays empty unless both values exist; for example brand "Brand" and mode "Model A 1" give
     * "brand.model-a-1".
     */
    private void buildDeviceTag() {
        String deviceMode = HeaderConfig.getDeviceMode();
        String brand = HeaderConfig.getBrand();
        if (TextUtils.isEmpty(deviceMode) || TextUtils.isEmpty(brand)) {
            return;
        }
        deviceTag = brand.toLowerCase() + "."
                + deviceMode.replaceAll(" ", "-").toLowerCase();
    }

    /**
     * Requests network fixes every 3000 ms on the handler's looper, registering only once until
     * stopNetworkUpdates.
     */
    private void startNetworkUpdates() {
        if (networkRequested || handler == null) {
            return;
        }
        
        networkListener.setInterval(3000);
        networkListener.setOnlayOnline(true);
        AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, handler.getLooper());
        networkRequested = true;
    }

    /**
     * Returns 2 when the algorithm is not used, 3 while the fence is not ready or no result is
     * active, and 1 while active.
     */
    public int processLocation(AmapLocation location) {
        if (!GnssAlgoConfig.softEnable) {
            return 2;
        }
        if (HeaderConfig.getSystemVersionInt() < 26) {
            return 2;
        }
        if (location == null) {
            return 2;
        }
        // Failing the fence check ends the session and clears startTimeMillis, so the next
        // session's timeout starts fresh.
        if (!locator.checkLocation(location)) {
            startTimeMillis = 0;
            stopLocating();
            return 2;
        }
        String fp = locator.getCurrentFence().id
                + "." + deviceTag;

        dispatcher.loadModel(locator.getCurrentFence().id, fp);
        if (!dispatcher.isReady()) {
            return 2;
        }

        // Example: with softTimeout 10000, a session started at t=0 that is still inactive at
        // t=10001 is stopped and sets the in-fence flag.
        if (!gnssActive && startTimeMillis != 0) {
            long timeMillis = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            if (timeMillis - startTimeMillis > GnssAlgoConfig.softTimeout) {
                stopLocating();
                locator.setInFence(true);
                return 2;
            }
        }

        startLocating();

        // While active, the location's sub type becomes 772 unless it is already 768.
        if (gnssActive && (location.getSubType() != 768)) {
            location.setSubType(772);
        }

        if (!locator.getCurrentFence().ready) {
            startNetworkUpdates();
            return 3;
        }

        if (gnssActive && locator.getCurrentFence() != null) {
            UpTunnel.reportBlockData(100772, locator.getCurrentFence().report.getBytes());
        }

        return gnssActive ? 1 : 3;
    }

    /**
     * Only the first call of a session resets state, passes the current fence's data to the
     * algorithm and requests type 0; later calls only keep locating true.
     */
    private void startLocating() {
        if (!locating) {
            gnssActive = false;
            startTimeMillis = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            gnssAlgo.setFenceData(locator.getCurrentFence().data);
            gnssAlgo.setFenceParams(locator.getCurrentFence().params);
            gnssAlgo.setFenceId(locator.getCurrentFence().id);

            if (gnssManager != null) {
                gnssManager.requestAlgo(0, gnssAlgo);
            }
        }
        locating = true;
    }
}
