/*
 * Decides whether a GNSS fix and a recent network fix both fall inside a matching pair of fences.
 * init reads the "restrictor" block of the cloud config and builds a FenceLoader whose parseFence
 * fills two parallel lists, gpsFences and netFences, where entry i of one pairs with entry i of
 * the other. checkRestriction passes each fix to the loader. When the fix lands in a GNSS fence,
 * it confirms with a network fix under 30000 ms old, starting network updates on demand and
 * stopping them once no pair matches. The lists are swapped under a write lock and scanned under a
 * read lock, so parsing and checking can run on different threads.
 */
package com.amap.location.gnss;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.fence.FenceLoader;
import com.amap.location.support.fence.RectangleFence;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.security.Base64;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class GnssRestrictor {
    /**
     * Created lazily by getInstance with double-checked locking; volatile lets threads that skip
     * the lock see the fully built object.
     */
    private static volatile GnssRestrictor instance;
    private static Object instanceLock = new Object();

    private AmapLooper looper;
    /**
     * Elapsed-realtime stamp of the last accepted network fix; checkRestriction treats a fix 30000
     * ms or older as stale.
     */
    private long lastNetworkTime;
    /**
     * True from the request in checkRestriction until removeNetworkUpdates, so the listener is
     * registered at most once until it is removed.
     */
    private boolean requestingNetwork;
    private String url = "https://fence-service.example/gnss-2fence";
    private boolean enabled;
    /**
     * Only parseFence sets this to true, after loading a non-empty pair of lists of equal size;
     * until then checkRestriction returns 2.
     */
    private volatile boolean ready = false;
    private AmapLocation networkLocation = null;
    private final ReentrantReadWriteLock fenceLock = new ReentrantReadWriteLock();
    /**
     * Parallel to gpsFences: entry i is the network fence checked when the fix is inside gpsFences
     * entry i. Both references are replaced together and the lists are never changed in place.
     */
    private List<RestrictorFence> netFences = new ArrayList();
    private List<RestrictorFence> gpsFences = new ArrayList();
    private FenceLoader fenceLoader;
    /**
     * Receives network fixes once checkRestriction registers it; only fixes that report isCorrect
     * replace the stored location and refresh its timestamp.
     */
    private NetworkLocationListener networkListener = new NetworkLocationListener(8) {
        @Override
        public void onLocationChanged(AmapLocationNetwork amapLocationNetwork, AmapFps amapFps) {
            if (amapLocationNetwork != null && amapLocationNetwork.isCorrect()) {
                GnssRestrictor.this.networkLocation = amapLocationNetwork;
                GnssRestrictor.this.lastNetworkTime = AmapContext.getPlatformStatus().getElapsedRealtime();
            }
        }
    };

    private GnssRestrictor() {
    }

    public static GnssRestrictor getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new GnssRestrictor();
                }
            }
        }
        return instance;
    }

    /**
     * Returns early without building a loader when rtkEnabled is false, when basicCloud is null,
     * or when restrictor.enable is false, which also clears enabled. A missing restrictor block
     * only logs; the loader is then built, but enabled keeps its prior value, false unless an
     * earlier call set it.
     */
    public void init(AmapLooper amapLooper, JSONObject basicCloud, boolean rtkEnabled) {
        if (!rtkEnabled) {
            return;
        }
        if (basicCloud == null) {
            ALLog.i("110153", "not basic cloud");
            return;
        }
        try {
            if (basicCloud.has("restrictor")) {
                JSONObject restrictorConfig = basicCloud.getJSONObject("restrictor");
                this.enabled = restrictorConfig.optBoolean("enable", false);
                if (!this.enabled) {
                    ALLog.i("110153", "cloud enable is close");
                    return;
                }
                // optString keeps the current url when the key is absent.
                this.url = restrictorConfig.optString("url", this.url);
            } else {
                ALLog.i("110153", "cloud not config,city: " + HeaderConfig.getAdCode());
            }
        } catch (Exception e) {
            // A malformed config is logged, and setup continues with whatever enabled and url were
            // set before the exception.
            ALLog.d(e);
        }
        this.looper = amapLooper;
        this.networkListener.setInterval(20000);
        this.networkListener.setOnlayOnline(false);
        String fenceDir = FileUtils.getInnerStoragePath() + "/fences/restrictor";
        // Cleared before the new loader exists, so no check runs against fences until parseFence
        // accepts a fresh set.
        this.ready = false;
        this.fenceLoader = new FenceLoader("GnssRestrictor", fenceDir, this.looper) {
            @Override
            public String getUrl() {
                return GnssRestrictor.this.url;
            }

            @Override
            public void parseFence(File file, AmapLocation amapLocation) {
                // A null file is reported as an event and leaves the current fences and ready
                // unchanged.
                if (file == null) {
                    UpTunnel.reportEvent(110153, "file is null".getBytes());
                    return;
                }
                String readString = FileUtils.readString(file);
                // An empty read is only logged, and the current fences stay in place.
                if (TextUtils.isEmpty(readString)) {
                    ALLog.i("110153", "file read is null");
                } else {
                    try {
                        JSONArray fenceArray = new JSONArray(readString);
                        // These locals shadow the fields, so the whole array is parsed before
                        // anything is published.
                        List<RestrictorFence> gpsFences = new ArrayList<>();
                        List<RestrictorFence> netFences = new ArrayList<>();
                        for (int i = 0; i < fenceArray.length(); i++) {
                            try {
                                JSONObject fenceJson = (JSONObject) fenceArray.get(i);
                                // Each element holds gps, net and md5id strings. A net value that
                                // is missing or fails to decode gives null, the md5Id assignment
                                // then throws, and the catch below skips that element.
                                RestrictorFence gpsFence = RestrictorFence.decode(fenceJson.optString("gps", null));
                                RestrictorFence netFence = RestrictorFence.decode(fenceJson.optString("net", null));
                                netFence.md5Id = fenceJson.optString("md5id", "");
                                // Both lists grow together only when the gps fence decoded, which
                                // keeps entry i of each list paired.
                                if (gpsFence != null) {
                                    gpsFences.add(gpsFence);
                                    netFences.add(netFence);
                                }
                            } catch (Exception e2) {
                                ALLog.d(e2);
                            }
                        }
                        // Both references are swapped under the write lock, so a reader holding
                        // the read lock never sees a new gps list with an old net list.
                        GnssRestrictor.this.fenceLock.writeLock().lock();
                        GnssRestrictor.this.gpsFences = gpsFences;
                        GnssRestrictor.this.netFences = netFences;
                        GnssRestrictor.this.fenceLock.writeLock().unlock();
                        // Only this line sets ready to true; a result that is empty or unequal
                        // leaves it as it was.
                        if (GnssRestrictor.this.gpsFences.size() > 0 && GnssRestrictor.this.gpsFences.size() == GnssRestrictor.this.netFences.size()) {
                            GnssRestrictor.this.ready = true;
                        }
                        ALLog.i("110153", "is ready: " + GnssRestrictor.this.ready + "," + GnssRestrictor.this.gpsFences.size() + "," + HeaderConfig.getAdCode());
                    } catch (Exception e3) {
                        ALLog.d(e3);
                    }
                }
            }

            @Override
            public boolean isCityFence() {
                return true;
            }
        };
    }

    /**
     * Returns 1 when the GNSS location is inside a fence and the network location is inside the paired fence,
     * 3 while a fresh network location is still awaited, and 2 otherwise.
     */
    public int checkRestriction(AmapLocation amapLocation) {
        // enabled stays false until init reads restrictor.enable as true, so without config every
        // call returns 2 and the loader is never fed.
        if (!this.enabled) {
            return 2;
        }
        // Read once into a local, so the null check and the call use the same loader.
        FenceLoader fenceLoader = this.fenceLoader;
        if (fenceLoader != null) {
            // Every location, null included, reaches the loader before the readiness check.
            fenceLoader.onLocationChanged(amapLocation);
        }
        if (!this.ready || amapLocation == null) {
            return 2;
        }
        try {
            // The read lock is held for the whole scan, so parseFence cannot swap the lists
            // mid-loop; the finally releases it on every return.
            this.fenceLock.readLock().lock();
            // Example: with the fix in gpsFences[0] and no network fix yet, the first call
            // registers the listener and returns 3. Later calls return 3 while requestingNetwork
            // stays true. Once a correct network fix under 30000 ms old lies in netFences[0], its
            // md5Id is reported and 1 is returned.
            for (int i = 0; i < this.gpsFences.size(); i++) {
                if (this.gpsFences.get(i).isIn(amapLocation.getLatitude(), amapLocation.getLongitude())) {
                    // A network fix is usable only if one was received and it is under 30000 ms
                    // old by elapsed realtime; a stale check returns at the first matching gps
                    // fence.
                    if (this.networkLocation == null || AmapContext.getPlatformStatus().getElapsedRealtime() - this.lastNetworkTime >= 30000) {
                        if (this.requestingNetwork) {
                            ALLog.i("gnssres", "network unavailable:" + ((AmapContext.getPlatformStatus().getElapsedRealtime() - this.lastNetworkTime) / 1000));
                            return 3;
                        }
                        // The flag is set before the request, so the following calls return 3
                        // without registering again.
                        this.requestingNetwork = true;
                        ALLog.i("gnssres", "gps in fence request network");
                        AmapContext.getNetworkLocator().requestLocationUpdates(this.networkListener, false, this.looper);
                        return 3;
                    } else if (this.netFences.size() > i && this.netFences.get(i).isIn(this.networkLocation.getLatitude(), this.networkLocation.getLongitude())) {
                        // Reached with a fresh network fix. If it lies outside this pair's net
                        // fence, the loop goes on to the next gps fence instead of returning.
                        UpTunnel.reportBlockData(100771, this.netFences.get(i).md5Id.getBytes());
                        return 1;
                    }
                }
            }
        } finally {
            this.fenceLock.readLock().unlock();
        }
        // No pair matched, so any running network request is stopped, and the next in-fence fix
        // starts a new one.
        removeNetworkUpdates();
        return 2;
    }

    private void removeNetworkUpdates() {
        if (this.requestingNetwork) {
            AmapContext.getNetworkLocator().removeUpdates(this.networkListener);
            this.requestingNetwork = false;
            ALLog.i("gnssres", "removeUpdatesGnssRestrictor");
        }
    }

    /**
     * A fence built from a Base64 string, carrying the md5Id that checkRestriction reports on a
     * match.
     */
    public static class RestrictorFence extends RectangleFence {
        public String md5Id = "";

        public RestrictorFence(double bound1, double bound2, double bound3, double bound4) {
            super(bound1, bound2, bound3, bound4);
        }

        /**
         * Returns null for empty, short or unparsable input, so callers must check for null.
         */
        public static RestrictorFence decode(String str) {
            return parse(str);
        }

        // The value is Base64 text holding four comma-separated numbers.
        private static RestrictorFence parse(String str) {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            try {
                String[] split = new String(Base64.decode(str, 2)).split(",");
                if (split.length >= 4) {
                    // Example: if the decoded text is "1,2,3,4", the constructor gets 1.0, 3.0,
                    // 2.0, 4.0, with the second and third values swapped. Values after the fourth
                    // are ignored, and a non-numeric part is caught below and gives null.
                    return new RestrictorFence(Double.parseDouble(split[0].trim()), Double.parseDouble(split[2].trim()), Double.parseDouble(split[1].trim()), Double.parseDouble(split[3].trim()));
                }
                return null;
            } catch (Exception e2) {
                ALLog.d(e2);
                return null;
            }
        }
    }
}
