/*
 * Classifies the device's GNSS signal-occlusion scene and a confidence for each incoming location,
 * and stamps them onto that location. onLocation either decides directly from a precise, fast GPS
 * fix, or opens a satellite-status or raw-measurement callback window. The native result from that
 * window is stored through setIod in iodScence/iodConfidence and read back while it is no older
 * than fixWindow + 3000 ms; otherwise navigation map-matching state decides. A network location
 * cached within the last 3000 ms can refine scenes 0 and 1 into 3, 4 or 5, and it also supplies
 * parking semantics. start must run first: it sets the looper and sets initialized, and without
 * initialized onLocation and cacheNetworkLocation do nothing.
 */
package com.amap.location.fusion.iod;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.model.ModelLoader;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.nl.NetworkLocatorParam;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.CloudSdkUtils;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.util.List;

/**
 * GNSS遮蔽识别
 */
public class IodDiscern implements GpsDataCollector.Listener {

    /**
     * Latest scene, written together with iodConfidence by setIod or cleared to -1 when a callback
     * window goes stale; -1 means no scene is known.
     */
    private int iodScence = -1;

    private int iodConfidence = -1;

    /**
     * Each update is counted and then cached with stopScan false, so the network request keeps
     * running until onLocation's path or a non-0/1 scene stops it.
     */
    private NetworkLocationListener networkListener = new NetworkLocationListener(32) {

        @Override
        public void onLocationChanged(AmapLocationNetwork amapLocationNetwork, AmapFps amapFps) {
            if (amapLocationNetwork != null) {
                // The first counter is bumped for every non-null update, the second only when the
                // location type is 1.
                UpTunnel.addCount(100824);
                if (amapLocationNetwork.getLocType() == 1) {
                    UpTunnel.addCount(100825);
                }
            }
            cacheNetworkLocation(amapLocationNetwork, false);
        }
    };

    /**
     * Runs the native scene model on satellite status, at most about once per fixWindow, and
     * records the result without forwarding it to the HMM.
     */
    private AmapSatelliteStatusListener satelliteListener = new AmapSatelliteStatusListener() {

        @Override
        public void onStarted() {

        }

        @Override
        public void onSatelliteChanged(int usedSatCount, float avgCN0, List<AmapSatellite> satelliteList) {
            if (satelliteList == null) {
                return;
            }

            long now = AmapContext.getPlatformStatus().getElapsedRealtime();
            // With the default fixWindow of 2000 this skips callbacks less than 1800 ms after the
            // last evaluation, so a callback arriving up to 200 ms early still opens a new window.
            if (now - lastFixTime < fixWindow - 200) {
                return;
            }

            // Slots are pre-filled with -1 so any the native call leaves untouched read as
            // unknown; index 0 is the scene and index 1 the confidence.
            int[] iodArray = new int[]{-1, -1};
            AmapContext.getNativeAbility().getIod(satelliteList, now, iodArray);
            setIod(now, iodArray[0], iodArray[1], false);

            // Stamped after evaluation; checkSatelliteWindow measures staleness against this time.
            lastFixTime = now;

            // The boolean result is discarded; the call is made only so a stale network cache
            // starts network updates when scanning is allowed. Any other scene has no use for
            // network refinement, so requests are stopped.
            if (iodScence == 1 || iodScence == 0) {
                //检查上次nl时间
                isNetworkFresh(lastFixTime);
            } else {
                stopNetworkLocation();
            }

            // Only the measurement callback is dropped here; the satellite listener stays
            // registered until stopAll.
            unregisterGnssCallback();
        }

        @Override
        public void onStopped() {

        }


        @Override
        public void onFirstFix(int i) {

        }
    };

    /**
     * Same flow as the satellite listener, but it uses raw measurements plus the last valid
     * location as a reference position, and it is throttled by lastGnssTime.
     */
    private AmapGnssMeasurementListener gnssListener = new AmapGnssMeasurementListener() {

        @Override
        public void onGnssMeasurementsReceived(List<AmapGnssMeasurement> list, AmapGnssClock clock) {
            if (list == null) {
                return;
            }

            long now = AmapContext.getPlatformStatus().getElapsedRealtime();
            if (now - lastGnssTime < fixWindow - 200) {
                return;
            }

            // Until onLocation has stored a valid location, measurements are ignored and
            // lastGnssTime does not advance, so checkGnssWindow keeps seeing a stale window.
            if (lastLocation == null) {
                return;
            }

            int[] iodArray = new int[]{-1, -1};
            AmapContext.getNativeAbility().getIodByRgm(list, clock, now, lastLocation.getLatitude(),
                    lastLocation.getLongitude(), lastLocation.getAltitude(), iodArray);
            setIod(now, iodArray[0], iodArray[1], false);

            lastGnssTime = now;

            // Unlike the satellite path, nothing is unregistered afterwards.
            if (iodScence == 1 || iodScence == 0) {
                //检查上次nl时间
                isNetworkFresh(lastGnssTime);
            } else {
                stopNetworkLocation();
            }
        }

        @Override
        public void onStatusChanged(int i) {
            //noop
        }
    };

    /**
     * Set only when initIod returns 1 in start.
     */
    private boolean initialized = false;
    private AmapLooper looper;

    /**
     * Guards start/stop so updates are never requested twice or removed when not requested.
     */
    private boolean networkRequested = false;
    private AmapLocationNetwork lastNetworkLocation;
    /**
     * Elapsed-realtime stamp of the cached network fix; both isNetworkFresh and semantics merging
     * require it to be no older than 3000 ms.
     */
    private long lastNetworkTime;
    /**
     * Does nothing before start has supplied a looper; otherwise it requests network updates at a
     * 3000 ms interval, delivered on that looper.
     */
    private void startNetworkLocation() {
        if (networkRequested) {
            return;
        }

        if (looper == null) {
            return;
        }

        networkListener.setInterval(3000);
        networkListener.setOnlayOnline(false);
        AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, looper);
        networkRequested = true;
    }

    private void stopNetworkLocation() {
        if (!networkRequested) {
            return;
        }

        AmapContext.getNetworkLocator().removeUpdates(networkListener);
        networkRequested = false;
    }

    /**
     * Zero initially and after reset, so the first satellite-window check always reports stale.
     */
    private long lastFixTime;
    /**
     * The default is replaced by the constructor; windows last fixWindow + 3000 ms.
     */
    private int fixWindow = 2000;

    private long lastGnssTime;

    private ModelLoader modelLoader;
    /**
     * Returns four model parameters; defaults are overridden only when the stored string has at
     * least four comma-separated fields, and extra fields are ignored. A parse failure keeps the
     * fields already parsed: "1,2,x,4" yields {1, 2, 27.48, 7.97}.
     */
    private double[] loadIodParams() {
        double[] defaultParams = new double[]{27.69, 7.93, 27.48, 7.97};
        try {
            // Written by the model loader's parseContext after a successful download; this method
            // is called only from start.
            String settings = GlobalStorageSync.getString("iod_model_settings", "");
            if (!TextUtils.isEmpty(settings)) {
                String[] list = settings.split(",");
                if (list.length >= 4) {
                    defaultParams[0] = Double.parseDouble(list[0]);
                    defaultParams[1] = Double.parseDouble(list[1]);
                    defaultParams[2] = Double.parseDouble(list[2]);
                    defaultParams[3] = Double.parseDouble(list[3]);
                }
            }
        } catch (Exception e) {
            ALLog.d(e);
        }

        return defaultParams;
    }

    /**
     * Scanning requires GNSS enabled, screen on and the app in the foreground; screen-off and
     * background share the same counter.
     */
    private boolean isScanAllowed() {
        if (!AmapContext.getSignalManager().getGnss().isGnssEnable()) {
            UpTunnel.addCount(100832);
            return false;
        }

        if (!AmapContext.getSignalManager().getPhoneStat().isScreenOn()) {
            UpTunnel.addCount(100830);
            return false;
        }

        if (!MessageCenter.onForeground()) {
            UpTunnel.addCount(100830);
            return false;
        }

        return true;
    }

    private boolean satelliteRegistered = false;
    /**
     * Does nothing if the callback is already registered or if no looper has been set yet.
     */
    private void registerSatelliteCallback() {
        if (satelliteRegistered) {
            return;
        }
        if (looper == null) {
            return;
        }

        AmapContext.getSignalManager().getGnss().registerSatelliteStatusCallback(satelliteListener, looper);
        satelliteRegistered = true;
    }
    private void unregisterSatelliteCallback() {
        if (!satelliteRegistered) {
            return;
        }

        AmapContext.getSignalManager().getGnss().unregisterSatelliteStatusCallback(satelliteListener);

        satelliteRegistered = false;
    }

    private boolean gnssRegistered = false;
    /**
     * Same guard as the satellite registration, for raw measurements.
     */
    private void registerGnssCallback() {
        if (gnssRegistered) {
            return;
        }
        if (looper == null) {
            return;
        }

        AmapContext.getSignalManager().getGnss().registerGnssMeasurementsCallback(gnssListener, looper);
        gnssRegistered = true;
    }
    private void unregisterGnssCallback() {
        if (!gnssRegistered) {
            return;
        }

        AmapContext.getSignalManager().getGnss().unregisterGnssMeasurementsCallback(gnssListener);

        gnssRegistered = false;
    }

    /**
     * Stores the looper used by every registration, releases the bundled model into inner storage,
     * starts a model download, and initialises the native engine with loadIodParams only when the
     * asset release succeeded.
     */
    @Override
    public void start(AmapLooper amapLooper) {
        looper = amapLooper;

        // 输入模型
        if (HeaderConfig.getProductId() == 8) {
            // Only for product id 8: a model archive named by cloud config (default iod_model.zip)
            // in the working directory is unzipped into ".".
            File tmpFile = new File(System.getProperty("user.dir") + File.separator
                                            + CloudSdkUtils.getConfig("iod_model_name",
                                            "iod_model.zip"));
            FileUtils.unZipFolder(tmpFile.getAbsolutePath(), ".", true);
        }
        String modelFilePath = FileUtils.getInnerStoragePath() + "/gnss/model/RF";
        // The result gates native initialisation below; on false initialized stays false and the
        // class stays inert.
        boolean res = AmapContext.getPlatformStatus().releaseAssetsFile("model/RF", modelFilePath);
        if (HeaderConfig.getProductId() == 8) {
            ALLog.d("IodDiscern", "init release model success: " + res);
        }

        // The download runs on the same looper, and content is persisted only when ok is true;
        // area level 3 and area model id 0 are fixed.
        modelLoader = new ModelLoader(looper, "gnss_cn0_model", "https://model-service.example/model/get") {

            @Override
            public void parseContext(boolean ok, long version, String content) {
                //成功才记录
                if (ok) {
                    GlobalStorageSync.putString("iod_model_settings", content);
                }
            }

            @Override
            public int getAreaLevel() {
                return 3;
            }

            @Override
            public int getAreaModelId() {
                return 0;
            }
        };

        // The download is started whether or not the asset release succeeded.
        modelLoader.toDownLoad();

        if (res) {
            //init
            int errCode = AmapContext.getNativeAbility().initIod(modelFilePath, loadIodParams());
            if (errCode == 1) {
                initialized = true;
            } else {
                ALLog.w("IodDiscern", "init : " + errCode);
            }

            if (HeaderConfig.getProductId() == 8) {
                ALLog.d("IodDiscern", "init iod success: " + errCode);
            }
        } else {
            ALLog.w("IodDiscern", "assets is: " + res);
        }
    }

    /**
     * Affects only checkGnssWindow; when false, non-GPS locations skip the measurement window and
     * go straight to the navigation fallback.
     */
    private boolean enabled = true;
    private boolean checkHuawei;
    /**
     * isSupport is kept in checkHuawei and only re-enables the window path for fixes with subType
     * 770 that pass the ManuUtil manufacturer check.
     */
    public IodDiscern(int fixWindow, boolean enabled, boolean isSupport) {

        this.fixWindow = fixWindow;
        this.enabled = enabled;

        checkHuawei = isSupport;
    }

    /**
     * Order matters: lastLocation and the network cache are updated before classification, so the
     * measurement listener and isNetworkFresh see this fix.
     */
    @Override
    public void onLocation(AmapLocation amapLocation) {
        if (!initialized) {
            return;
        }

        if (!AmapLocation.isLocationCorrect(amapLocation)) {
            return;
        }

        lastLocation = amapLocation;

        //cache nl
        cacheNetworkLocation(amapLocation, true);

        long elapsedRealtime = AmapContext.getPlatformStatus().getElapsedRealtime();

        String provider = amapLocation.getProvider();
        //gps上输出
        if ("gps".equals(provider)) {
            //push all gps
            AmapContext.getNativeAbility().sendChipGps(amapLocation.getLocationUtcTime(), AmapContext.getPlatformStatus().getElapsedRealtime(), amapLocation.getLatitude(), amapLocation.getLongitude(),
                    amapLocation.getAltitude(), amapLocation.getSpeed(), amapLocation.getBearing(), amapLocation.getAccuracy());
        }

        // Stays -1 for a GPS fix whose satellite window is stale; the location is then tagged
        // unknown.
        int scence = -1;
        int confience = -1;
        //精度好, 速度大, 室外
        if ("gps".equals(provider) && amapLocation.getAccuracy() <= 10
                && amapLocation.getSpeed() >= 2.8 && !(ManuUtil.isHuawei() && amapLocation.getSubType() == 770 && checkHuawei)) {
            // Example: a gps fix with 8 m accuracy at 3 m/s is outdoor (2/100), forwarded to the
            // HMM, and all scans stop because no window is needed. A fix with subType 770 that
            // passes the manufacturer check with isSupport set goes to the window path instead.
            setIod(elapsedRealtime, 2, 100, true);
            stopAll();
            scence = 2;
            confience = 100;
        } else {
            // This also registers the satellite callback, so later fixes get a window result.
            if (checkSatelliteWindow(elapsedRealtime, amapLocation)) {
                scence = iodScence;
                confience = iodConfidence;
                // isNetworkFresh is evaluated only for scenes 0 and 1; when it returns true,
                // lastNetworkLocation is non-null.
                if ((scence == 1 || scence == 0) && isNetworkFresh(elapsedRealtime)) {
                    String retype = lastNetworkLocation.getRetype();
                    String resubtype = lastNetworkLocation.getResubtype();
                    // parkInfo wins first; retype "3" with resubtype "2" gives 3/90, "3" with "4"
                    // gives 4/90; any other pair keeps the window scene.
                    if (amapLocation.has("parkInfo")) {
                        scence = 5;
                        confience = 70;
                    } else if ("3".equals(retype) && "2".equals(resubtype)) {
                        scence = 3;
                        confience = 90;
                    } else if ("3".equals(retype) && "4".equals(resubtype)) {
                        scence = 4;
                        confience = 90;
                    }
                }
            } else {
                // A GPS fix with no fresh satellite window is left as -1.
                if ("gps".equals(provider)) {
                    //gps不可识别, 室内

                } else {
                    //nl等其他

                    if (checkGnssWindow(elapsedRealtime, amapLocation)) {
                        //正常只剩可识别
                        scence = iodScence;
                        confience = iodConfidence;
                    } else {
                        //nl判定
                        //不可识别, 根据nl判定


                        if (MessageCenter.onNavi() && MessageCenter.getLastLocationMatch() != null
                                && (AmapContext.getPlatformStatus().getCurrentTimeMillis()
                                - MessageCenter.getLastLocationMatch().getLocationUtcTime()) <= 3000
                                && MessageCenter.getLastLocationMatch().getLinkType() == 2) {
                            //路网隧道点
                            scence = 1;
                            // Confidences 101, 102 and 103 record which navigation rule decided;
                            // each rule needs a map match no older than 3000 ms of wall-clock
                            // time, except the NaviState one.
                            confience = 101;
                            setIod(elapsedRealtime, 1, confience, true);
                        } else if (MessageCenter.onNavi() && MessageCenter.getLastLocationMatch() != null
                                && (AmapContext.getPlatformStatus().getCurrentTimeMillis()
                                - MessageCenter.getLastLocationMatch().getLocationUtcTime()) <= 3000
                                && (MessageCenter.getLastLocationMatch().getRoadClass() == 0
                                || MessageCenter.getLastLocationMatch().getRoadClass() == 1
                                || MessageCenter.getLastLocationMatch().getRoadClass() == 2
                                || MessageCenter.getLastLocationMatch().getLinkType() == 4
                                || MessageCenter.getLastLocationMatch().getFormWay() == 3
                                || MessageCenter.getLastLocationMatch().getFormWay() == 6
                                || MessageCenter.getLastLocationMatch().getFormWay() == 8)) {
                            //路网高架点
                            scence = 2;
                            // Road class 0–2, link type 4 or form way 3, 6 or 8 are all treated as
                            // scene 2.
                            confience = 102;
                            setIod(elapsedRealtime, 2, confience, true);
                        } else if (MessageCenter.onNavi() && NaviState.isOutdoor()) {
                            scence = 2;
                            confience = 103;
                            setIod(elapsedRealtime, 2, confience, true);
                        } else {
                            // With no window and no navigation evidence, the fallback is scene 1
                            // with confidence 50.
                            scence = 1;
                            confience = 50;
                            setIod(elapsedRealtime, 1, confience, true);
                        }
                    }

                    // Scene 2 is never refined; other scenes are refined by a fresh network fix
                    // with the same priority as above.
                    if (scence != 2) {
                        // only network
                        if (isNetworkFresh(elapsedRealtime)) {
                            String retype = lastNetworkLocation.getRetype();
                            String resubtype = lastNetworkLocation.getResubtype();
                            if (amapLocation.has("parkInfo")) {
                                scence = 5;
                                confience = 70;
                            } else if ("3".equals(retype) && "2".equals(resubtype)) {
                                scence = 3;
                                confience = 90;
                            } else if ("3".equals(retype) && "4".equals(resubtype)) {
                                scence = 4;
                                confience = 90;
                            }
                        }
                    }
                }
            }
        }

        // Scene 0 is published as -1 here. The setIod calls below use iodScence, so a refined
        // scene 3 over a window scene 1 gives "scence"=3 but an IOD of 1.
        amapLocation.putOptAttr("scence", scence == 0 ? -1 : scence);
        amapLocation.putOptAttr("confidence", scence == 0 ? -1 : confience);

        amapLocation.setIod(scence == -1 ? -1 : iodScence);

        amapLocation.setIodConfidence(scence == -1 ? -1 : iodConfidence);

        //送给导航
        MessageCenter.sendCommand("cmdappiod", iodScence, iodConfidence, null);

        //合并网络定位的停车语义
        if (!(amapLocation instanceof AmapLocationNetwork) && lastNetworkLocation != null) {
            // Only non-network locations borrow semantics and parkInfo, and only from a network
            // fix cached no more than 3000 ms ago.
            if (elapsedRealtime - lastNetworkTime <= 3000) {
                amapLocation.setSemantics(lastNetworkLocation.getSemantics());
                byte[] parkInfo = (byte[])lastNetworkLocation.getOptAttr("parkInfo");
                if (parkInfo != null) {
                    amapLocation.putOptAttr("parkInfo", parkInfo);
                }
            }
        }

        if (scence != -1) {
            // For example "1,50"; published only when some scene was decided.
            String iodStr = iodScence + "," + iodConfidence;
            NetworkLocatorParam.getInstance().put("iod", iodStr);
        }
    }

    /**
     * needIod2Hmm is true only for onLocation's direct decisions; results from the listeners
     * update the fields silently.
     */
    private void setIod(long elapsedRealtime, int scence, int confidence, boolean needIod2Hmm) {
        iodScence = scence;
        iodConfidence = confidence;
        if (needIod2Hmm) {
            AmapContext.getNativeAbility().inset_iod_2_hmm(elapsedRealtime, scence, confidence);
        }
    }

    private AmapLocation lastLocation;
    /**
     * When disabled it returns false without registering anything. Otherwise it registers the
     * measurement callback and reports stale once more than fixWindow + 3000 ms (5000 by default)
     * have passed since the last measurement evaluation.
     */
    private boolean checkGnssWindow(long elapsedRealtime, AmapLocation amapLocation) {
        if (!enabled) {
            return false;
        }

        //通过gnss时间窗口判定
        registerGnssCallback();

        if (elapsedRealtime - lastGnssTime > fixWindow + 3000) {
            //no window fix
            iodScence = -1;
            iodConfidence = -1;
            return false;
        }
        return true;
    }

    /**
     * Every step checks its own flag, so this can be called repeatedly.
     */
    public void stopAll() {
        stopNetworkLocation();
        unregisterSatelliteCallback();
        unregisterGnssCallback();
    }

    /**
     * Always registers the satellite callback, then applies the same staleness rule against
     * lastFixTime.
     */
    private boolean checkSatelliteWindow(long elapsedRealtime, AmapLocation amapLocation) {
        //通过卫星开窗口判定
        registerSatelliteCallback();

        if (elapsedRealtime - lastFixTime > fixWindow + 3000) {
            //no window fix
            iodScence = -1;
            iodConfidence = -1;
            return false;
        }
        return true;
    }

    /**
     * Only AmapLocationNetwork instances are cached. stopScan is true on the onLocation path,
     * ending the request once a network fix arrives there; the listener passes false.
     */
    @Override
    public void cacheNetworkLocation(AmapLocation location, boolean stopScan) {
        if (!initialized) {
            return;
        }

        if (location == null) {
            return;
        }

        if (location instanceof AmapLocationNetwork) {
            lastNetworkLocation = (AmapLocationNetwork)location;
            lastNetworkTime = AmapContext.getPlatformStatus().getElapsedRealtime();

            if (stopScan) {
                stopNetworkLocation();
            }
        }
    }

    /**
     * Example: at now 10000 with the cache stamped 6500, the 3500 ms gap exceeds 3000, so it
     * returns false and starts network updates if isScanAllowed passes.
     */
    private boolean isNetworkFresh(long now) {
        if (now - lastNetworkTime <= 3000 && lastNetworkLocation != null) {
            //has nloc
            return true;
        } else {
            // 不可识别
            if (isScanAllowed()) {
                startNetworkLocation();
            }
            return false;
        }
    }

    @Override
    public void onLocationRemoved(AmapLocation amapLocation) {
        //noop
    }

    /**
     * Clears the scene and the satellite-window stamp; lastGnssTime, the network cache and
     * initialized are left unchanged.
     */
    @Override
    public void reset() {
        stopAll();

        iodScence = -1;
        iodConfidence = -1;

        lastFixTime = 0L;
    }

    /**
     * Same as reset; the looper and the initialised native engine are kept.
     */
    @Override
    public void onDestroy() {
        reset();
    }

}
