/*
 * Decides a scene code and a confidence for each location the class receives. onLocation tries
 * several sources in a fixed order: a fast reliable GPS fix, a native estimate from satellite
 * status, a native estimate from raw GNSS measurements, recent navigation map-match data, and
 * finally a default. The winning values go into the shared iodScene and iodConfidence fields, are
 * written onto the location, and are broadcast through MessageCenter. NetworkTask then uses the
 * current scene to start or stop network location polling. start must succeed before any other
 * entry point does work, and reset clears the result and stops every task.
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
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.model.ModelLoader;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.nl.NetworkLocatorParam;
import com.amap.location.support.rtk.EphemerisListener;
import com.amap.location.support.rtk.EphemerisManager;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.CloudSdkUtils;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.TextUtils;
import com.amap.location.type.location.Location;

import java.io.File;
import java.util.List;

/**
 * 场景识别
 *
 */
public class IodDiscern2 implements GpsDataCollector.Listener {
    //场景识别窗口时间
    private int windowMs = 2000;
    //场景识别结果
    private int iodScene = -1;
    /**
     * Shares the current result with iodScene. Both are written only through setIodResult and are
     * set back to -1 by reset.
     */
    private int iodConfidence = -1;

    private ModelLoader modelLoader;

    private boolean measurementEnabled;
    private boolean huaweiFilter;

    private boolean started;
    /**
     * Set by every onLocation call while started, even for a location later rejected, so that
     * reset does work only after at least one location since the last reset.
     */
    private boolean pendingReset;
    private AmapLooper looper;
    private AmapHandler handler;

    private SatelliteTask satelliteTask;
    private MeasurementTask measurementTask;
    private NetworkTask networkTask;

    /**
     * 网络定位任务
     */
    public class NetworkTask {
        private NetworkLocationListener networkListener = new NetworkLocationListener(32) {
            @Override
            public void onLocationChanged(AmapLocationNetwork location, AmapFps fps) {
                if (location != null) {
                    UpTunnel.addCount(100824);
                    if (location.getLocType() == 1) {
                        UpTunnel.addCount(100825);
                    }
                }
            }
        };
        /**
         * Tracks whether networkListener is registered, so that repeated start or stop calls
         * register or remove it only once.
         */
        private boolean requesting;

        public NetworkTask() {
            networkListener.setInterval(3000);
            networkListener.setOnlayOnline(false);
        }

        //停止网络定位
        private void stopUpdates() {
            if (!requesting) {
                return;
            }
            AmapContext.getNetworkLocator().removeUpdates(networkListener);
            requesting = false;
        }

        //判断信号是否可用
        private boolean isSignalAvailable() {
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

        //请求网络定位
        private void startUpdates() {
            if (requesting) {
                return;
            }
            if (!isSignalAvailable()) {
                return;
            }
            AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, getLooper());
            requesting = true;
        }

        //停止网络定位
        public static void stopNetwork(NetworkTask task) {
            task.stopUpdates();
        }

        //根据AmapLocation位置信息处理网络定位轮询
        public void updateFromLocation(AmapLocation location) {
            if (location instanceof AmapLocationNetwork) {
                stopUpdates();
                return;
            }
            //最近一次网络定位结果
            AmapLocation networkLoc = AmapContext.getNetworkLocator().getLastAmapLocationNetwork();
            if (networkLoc != null) {
                //语义信息

                location.setSemantics(networkLoc.getSemantics());
                //停车信息
                byte[] parkInfo =
                    (byte[]) networkLoc.getOptAttr("parkInfo");
                if (parkInfo != null) {
                    location.putOptAttr("parkInfo", parkInfo);
                }
            } else if (iodScene == 1
                || iodScene == 0) {
                    //没有网络定位结果时请求进行网络定位
                    startUpdates();
                }
            if (iodScene == 2) {
                stopUpdates();
            }
        }
    }

    /**
     * Base for the signal listeners. start and stop are idempotent through active, so onStart and
     * onStop run once per change of state. lastResultTime is 0 until the first result.
     */
    public abstract class SignalTask {
        public long lastResultTime;
        public boolean active;

        public long lastLocationTime;
        public AmapLocation lastLocation;

        public void start() {
            if (active) {
                return;
            }
            active = true;
            onStart();
        }

        public void stop() {
            if (!active) {
                return;
            }
            active = false;
            onStop();
        }

        public abstract void onStart();

        public abstract void onStop();

        /**
         * Stores the fix with the elapsed-realtime clock, the same clock as the timestamps passed
         * to trySatelliteIod and tryMeasurementIod, so their age checks compare like with like.
         */
        public void recordLocation(AmapLocation location) {
            lastLocationTime = AmapContext.getPlatformStatus().getElapsedRealtime();
            lastLocation = location;
        }
    }

    public class SatelliteTask extends SignalTask {
        private AmapSatelliteStatusListener satelliteListener = new AmapSatelliteStatusListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onFirstFix(int ttffMillis) {

            }

            @Override
            public void onSatelliteChanged(int usedInFixCount, float cn0DbHz,
                List<AmapSatellite> satellites) {

            }
        };

        @Override
        public void onStart() {
            AmapContext.getSignalManager().getGnss()
                .registerSatelliteStatusCallback(satelliteListener, getLooper());
        }

        @Override
        public void onStop() {
            AmapContext.getSignalManager().getGnss()
                .unregisterSatelliteStatusCallback(satelliteListener);
        }

        @Override
        public void recordLocation(AmapLocation location) {
            lastLocation = location;
            lastLocationTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        }

        /**
         * Registers the satellite listener first, then returns true when a result is available.
         * With windowMs 2000 and a last result at t=10000, a call at t=11500 reuses it (1500 <=
         * 1800). A call at t=12000 recomputes it. A recorded fix no older than windowMs that
         * passes isReliableGps sets scene 2 with confidence 100. Otherwise the native getIod runs
         * on the current satellite list.
         */
        public boolean trySatelliteIod(long timestamp) {
            start();
            //结果未过期
            if (timestamp - lastResultTime <= windowMs - 200) {
                return true;
            }
            //根据最近的GPS位置判断
            if (lastLocation != null
                && timestamp - lastLocationTime <= windowMs) {
                if (isReliableGps(lastLocation)) {
                    setIodFor(IodDiscern2.this, timestamp, 2, 100, true);
                    lastResultTime = timestamp;
                    return true;
                }
            }
            //通过卫星状态计算，只要有结果直接返回
            List<AmapSatellite> amapSatellites =
                AmapContext.getSignalManager().getGnss().getAmapSatellites();
            if (amapSatellites != null) {
                // Starts at -1, -1 so the stored result stays -1 for any slot the native call
                // leaves unwritten. A non-null satellite list counts as success whatever values
                // come back.
                int[] result = new int[]{-1, -1};
                AmapContext.getNativeAbility().getIod(amapSatellites, timestamp, result);
                setIodFor(IodDiscern2.this, timestamp, result[0], result[1], false);
                lastResultTime = timestamp;
                return true;
            }
            return false;
        }
    }

    public class MeasurementTask extends SignalTask {
        private AmapGnssMeasurementListener measurementListener =
            new AmapGnssMeasurementListener() {
                @Override
                public void onStatusChanged(int status) {

                }

                @Override
                public void onGnssMeasurementsReceived(List<AmapGnssMeasurement> amapGnssMeasurements,
                    AmapGnssClock amapGnssClock) {

                }
            };

        @Override
        public void onStart() {
            AmapContext.getSignalManager().getGnss()
                .registerGnssMeasurementsCallback(measurementListener, getLooper());
        }

        @Override
        public void onStop() {
            AmapContext.getSignalManager().getGnss()
                .unregisterGnssMeasurementsCallback(measurementListener);
        }

        /**
         * Uses the same reuse window as trySatelliteIod. The native getIodByRgm needs raw
         * measurements in objs[0], the clock in objs[1], and the last GPS fix from recordLocation
         * as the reference position. Without a recorded fix it returns false even when
         * measurements exist.
         */
        public boolean tryMeasurementIod(long timestamp) {
            start();
            //结果未过期
            if (timestamp - lastResultTime <= windowMs - 200) {
                return true;
            }
            //通过原始值计算
            Object[] objs = AmapContext.getSignalManager().getGnss().getAmapMeasurements();
            if (objs != null && objs.length >= 2 && lastLocation != null) {
                int[] result = new int[]{-1, -1};
                AmapContext.getNativeAbility().getIodByRgm((List<AmapGnssMeasurement>) objs[0],
                    (AmapGnssClock) objs[1],
                    timestamp, lastLocation.getLatitude(), lastLocation.getLongitude(),
                    lastLocation.getAltitude(), result);
                setIodFor(IodDiscern2.this, timestamp, result[0], result[1], false);
                lastResultTime = timestamp;
                return true;
            }
            return false;
        }
    }

    /**
     * windowMs should exceed 200, or the reuse check in both tasks can never hold for later calls.
     */
    public IodDiscern2(int windowMs, boolean measurementEnabled, boolean huaweiFilter) {
        this.windowMs = windowMs;
        this.measurementEnabled = measurementEnabled;
        this.huaweiFilter = huaweiFilter;
    }

    //星历文件变化时加载到RTK导航
    private EphemerisListener ephemerisListener = new EphemerisListener() {
        @Override
        public void onChange(String filePath, String extra) {
            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            int rtkNavOk = 0;

            //检查星历是否可用
            try {
                rtkNavOk = AmapContext.getNativeAbility().setupRTKnav(filePath);
            } catch (Throwable e) {

            }

            ALLog.i("IodDiscern2", " Ephemeris filePath:" + filePath + ", " + extra
                + ", rtkNavOk :" + rtkNavOk);
        }
    };

    @Override
    public void start(AmapLooper looper) {
        this.looper = looper;
        this.handler = AmapContext.getHandlerThreadManager()
            .createHandler(looper, null);

        // Only for product id 8, it also unzips a model archive named by cloud config into the
        // working directory before the assets are released.
        if (HeaderConfig.getProductId() == 8) {
            String oldModelZipPath = System.getProperty("user.dir") + File.separator + CloudSdkUtils.getConfig("iod_model_name", "iod_model.zip");
            FileUtils.unZipFolder(new File(oldModelZipPath).getAbsolutePath(), ".", true);
        }

        String iodModelDir = FileUtils.getInnerStoragePath() + "/gnss/model/RF";
        //解压模型
        boolean result =
            AmapContext.getPlatformStatus().releaseAssetsFile("model/RF", iodModelDir);
        if (HeaderConfig.getProductId() == 8) {
            ALLog.d("IodDiscern2", "init release model success: " + result);
        }

        //下载模型配置
        this.modelLoader = new ModelLoader(looper, "gnss_cn0_model",
            "https://model-server.example/model/get") {
            @Override
            public void parseContext(boolean success, long version, String data) {
                if (success) {
                    GlobalStorageSync.putString("iod_model_settings", data);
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
        this.modelLoader.toDownLoad();

        // started becomes true only if the assets are released and initIod returns 1. On any other
        // path the tasks stay null, and the started guards in the other methods keep them from
        // being used.
        if (result) {
            //初始化模型，返回1表示初始化成功
            int iodResult = AmapContext.getNativeAbility()
                .initIod(iodModelDir, loadModelSettings());
            if (iodResult == 1) {
                this.satelliteTask = new SatelliteTask();
                this.networkTask = new NetworkTask();
                if (measurementEnabled) {
                    this.measurementTask = new MeasurementTask();
                }
                //监听Gps星历变化
                EphemerisManager.getInstance().addListener(ephemerisListener, looper);
                this.started = true;
            } else {
                ALLog.w("IodDiscern2", "init : " + iodResult);
            }
            if (HeaderConfig.getProductId() == 8) {
                ALLog.d("IodDiscern2", "init iod success: " + iodResult);
            }
        } else {
            ALLog.w("IodDiscern2", "assets is: " + result);
        }
    }

    @Override
    public void stop() {
        if (!started) {
            return;
        }
        // reset does nothing unless pendingReset is set, so tasks started since the last reset are
        // stopped only after at least one onLocation call.
        reset();
        EphemerisManager.getInstance().removeListener(ephemerisListener);
        this.started = false;
    }

    //将GPS信号传给场景识别
    @Override
    public void onGpsLocation(AmapLocation location) {
        if (!started) {
            return;
        }

        if (!AmapLocation.isLocationCorrect(location)) {
            return;
        }

        if (!"gps".equals(location.getProvider())) {
            return;
        }

        satelliteTask.recordLocation(location);
        if (measurementTask != null) {
            measurementTask.recordLocation(location);
        }
        AmapContext.getNativeAbility().sendChipGps(location.getLocationUtcTime(),
            AmapContext.getPlatformStatus().getElapsedRealtime(),
            location.getLatitude(), location.getLongitude(),
            location.getAltitude(),
            location.getSpeed(), location.getBearing(),
            location.getAccuracy());
    }

    @Override
    public void onLocationStatus(AmapLocation location, boolean available) {

    }

    /**
     * 判断是否可信的GPS位置，只有在可信的GPS情况下才立即确认为室外
     *
     * @param location 位置信息
     * @return true可信，false不可信
     */
    private boolean isReliableGps(AmapLocation location) {
        if (location == null) {
            return false;
        }
        if (!"gps".equals(location.getProvider())) {
            return false;
        }
        if ((location.getAccuracy() > 10)
            || (location.getSpeed() < 2.8)) {
            return false;
        }
        //华为设备上子类型为770的位置按配置过滤
        if (ManuUtil.isHuawei()) {
            if (location.getSubType() == 770 && huaweiFilter) {
                return false;
            }
        }

        return true;
    }

    //将位置信息传给场景识别
    @Override
    public void onLocation(AmapLocation location) {
        if (!started) {
            return;
        }
        // Set before the correctness check, so a rejected location still lets the next reset run.
        pendingReset = true;
        if (!AmapLocation.isLocationCorrect(location)) {
            return;
        }

        int iod = -1;
        int iodConfidence = -1;
        long timestamp = AmapContext.getPlatformStatus().getElapsedRealtime();
        String provider = location.getProvider();
        boolean closeMeasurement = false;
        //根据GPS定位结果判断
        if (isReliableGps(location)) {
            iod = 2;
            iodConfidence = 100;
            setIodResult(timestamp, iod, iodConfidence, true);
            stopTasks();
        } else if (satelliteTask.trySatelliteIod(timestamp)) {
            //根据卫星信息计算
            iod = iodScene;
            iodConfidence = this.iodConfidence;
            closeMeasurement = true;
        } else if ("gps".equals(provider)) {
            //如果是GPS信号且不可靠，不处理
        } else if (measurementTask != null && measurementTask.tryMeasurementIod(timestamp)) {
            //根据卫星观测值计算
            iod = iodScene;
            iodConfidence = this.iodConfidence;
        } else if (MessageCenter.onNavi() && MessageCenter.getLastLocationMatch() != null
            && AmapContext.getPlatformStatus().getCurrentTimeMillis()
            - MessageCenter.getLastLocationMatch().getLocationUtcTime() <= 3000
            && MessageCenter.getLastLocationMatch().getLinkType() == 2) {
            //导航中且最近匹配结果的linkType为2，认为室内
            iod = 1;
            iodConfidence = 101;
            setIodResult(timestamp, iod, iodConfidence, true);
        } else if (MessageCenter.onNavi() && MessageCenter.getLastLocationMatch() != null
            && AmapContext.getPlatformStatus().getCurrentTimeMillis()
            - MessageCenter.getLastLocationMatch().getLocationUtcTime() <= 3000
            && (MessageCenter.getLastLocationMatch().getRoadClass() == 0
            || MessageCenter.getLastLocationMatch().getRoadClass() == 1
            || MessageCenter.getLastLocationMatch().getRoadClass() == 2
            || MessageCenter.getLastLocationMatch().getLinkType() == 4
            || MessageCenter.getLastLocationMatch().getFormWay() == 3
            || MessageCenter.getLastLocationMatch().getFormWay() == 6
            || MessageCenter.getLastLocationMatch().getFormWay() == 8)) {
            //导航中且roadclass=0,1,2或linktype=4，或formway=3,6,8，认为是室外
            iod = 2;
            iodConfidence = 102;
            setIodResult(timestamp, iod, iodConfidence, true);
        } else if (MessageCenter.onNavi() && NaviState.isNavi()) {
            //导航状态下认为室外
            iod = 2;
            iodConfidence = 103;
            setIodResult(timestamp, iod, iodConfidence, true);
        } else {
            //默认认为室内
            iod = 1;
            iodConfidence = 50;
            setIodResult(timestamp, iod, iodConfidence, true);
        }

        // A satellite-based result makes the measurement listener unnecessary for now. It is
        // started again only by a later tryMeasurementIod call.
        if (closeMeasurement && measurementTask != null) {
            measurementTask.stop();
        }

        // The optional attributes report -1 for scene 0 and otherwise the local values. setIod and
        // setIodConfidence instead use the shared fields unless iod is -1.
        location.putOptAttr("scence", iod == 0 ? -1 : iod);
        //可信度
        location.putOptAttr("confidence",
            iod == 0 ? -1 : iodConfidence);
        //室内外
        location.setIod(iod == -1 ? -1 : iodScene);
        //可信度
        location.setIodConfidence((iod == -1) ? -1 : this.iodConfidence);

        // Formats the result as scene then confidence, for example "2,100". It is published to the
        // network locator only when a scene was decided.
        String model = iodScene + "," + this.iodConfidence;
        MessageCenter.sendCommand("cmdappiod", iodScene, this.iodConfidence, null);

        networkTask.updateFromLocation(location);

        if (iod != -1) {
            NetworkLocatorParam.getInstance().put("iod", model);
        }
    }

    @Override
    public void reset() {
        if (!started) {
            return;
        }
        if (!pendingReset) {
            return;
        }
        pendingReset = false;

        //停止网络任务
        NetworkTask.stopNetwork(networkTask);

        satelliteTask.stop();
        if (measurementTask != null) {
            measurementTask.stop();
        }

        iodScene = -1;
        iodConfidence = -1;
    }

    //停止网络、卫星和观测值任务
    private void stopTasks() {
        NetworkTask.stopNetwork(networkTask);
        satelliteTask.stop();
        if (measurementTask != null) {
            measurementTask.stop();
        }
    }

    //设置当前场景识别结果
    private void setIodResult(long timestamp, int scence, int confidence, boolean feature) {
        this.iodScene = scence;
        this.iodConfidence = confidence;
        if (feature) {
            AmapContext.getNativeAbility().inset_iod_2_hmm(timestamp, scence, confidence);
        }
    }

    //设置当前场景识别结果
    private static void setIodFor(IodDiscern2 iodDiscern2, long timestamp, int scence, int confidence, boolean feature) {
        iodDiscern2.setIodResult(timestamp, scence, confidence, feature);
    }

    //读取场景识别模型配置
    private double[] loadModelSettings() {
        double[] modelSettings = {27.69, 7.93, 27.48, 7.97};
        try {
            String settings = GlobalStorageSync.getString("iod_model_settings", "");
            if (!TextUtils.isEmpty(settings)) {
                String[] datas = settings.split(",");
                if (datas.length >= 4) {
                    modelSettings[0] = Double.parseDouble(datas[0]);
                    modelSettings[1] = Double.parseDouble(datas[1]);
                    modelSettings[2] = Double.parseDouble(datas[2]);
                    modelSettings[3] = Double.parseDouble(datas[3]);
                    return modelSettings;
                }
            }
            return modelSettings;
        } catch (Exception e) {
            ALLog.d(e);
            return modelSettings;
        }
    }

    /**
     * Null until start runs. The tasks that use it are created only after it is set.
     */
    private AmapLooper getLooper() {
        return looper;
    }
}
