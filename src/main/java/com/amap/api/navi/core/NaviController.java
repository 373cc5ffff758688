/*
 * Builds and owns one navigation session. The constructor loads the native library, initializes
 * shared SDK components, creates a NaviEngine and a GuideStateListener, wires them to each other
 * and to this object, and pushes cloud-config values into the engine. Nearly every public method
 * then forwards to the engine, the location source or the TTS player after a null check, and
 * catches and reports failures so callers get false, null or -1 instead of an exception. Location
 * fixes reach the engine through pushLocation, either from the built-in source via
 * onLocation or from the caller via setExtraGpsData, and the externalLocation flag decides
 * which path is live. destroy tears everything down and clears process-wide flags, after which the
 * forwarding methods do nothing.
 */
package com.amap.api.navi.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.amap.api.col.nightmode.CloudConfigStore;
import com.amap.api.col.nightmode.CoreComponents;
import com.amap.api.col.nightmode.ErrorReporter;
import com.amap.api.col.nightmode.InnerTtsPlayer;
import com.amap.api.col.nightmode.NaviBootstrap;
import com.amap.api.col.nightmode.NaviFlags;
import com.amap.api.col.nightmode.NaviSdkConfig;
import com.amap.api.col.nightmode.ResourceLoader;
import com.amap.api.col.nightmode.SdkAuthenticator;
import com.amap.api.col.nightmode.SdkContext;
import com.amap.api.col.nightmode.StrategyConverter;
import com.amap.api.col.nightmode.UserTraceLog;
import com.amap.api.col.nightmode.UserTraceUploader;
import com.amap.api.location.AMapLocation;
import com.amap.api.navi.AMapNaviIndependentRouteListener;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviNetWorkProxy;
import com.amap.api.navi.AMapNaviRestrictAreaInfoListener;
import com.amap.api.navi.AimlessModeListener;
import com.amap.api.navi.NaviSetting;
import com.amap.api.navi.ParallelRoadListener;
import com.amap.api.navi.TTSPlayListener;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviPathGroup;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;
import com.autonavi.ae.guide.SoundInfo;
import com.autonavi.amap.mapcore.MsgProcessor;
import com.autonavi.amap.navicore.AMapNaviCoreManager;
import com.autonavi.config.AMapBuildConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements NaviLocationCallback so the GuideStateListener created in the constructor can hand
 * fixes and NMEA sentences straight back to this object.
 */
public final class NaviController implements NaviLocationCallback {
    /**
     * Holds the application context rather than the one passed in, so the controller does not keep
     * an Activity alive; every later config read, trace upload and system-service lookup uses it.
     */
    private Context context;
    /**
     * Built-in location source; it has this object registered as its callback. It is null if
     * construction failed before it was created, or after destroy.
     */
    private GuideStateListener locator;
    /**
     * Target of almost every public call. It stays null if construction failed early and is set to
     * null by destroy, which is why each forwarding method checks it first.
     */
    private NaviEngine engine;
    /**
     * Created only on API 21 and above; on older devices it stays null and every speech method
     * here silently does nothing.
     */
    private InnerTtsPlayer speaker;
    private NaviSetting naviSetting;
    /**
     * True between a successful startAimlessMode and the matching stopAimlessMode; it makes a
     * second start and a stop without a start into no-ops.
     */
    private boolean aimlessMode = false;

    /**
     * Together with gpsAvailable, caches whether the device has a GPS provider at all, so the
     * provider list is read at most once after a successful lookup.
     */
    private boolean gpsCheckDone = false;
    private boolean gpsAvailable = false;
    /**
     * When true, fixes from the built-in source are dropped in onLocation and only
     * setExtraGpsData or setNewExtraGpsData reach the engine; it starts out false.
     */
    private boolean externalLocation;

    public NaviController(Context cxt) {
        // The whole setup sits in one try: if any step throws, the fields assigned after it stay
        // null and the later null checks turn the matching public calls into no-ops.
        try {
            cxt.getApplicationContext();
            context = cxt.getApplicationContext();
            // The SDK context and the native library are initialized before any engine object is
            // built, so the native side is ready when NaviEngine is constructed.
            SdkContext.init(context);
            loadNaviLibrary(context);
            AMapNaviCoreManager.setCustomCloudControlEnable(NaviSdkConfig.customCloudControlEnabled);
            FullLinkLog.init(context);
            CoreComponents.getInstance().init(context);
            NaviBootstrap.init(context);
            ResourceLoader.init(context);

            // Three-way wiring: the locator reports fixes to this object, feeds sensor data
            // straight to the engine, and the engine later gets the locator as its state listener.
            // Location updates and NMEA listening start before that last link is made.
            engine = new NaviEngine(context);
            locator = new GuideStateListener(context);
            locator.registerListener(this);
            locator.addSensorListener(engine);
            locator.startLocation();
            locator.addNmeaListener();
            engine.setStateListener(locator);

            // In each of these reads the last argument is the fallback value; with nothing stored,
            // all three distance limits are enabled, with maxima of 1200 for ride, 100 for walk
            // and 5000 for truck.
            boolean requestGridCross = CloudConfigStore.getBoolean(cxt, "request_grid_cross_able",
                    true);
            boolean rideLimitEnabled = CloudConfigStore.getBoolean(cxt, "route_dis_limit_ride_able",
                    true);
            boolean walkLimitEnabled = CloudConfigStore.getBoolean(cxt, "route_dis_limit_walk_able",
                    true);
            boolean truckLimitEnabled = CloudConfigStore.getBoolean(cxt, "route_dis_limit_truck_able",
                    true);
            int rideLimitMax = CloudConfigStore.getInt(cxt, "route_dis_limit_ride_max", 1200);
            int walkLimitMax = CloudConfigStore.getInt(cxt, "route_dis_limit_walk_max", 100);
            int truckLimitMax = CloudConfigStore.getInt(cxt, "route_dis_limit_truck_max", 5000);

            engine.setRequestGridCross(requestGridCross);
            // Each call pairs a fixed numeric route type with the enable flag and maximum read
            // above for the matching config key.
            engine.setCalRouteRestriction(
                    1, rideLimitEnabled, rideLimitMax);
            engine.setCalRouteRestriction(
                    2, walkLimitEnabled, walkLimitMax);
            engine.setCalRouteRestriction(
                    5, truckLimitEnabled, truckLimitMax);


            // This flag defaults to true, unlike most of the positioning flags read below.
            boolean customCloudControlEnable = CloudConfigStore
                    .getBoolean(cxt, "pos_custom_config_able", true);
            engine
                    .setExternalCloudControlEnable(customCloudControlEnable);

            // Nine positioning flags are read here; only car network location defaults to true.
            // They are passed to the engine by position, so the argument order must match
            // setInnerCloudControlConfig.
            boolean enableYawOpt = CloudConfigStore.getBoolean(cxt,
                    "pos_yaw_opt_able",
                    false);
            boolean enableRoutingTilesDownload = CloudConfigStore.getBoolean(cxt,
                    "pos_routingtiles_download_able",
                    false);
            boolean enableCarNetworkLocation = CloudConfigStore.getBoolean(cxt,
                    "car_network_locate_able",
                    true);
            boolean enableNetworkOpt = CloudConfigStore.getBoolean(
                    cxt, "pos_network_opt_able", false);
            boolean enableSnrDownload= CloudConfigStore.getBoolean(cxt,
                    "pos_snr_download_able",
                    false);
            boolean enableBeltwayDownload = CloudConfigStore.getBoolean(
                    cxt, "pos_beltway_download_able",
                    false);
            boolean enableSimpleLog = CloudConfigStore.getBoolean(cxt,
                    "pos_simple_log_able", false);
            boolean enableDetailLogWrite = CloudConfigStore.getBoolean(
                    cxt, "pos_detail_log_write_able",
                    false);
            boolean enableDetailLogUpload = CloudConfigStore.getBoolean(
                    cxt, "pos_detail_log_upload_able",
                    false);
            engine.setInnerCloudControlConfig(
                    enableYawOpt,enableRoutingTilesDownload, enableCarNetworkLocation,
                    enableNetworkOpt, enableSnrDownload,
                    enableBeltwayDownload, enableSimpleLog,
                    enableDetailLogWrite, enableDetailLogUpload);



            // NaviSetting receives the engine, so it can only be built after the engine exists.
            naviSetting = new NaviSetting(context, engine);

            // Below API 21 no player is created, and setUseInternalTts then has nothing to attach.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                speaker = InnerTtsPlayer.getInstance(cxt);
                speaker.init();
            }

            // Publishes this instance in a static field of AMapNaviSupport once the engine,
            // locator and settings are wired. The bootstrap steps that follow run in a fixed
            // order: apply config, start services, schedule tasks.
            AMapNaviSupport.mAMapNaviCore = this;
            NaviBootstrap.applyConfig(cxt);
            NaviBootstrap.startServices(cxt);
            NaviBootstrap.scheduleTasks(cxt);

        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "init");
        }
    }

    /**
     * Loads the native library once per process and initializes it with authorization info; any
     * failure is reported and swallowed.
     */
    private static void loadNaviLibrary(Context ctx) {
        try {
            // The static flag in AMapBuildConfig makes the load happen once per process, even when
            // several controllers are created.
            if (!AMapBuildConfig.isSoLoaded) {
                System.loadLibrary(AMapBuildConfig.SO_FILENAME);
                AMapBuildConfig.isSoLoaded = true;
            }
            // Native init runs only when the authenticator approves the context; when it does not,
            // the method returns without any error.
            if (SdkAuthenticator.getInstance(NaviSdkConfig
                    .getSdkInfo()).isAuthorized(ctx)) {
                MsgProcessor.nativeInitInfo(ctx,
                        SdkAuthenticator.getInstance(NaviSdkConfig.getSdkInfo())
                                .getAuthInfo(ctx),
                        "navi", "10.0.302", "10.0.302",
                        NaviSdkConfig.nativeInitParam);
            }
        } catch (Throwable t) {
            // Reported under its own module and method tags, and not rethrown, so the constructor
            // carries on.
            ErrorReporter.report(t, "AeUtil", "loadLib");
        }
    }

    /**
     * Reads the process-wide flag that setUseInternalTts sets and destroy clears.
     */
    public static boolean isInternalTtsEnabled() {
        return NaviFlags.useInnerVoice;
    }

    /**
     * Stops location first, then destroys the locator, engine and speaker, clears cached and
     * global state, and flushes the log. Any throw along the way is reported and stops the
     * remaining steps.
     */
    public final void destroy() {
        try {
            // Location is stopped and the NMEA listener removed before the locator is destroyed,
            // so it stops producing callbacks into this object.
            if (null != locator) {
                locator.stopLocation();
                locator.removeNmeaListener();
                locator.destroy();
                // Setting the fields to null makes later calls on this controller fall through
                // their null checks.
                locator = null;
            }
            if (null != engine) {
                engine.destroy();
                engine = null;
            }
            if (null != speaker) {
                speaker.destroy();
            }
            // Clears the last fix cached in NaviUtil, so it does not outlive this session.
            NaviUtil.setLastLocation((AMapNaviLocation) null);
            if (null != naviSetting) {
                naviSetting.destroy();
            }
            // These flags are static and shared; resetting them means a new controller starts with
            // internal TTS off and audio focus off.
            NaviFlags.coreInitialized = false;
            NaviFlags.coreReady = false;
            NaviFlags.useInnerVoice = false;
            NaviFlags.innerVoiceAudioFocus = false;
            // The log is flushed before the support singleton is destroyed.
            FullLinkLog.flush();
            AMapNaviSupport.getInstance(context).destroy();
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "destroy");
        }
    }

    /**
     * Returns null when there is no engine. Unlike most methods here, the getters in this group
     * have no try, so engine exceptions reach the caller.
     */
    public final String getGuideInfo() {
        if (null != engine) {
            return engine.getGuideInfo();
        }
        return null;
    }

    public final String getRoadInfo() {
        if (null != engine) {
            return engine.getRoadInfo();
        }
        return null;
    }

    public final String getRouteInfo() {
        if (null != engine) {
            return engine.getRouteInfo();
        }
        return null;
    }

    /**
     * Pause, stop and resume each forward to the engine and report failures under their own method
     * name.
     */
    public final void pauseNavi() {
        try {
            if (null != engine) {
                engine.pauseNavi();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "pauseNavi");
        }
    }

    public final void stopNavi() {
        try {
            // The stop action is logged before the engine is checked, so it is recorded even with
            // no engine.
            FullLinkLog
                    .logWithModule("AMapNavi", "action:stopNavi");

            if (null != engine) {
                engine.stopNavi();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "stopNavi");
        }
    }

    public final void resumeNavi() {
        try {
            if (null != engine) {
                engine.resumeNavi();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "resumeNavi");
        }
    }

    /**
     * Returns false both when there is no engine and when the engine throws, so false does not
     * tell the caller which one happened.
     */
    public final boolean readNaviInfo() {
        try {
            if (null != engine) {
                return engine.readNaviInfo();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "readNaviInfo");
        }
        return false;
    }

    /**
     * The list, path, path map and guide list getters all return null on a missing engine or on an
     * exception.
     */
    public final List<AMapTrafficStatus> getTrafficStatuses() {
        try {
            if (null != engine) {
                return engine.getTrafficStatuses();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "getTrafficStatuses");
        }
        return null;
    }

    public final AMapNaviPath getNaviPath() {
        try {
            if (null != engine) {
                return engine.getNaviPath();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "getNaviPath");
        }
        return null;
    }

    public final HashMap<Integer, AMapNaviPath> getNaviPaths() {
        try {
            if (null != engine) {
                return engine.getNaviPaths();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "getNaviPaths");
        }
        return null;
    }

    public final List<AMapNaviGuide> getNaviGuideList() {
        try {
            if (null != engine) {
                return engine.getNaviGuideList();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "getNaviGuideList");
        }
        return null;
    }

    /**
     * Returns the NaviSetting created in the constructor; it is null if construction failed before
     * that step.
     */
    public final NaviSetting getNaviSetting() {
        return naviSetting;
    }

    /**
     * Returns true even when there is no locator; false only when startLocation throws.
     */
    public final boolean startGps() {
        try {
            if (null != locator) {
                locator.startLocation();
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "startGPS");
        }
        return false;
    }

    /**
     * Same contract as startGps: true unless stopLocation throws.
     */
    public final boolean stopGps() {
        try {
            if (null != locator) {
                locator.stopLocation();
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "stopGPS");
        }
        return false;
    }

    /**
     * -1 means there is no engine; startNavi and startNaviWithPath only go ahead when getNaviState
     * reports -1.
     */
    public final int getNaviDuration() {
        if (null != engine) {
            return engine.getNaviDuration();
        }
        return -1;
    }

    public final int getNaviState() {
        if (null != engine) {
            return engine.getNaviState();
        }
        return -1;
    }

    /**
     * Does nothing unless aimless mode was started here. The flag is cleared only after the engine
     * call returns, so a throw leaves the mode marked as running.
     */
    public final void stopAimlessMode() {
        try {
            if(!aimlessMode) return;
            if (engine != null) {
                engine.stopAimlessMode();
                aimlessMode = false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNaviCore",
                    "stopAimlessMode");
        }
    }

    public final boolean isNavigating() {
        if (engine != null) {
            return engine.isNavigating();
        }
        return false;
    }

    /**
     * Always passes state 1; same as calling switchParallelRoad(1), but failures are reported
     * under a different module tag.
     */
    public final void switchToParallelRoad() {
        try {
            if (engine != null) {
                engine.switchParallelRoad(1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "switchParallelRoad");
        }
    }

    public final boolean isExternalLocation() {
        return externalLocation;
    }


    /**
     * Failures in the speech calls are reported but not printed.
     */
    public final void stopSpeak() {
        try {
            if(speaker != null) {
                speaker.stopSpeak();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, "AMapNavi", "stopSpeak");
        }
    }

    public final void startSpeak() {
        try {
            if(speaker != null) {
                speaker.startSpeak();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, "AMapNavi", "startSpeak");
        }
    }

    /**
     * Catches only Exception, neither printing an Error nor reporting it, so Errors reach the
     * caller.
     */
    public final void finishNavi() {
        try {
            if(engine != null) {
                engine.finishNavi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False when no player exists, as on devices below API 21.
     */
    public final boolean isSpeaking() {
        if(speaker != null) {
            return speaker.isSpeaking();
        }
        return false;
    }

    /**
     * The index is passed to the engine unchanged; no range check happens here.
     */
    public final boolean readTrafficInfo(int index) {
        try {
            if (null != engine) {
                return engine.readTrafficInfo(index);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "readTrafficInfo");
        }
        return false;
    }

    /**
     * Logs the recalculate action before checking for the engine; the strategy value is passed
     * through unchanged.
     */
    public final boolean reCalculateRoute(int strategy) {
        try {
            FullLinkLog.logWithModule("AMapNavi",
                    "action:recalculate");
            if (null != engine) {
                return engine.reCalculateRoute(strategy);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "reCalculateRoute");
        }
        return false;
    }

    /**
     * The speed is not validated here; the engine receives it unchanged.
     */
    public final void setEmulatorNaviSpeed(int speed) {
        try {
            if (null != engine) {
                engine.setEmulatorNaviSpeed(speed);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "setEmulatorNaviSpeed");
        }
    }

    /**
     * Clamps to a minimum of 3000: setSoTimeout(1500) stores 3000, while setSoTimeout(5000) stores
     * 5000. The value goes into a static field, so it applies to the whole process.
     */
    public static void setSoTimeout(int soTimeout) {
        try {
            if (soTimeout < 3000) {
                soTimeout = 3000;
            }
            com.amap.api.navi.core.network.NetworkConfig.soTimeout = soTimeout;
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNaviCore",
                    "setSoTimeout");
        }
    }

    public final void startAimlessMode(int mode) {
        // Only modes 1 to 3 are accepted; 0, a negative value or 4 returns at once without
        // touching any state.
        if(mode <= 0 || mode > 3) return;
        try {
            // A second start while already running is ignored, even with a different mode.
            if(aimlessMode) return;
            if(engine != null) {
                engine.startAimlessMode(mode);
                // Built-in location is started even when externalLocation is true.
                startGps();
                // The flag is set only after the engine call and startGps succeed; with no engine
                // it stays false, so a later start can still try again.
                aimlessMode = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNaviCore",
                    "startAimlessMode");
        }
    }

    /**
     * False when there is no engine or the engine throws; otherwise the engine's own answer is
     * returned.
     */
    public final boolean selectRouteId(int pathId) {
        try {
            if (engine != null) {
                return engine.selectRouteId(pathId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "selectRouteId");
        }
        return false;
    }

    /**
     * Returns the engine's result; a missing engine and a failure both give false.
     */
    public final boolean setBroadcastMode(int mode) {
        try {
            if (engine != null) {
                return engine.setBroadcastMode(mode);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "setBroadcastMode");
        }
        return false;
    }

    public final void switchParallelRoad(int state) {
        try {
            if (engine != null) {
                engine.switchParallelRoad(state);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNaviCore",
                    "switchParallelRoad");
        }
    }

    /**
     * No try here: an exception from the player reaches the caller.
     */
    public final void setSpeakVolume(int volume) {
        if (speaker != null) {
            speaker.setSpeakVolume(volume);
        }
    }

    /**
     * The argument is passed through unchanged; there is no try, so engine exceptions propagate.
     */
    public final void setRouteMode(int useCarHead) {
        if (engine != null) {
            engine.setRouteMode(useCarHead);
        }
    }

    /**
     * Same clamping as setSoTimeout: 2000 becomes 3000, 10000 stays 10000, and the result is
     * stored in a static network setting.
     */
    public static void setConnectionTimeout(int connectionTimeout) {
        try {
            if (connectionTimeout < 3000) {
                connectionTimeout = 3000;
            }
            com.amap.api.navi.core.network.NetworkConfig.connectionTimeout = connectionTimeout;
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNaviCore",
                    "setConnectionTimeout");
        }
    }

    /**
     * Forwards removal to the engine; failures are printed and reported.
     */
    public final void removeAMapNaviListener(AMapNaviListener aMapNaviListener) {
        try {
            if (engine != null) {
                engine.removeAMapNaviListener(aMapNaviListener);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNavi", "removeAMapNaviListener");
        }
    }

    /**
     * Catches only Exception and neither reports it nor returns a status.
     */
    public final void setEmulatorEnabled(boolean enabled) {
        try {
            if (engine != null) {
                engine.setEmulatorEnabled(enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes only a destination and passes route type 4, the same value the other electric-bike
     * entry points use.
     */
    public final boolean calculateEleBikeRoute(NaviLatLng end) {
        try {
            FullLinkLog
                    .logWithModule("AMapNavi", "action:calculate");
            if (engine != null) {
                return engine.calculateRouteToEnd(end, 4);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi",
                    "calculateEleBikeRoute without start");
        }
        return false;
    }

    /**
     * Catches only Exception, printing it without reporting.
     */
    public final void setAutoRefresh(boolean isAutoRefresh) {
        try {
            if (null != engine) {
                engine.setAutoRefresh(isAutoRefresh);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setTrafficEnabled(boolean enabled) {
        try {
            if (engine != null) {
                engine.setTrafficEnabled(enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes to the speech player, not the engine; with no player this does nothing.
     */
    public final void setVoiceEnabled(boolean enabled) {
        if (speaker != null) {
            speaker.setVoiceEnabled(enabled);
        }
    }

    /**
     * Goes to the engine, unlike setVoiceEnabled, which goes to the speech player.
     */
    public final void setSoundEnabled(boolean enabled) {
        if (engine != null) {
            engine.setSoundEnabled(enabled);
        }
    }

    public final void setLocationTracking(boolean tracking) {
        if (engine != null) {
            engine.setLocationTracking(tracking);
        }
    }

    public final void setVoiceName(String engName) {
        if (engine != null) {
            engine.setVoiceName(engName);
        }
    }

    /**
     * Takes only a destination and passes route type 2, the same value the other ride entry points
     * use.
     */
    public final boolean calculateRideRoute(NaviLatLng end) {
        try {
            FullLinkLog
                    .logWithModule("AMapNavi", "action:calculate");
            if (engine != null) {
                return engine.calculateRouteToEnd(end, 2);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "calculateRideRoute");
        }
        return false;
    }


    public final void setNaviStyle(String style) {
        if (engine != null) {
            engine.setNaviStyle(style);
        }
    }

    public final void setGpsEnabled(boolean enabled) {
        try {
            if (engine != null) {
                engine.setGpsEnabled(enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setMapStyle(String style) {
        if (engine != null) {
            engine.setMapStyle(style);
        }
    }

    /**
     * Passes an explicit start and end with route type 4; failures are reported under a tag
     * without the word without start.
     */
    public final boolean calculateEleBikeRouteBetween(NaviLatLng start,
                                                      NaviLatLng end) {
        try {
            FullLinkLog
                    .logWithModule("AMapNavi", "action:calculate");
            if (engine != null) {
                return engine.calculateRouteBetween(start, end, 4);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi",
                    "calculateEleBikeRoute");
        }
        return false;
    }


    /**
     * The key is passed to the engine unchanged; no try wraps the call.
     */
    public final void setSecretKey(String key) {
        if (engine != null) {
            engine.setSecretKey(key);
        }
    }


    /**
     * Explicit start and end with route type 2; errors are reported under the same tag as
     * calculateRideRoute.
     */
    public final boolean calculateRideRouteBetween(NaviLatLng start, NaviLatLng end) {
        try {
            FullLinkLog
                    .logWithModule("AMapNavi", "action:calculate");
            if (engine != null) {
                return engine.calculateRouteBetween(start, end, 2);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "calculateRideRoute");
        }
        return false;
    }

    /**
     * strategy.getValue() is read inside the try, so a null strategy is caught, reported, and
     * gives false.
     */
    public final boolean calculateEleBikeRoutePoi(NaviPoi start, NaviPoi end, TravelStrategy strategy) {
        try {
            FullLinkLog.logWithModule("AMapNavi", "action:calculate");
            if (engine != null) {
                return engine.calculatePoiRoute(start, end, strategy.getValue(), 4);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "calculateEleBikeRoute POI");
        }
        return false;
    }

    /**
     * Same as the electric-bike POI call but with route type 2.
     */
    public final boolean calculateRideRoutePoi(NaviPoi start, NaviPoi end, TravelStrategy strategy) {
        try {
            FullLinkLog
                    .logWithModule("AMapNavi", "action:calculate");
            if (null != engine) {
                return engine.calculatePoiRoute(start, end,
                        strategy.getValue(), 2);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "calculateRideRoute POI");
        }
        return false;
    }

    /**
     * Failures are reported but not printed.
     */
    public final void setTruckMultipleRouteMode(boolean enable) {
        try {
            if (null != engine) {
                engine.setTruckMultipleRouteMode(enable);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "AMapNaviCore",
                    "setTruckMultipleRouteNaviMode");
        }
    }


    /**
     * Via points are passed to the engine as given; an empty or null list is not checked here.
     */
    public final boolean calculateRideRouteViaPoints(NaviPoi start, List<NaviPoi> via,
                                                     NaviPoi end, TravelStrategy strategy) {
        try {
            FullLinkLog
                    .logWithModule("AMapNavi", "action:calculate");
            if (engine != null) {
                return engine.calculatePoiRouteVia(start, via, end,
                        strategy.getValue(), 2);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "calculateRideRoute POI");
        }
        return false;
    }

    /**
     * Catches only Exception, printing it without reporting.
     */
    public final void setRouteTag(String routeTag) {
        try {
            if (engine != null) {
                engine.setRouteTag(routeTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The route bytes and points go to the engine unparsed, and there is no try, so any exception
     * reaches the caller.
     */
    public final boolean calculateRouteFromBytes(byte[] rs, NaviPoi start, NaviPoi end, List<NaviPoi> waypoints, int strategy) {
        if (engine != null) {
            return engine.calculateRouteFromBytes(rs, start, end, waypoints, strategy);
        }
        return false;
    }



    /**
     * Like calculateRouteFromBytes, but with a JSON route; exceptions are not caught here either.
     */
    public final boolean calculateRouteFromJson(JSONObject routeJson, NaviPoi start, NaviPoi endPoi, List<NaviPoi> wayPoiList, int strategy) {
        if (engine != null) {
            return engine.calculateRouteFromJson(routeJson, start, endPoi, wayPoiList, strategy);
        }
        return false;
    }

    /**
     * Single entry point for every fix going to the engine, whatever its source.
     */
    private void pushLocation(int code, AMapLocation location) {
        try {
            // Calling toString first makes a null location throw here, so it is reported under
            // setLocation instead of reaching the engine.
            location.toString();
            if (null != engine) {
                engine.setLocation(code, location);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNavi", "setLocation");
        }
    }

    /**
     * Results come back through the given listener; the boolean only reflects whether the engine
     * accepted the request. There is no try.
     */
    public final boolean calculateIndependentRoute(NaviPoi startNaviPoi, NaviPoi endNaviPoi, List<NaviPoi> middleNaviPoiList, int strategy, int parallelRoadType, AMapNaviIndependentRouteListener routeListener) {
        if(engine !=null){
            return engine.calculateIndependentRoute(startNaviPoi, endNaviPoi, middleNaviPoiList, strategy, parallelRoadType, routeListener);
        }
        return false;
    }


    /**
     * A null path returns false without calling the engine, and so does a missing engine.
     */
    public final boolean checkRestrictArea(AMapNaviPath naviPath, AMapNaviRestrictAreaInfoListener listener) {
        if(engine !=null && naviPath != null){
            return engine.checkRestrictArea(naviPath, listener);
        }
        return false;
    }

    /**
     * Maps the four route preferences to one strategy code through StrategyConverter; if the
     * converter throws, the result is 0.
     */
    public static int convertStrategy(boolean multipleStrategy,
                                      boolean noExpressways, boolean highFirst, boolean noFees) {
        int strategy = 0;
        try {
            strategy = StrategyConverter.convert(multipleStrategy, noExpressways, highFirst, noFees);
        } catch (Throwable t) {
            ErrorReporter.report(t, "AMapNavi", "strategyConvert");
        }
        return strategy;
    }

    public final void setMultipleRouteNaviMode(boolean enable) {
        try {
            if (engine != null) {
                engine.setMultipleRouteNaviMode(enable);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, "AMapNaviCore",
                    "setMultipleRouteNaviMode");
        }
    }

    /**
     * Builds a SoundInfo from the text and hands it to the engine to speak.
     */
    public final boolean playTts(String ttsText, boolean handle) {
        try {
            // When the cloud switch is off, returns false without building anything.
            if (!CloudConfigStore.getBoolean(context, "tts_custom_able", true)) {
                return false;
            }
            // The forcible switch defaults to true when the key is absent.
            boolean forcible = CloudConfigStore.getBoolean(context, "tts_custom_forcible", true);
            SoundInfo si = new SoundInfo();
            si.text = ttsText;
            si.type = -200;
            // Priority 1 only when the caller asks for it and the forcible switch is on:
            // handle=true with forcible=true gives 1, and any other combination gives -2.
            si.priority = (handle && forcible) ? 1 : -2;
            si.uId = 0;

            // True only once the engine has accepted the sound; with no engine the method falls
            // through to false.
            if (engine != null) {
                engine.playTts(si);
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNavi", "playTTS");
        }
        return false;
    }

    /**
     * Failures are reported but not printed.
     */
    public final void selectMainPathId(long pathId) {
        try {
            if (engine != null) {
                engine.selectMainPathId(pathId);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, "AMapNaviCore",
                    "selectMainPathID");
        }
    }

    public final void removeParallelRoadListener(
            ParallelRoadListener parallelRoadListener) {
        try {
            if (engine != null) {
                engine.removeParallelRoadListener(parallelRoadListener);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNaviCore",
                    "removeParallelRoadListener");
        }
    }

    public final void removeAimlessModeListener(
            AimlessModeListener aimlessModeListener) {
        try {
            if (engine != null) {
                engine.removeAimlessModeListener(aimlessModeListener);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNaviCore",
                    "removeAimlessModeListener");
        }
    }

    /**
     * Returns the cached answer after the first successful lookup. If getAllProviders throws, the
     * cache stays unset and the previous value, false at first, is returned, so the next call
     * tries again.
     */
    private boolean isGpsProviderAvailable(LocationManager lm) {
        try {
            if (gpsCheckDone) {
                return gpsAvailable;
            }
            List<String> providers = lm.getAllProviders();
            // "gps" is the name of the standard LocationManager GPS provider; a null provider list
            // counts as no GPS.
            gpsAvailable = providers != null && providers.contains("gps");
            gpsCheckDone = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return gpsAvailable;
    }

    // GPS counts as usable only if the provider exists and location is not off or in battery-saving mode
    private void checkGpsSwitch() {
        try {
            // "location" is the standard Android location system service name.
            LocationManager lm = (LocationManager) context.getSystemService("location");
            boolean isGpsAvailable = isGpsProviderAvailable(lm);
            // Before API 19 the per-provider enabled check is used; from 19 the global location
            // mode is read instead. For example, a device with a GPS provider in sensors-only or
            // high-accuracy mode passes, while battery-saving or off fails.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                isGpsAvailable &= lm.isProviderEnabled("gps");
            } else {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE,
                        Settings.Secure.LOCATION_MODE_OFF);
                isGpsAvailable &= (locationMode != Settings.Secure.LOCATION_MODE_OFF
                        && locationMode != Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
            }
            // The result is posted as a message object to NaviEventHandler, so it is handled
            // asynchronously on that handler's thread, not here.
            NaviEventHandler.getHandler().obtainMessage(0x23, isGpsAvailable).sendToTarget();
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNavi", "onGpsCheck");
        }
    }


    /**
     * Starts guidance and then uploads a trace record with the navigation duration. Returns false
     * without touching the engine when getNaviState is not -1, and also false when any step
     * throws.
     */
    public final boolean startNavi(int type) {
        boolean started = false;
        try {
            if (-1 != getNaviState()) {
                return false;
            }
            // The GPS switch check and location start happen only for type 1 when built-in
            // location is in use; with external location the caller is expected to feed fixes.
            if (1 == type && !externalLocation) {
                checkGpsSwitch();
                startGps();
            }
            // The logged type is one less than the argument: type 1 is logged as type:0.
            FullLinkLog.logWithModule("AMapNavi",
                    "action:startNavi,type:" + (type - 1));
            started = engine.startNavi(type);
            // The trace is built after the engine call, so the duration it records is the one the
            // engine reports right after starting.
            UserTraceLog traceLog = new UserTraceLog(context, "navi", "10.0.302", "O004");
            JSONObject param = new JSONObject();
            param.put("param_long_second", String.valueOf(getNaviDuration()));
            traceLog.setContent(param.toString());
            UserTraceUploader.upload(traceLog, context);
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNaviCore",
                    "startNavi");
        }
        return started;
    }

    /**
     * Same flow as startNavi, but the engine starts on the supplied path group.
     */
    public final boolean startNaviWithPath(int type, AMapNaviPathGroup pathGroup) {
        boolean started = false;
        try {
            if (-1 != getNaviState()) {
                return false;
            }
            if (1 == type && !externalLocation) {
                checkGpsSwitch();
                startGps();
            }
            FullLinkLog.logWithModule("AMapNavi", "action:startNaviWithPath,type:" + (type - 1));
            started = engine.startNaviWithPath(type, pathGroup);
            UserTraceLog traceLog = new UserTraceLog(context, "navi", "10.0.302", "O004");
            JSONObject param = new JSONObject();
            param.put("param_long_second", String.valueOf(getNaviDuration()));
            traceLog.setContent(param.toString());
            UserTraceUploader.upload(traceLog, context);
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNaviCore",
                    "startNaviWithPath");
        }
        return started;
    }

    /**
     * Only affects the speech player; with no player this does nothing.
     */
    public final void removeTTSPlayListener(TTSPlayListener listener) {
        try {
            if (speaker != null) {
                speaker.removeTTSPlayListener(listener);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNaviCore",
                    "removeTTSPlayListener");
        }
    }

    /**
     * Catches only Exception, printing it without reporting.
     */
    public final void setCarKey(String key) {
        try {
            if (engine != null) {
                engine.setCarKey(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The record and log event methods are plain forwards with no try; the value variants return
     * false when there is no engine.
     */
    public final void recordEventMap(int typeId, String eVosId, Map<String, String> customMap) {
        if (engine != null) {
            engine.recordEventMap(typeId, eVosId, customMap);
        }
    }

    public final void recordEventText(int typeId, String eVosId, String customValue, String customText) {
        if (engine != null) {
            engine.recordEventText(typeId, eVosId, customValue, customText);
        }
    }

    public final boolean recordEventValue(int typeId, String eVosId, String customValue) {
        if (engine != null) {
            return engine.recordEventValue(typeId, eVosId, customValue);
        }
        return false;
    }

    /**
     * Plain forward with no try; addListener is its counterpart.
     */
    public final void removeListener(NaviInterceptListener listener) {
        if (engine != null) {
            engine.removeListener(listener);
        }
    }

    /**
     * Start, end and via points are passed as lists; their sizes and emptiness are left for the
     * engine to check.
     */
    public final boolean calculateDriveRoute(
            List<NaviLatLng> from, List<NaviLatLng> to,
            List<NaviLatLng> wayPoints, int strategy) {
        try {
            FullLinkLog.logWithModule("AMapNavi", "action:calculate");
            if (engine != null) {
                return engine.calculateDriveRoute(from, to, wayPoints, strategy);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "calculateDriveRoute");
        }
        return false;
    }

    public final boolean calculateDriveRouteSimple(
            List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        try {
            FullLinkLog
                    .logWithModule("AMapNavi", "action:calculate");
            if (engine != null) {
                return engine.calculateDriveRouteSimple(to, wayPoints, strategy);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi",
                    "calculateDriveRoute1");
        }
        return false;
    }

    /**
     * Takes start, end and via points as string identifiers instead of coordinates.
     */
    public final boolean calculateDriveRouteByIds(
            String start, String end, List<String> wayPoiIds, int strategy) {
        try {
            FullLinkLog
                    .logWithModule("AMapNavi", "action:calculate");
            if (engine != null) {
                return engine.calculateDriveRouteByIds(start, end, wayPoiIds,
                        strategy);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNaviCore",
                    "calculateDriveRoute2");
        }
        return false;
    }

    /**
     * Takes a single key string plus a list of strings, both passed unchanged to the engine.
     */
    public final boolean calculateDriveRouteByKeys(String key, List<String> list, int strategy) {
        try {
            FullLinkLog
                    .logWithModule("AMapNavi", "action:calculate");
            if (engine != null) {
                return engine.calculateDriveRouteByKeys(key, list, strategy);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNaviCore",
                    "calculateDriveRoute3");
        }
        return false;
    }

    /**
     * The POI variant of the drive route; the strategy is a raw int here, not a TravelStrategy.
     */
    public final boolean calculateDriveRoutePoi(NaviPoi start, NaviPoi end, List<NaviPoi> via, int strategy) {
        try {
            FullLinkLog
                    .logWithModule("AMapNavi", "action:calculate");
            if (engine != null) {
                return engine.calculateDriveRoutePoi(start, end, via, strategy);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi",
                    "calculateDriveRoute4");
        }
        return false;
    }

    /**
     * Car info is passed unchanged; null is left for the engine to handle.
     */
    public final void setCarInfo(AMapCarInfo carInfo) {
        try {
            if (null != engine) {
                engine.setCarInfo(carInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "setCarInfo");
        }
    }

    public final void addAMapNaviListener(
            AMapNaviListener listener) {
        try {
            if (engine != null) {
                engine.addAMapNaviListener(listener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "addAMapNaviListener");
        }
    }

    /**
     * Only changes the locator's update interval and does not start location; returns true even
     * when there is no locator.
     */
    public final boolean startGpsInterval(long interval) {
        try {
            if (null != locator) {
                locator.setInterval(interval);
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "startGPS");
        }
        return false;
    }

    /**
     * Takes only a destination and passes route type 3, the same value the other walk entry points
     * use.
     */
    public final boolean calculateWalkRoute(NaviLatLng end) {
        try {
            FullLinkLog
                    .logWithModule("AMapNavi", "action:calculate");
            if (null != engine) {
                return engine.calculateRouteToEnd(end, 3);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "calculateWalkRoute");
        }
        return false;
    }

    public final boolean calculateWalkRouteBetween(NaviLatLng start, NaviLatLng end) {
        try {
            FullLinkLog
                    .logWithModule("AMapNavi", "action:calculate");
            if (null != engine) {
                return engine.calculateRouteBetween(start, end, 3);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "calculateWalkRoute");
        }
        return false;
    }

    public final boolean calculateWalkRoutePoi(NaviPoi start, NaviPoi end, TravelStrategy strategy) {
        try {
            FullLinkLog.logWithModule("AMapNavi", "action:calculate");
            if (null != engine) {
                return engine.calculatePoiRoute(start, end,
                        strategy.getValue(), 3);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "calculateWalkRoute POI");
        }
        return false;
    }

    /**
     * Same shape as the ride via-points call, but with route type 3.
     */
    public final boolean calculateWalkRouteViaPoints(NaviPoi start, List<NaviPoi> via,
                                                     NaviPoi end, TravelStrategy strategy) {
        try {
            FullLinkLog
                    .logWithModule("AMapNavi", "action:calculate");
            if (null != engine) {
                return engine.calculatePoiRouteVia(start, via, end,
                        strategy.getValue(), 3);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "calculateWalkRoute POI");
        }
        return false;
    }

    /**
     * Switching to external location stops the built-in source, and switching back starts it. The
     * flag is set before that, so onLocation starts dropping built-in fixes at once.
     */
    public final void setExternalLocation(boolean externalLocation) {
        try {
            String log = "enableExternalLocation:" + (externalLocation ? 1 : 0);

            FullLinkLog.logWithModule("AMapNavi", log);
            this.externalLocation = externalLocation;
            if (externalLocation) {
                stopGps();
            } else {
                startGps();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, "AMapNavi", "setIsUseExtraGPSData");
        }
    }

    /**
     * Converts an Android Location into the SDK's location type, marks its type and detail, and
     * forwards it only in external mode. A null location returns at once.
     */
    public final void setExtraGpsData(int code, Location location) {
        if (location == null) return;
        try {
            AMapLocation aMapLocation = new AMapLocation(location);
            // Type 1 for fixes from the standard GPS provider, and 7 for any other provider,
            // including a null provider name.
            if ("gps".equals(location.getProvider())) {
                aMapLocation.setLocationType(1);
            } else {
                aMapLocation.setLocationType(7);
            }

            // Copies the optional locationDetail extra; when there are no extras, or the key is
            // absent, the detail is set to null.
            Bundle bundle = location.getExtras();
            String detail = null;
            if (bundle != null) {
                detail = bundle.getString("locationDetail");
            }
            aMapLocation.setLocationDetail(detail);
            // Outside external mode the converted fix is built and then discarded.
            if (externalLocation) {
                pushLocation(code, aMapLocation);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "setExtraGPSData");
        }
    }

    /**
     * Takes a location already in the SDK's type, so no conversion or type marking happens; it is
     * forwarded only in external mode.
     */
    public final void setNewExtraGpsData(int code, AMapLocation location) {
        if (location == null) return;
        try {
            if (externalLocation) {
                pushLocation(code, location);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "setNewExtraGPSData");
        }
    }



    /**
     * Built-in fixes always use code 2, while the external paths pass on whatever code the caller
     * gives.
     */
    @Override
    public final void onLocation(AMapLocation location) {
        try {
            if (externalLocation) {
                return;
            }
            pushLocation(2, location);
            if (null != engine) {
                // Marks GPS ready after every built-in fix, even when pushLocation caught and
                // reported an error.
                engine.setGpsReady(true);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, "AMapNavi", "onLocationChanged");
        }
    }

    /**
     * NMEA sentences are forwarded even in external-location mode, unlike fixes.
     */
    @Override
    public final void onNmea(long timestamp, String nmea) {
        try {
            if (null != engine) {
                engine.onNmeaReceived(timestamp, nmea);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, "AMapNavi", "onNmeaReceived");
        }
    }



    /**
     * Sets the shared TTS flags, then attaches the speech player to or detaches it from the
     * engine's listener list, so it only hears guidance events while internal TTS is on.
     */
    public final void setUseInternalTts(boolean isUseInnerVoice, boolean audioFocus) {
        try {
            FullLinkLog
                    .logWithModule(
                            "AMapNavi",
                            "isUseInternalTTS:"
                                    + (isUseInnerVoice ? 1 : 0));
            NaviFlags.useInnerVoice = isUseInnerVoice;
            NaviFlags.innerVoiceAudioFocus = audioFocus;

            if (null != speaker) {
                if (isUseInnerVoice) {
                    // Goes through addAMapNaviListener, so a missing engine makes this a silent
                    // no-op while the flags stay set.
                    addAMapNaviListener(speaker);
                } else {
                    removeAMapNaviListener(speaker);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "AMapNavi",
                    "setUseInnerVoice");
        }
    }

    /**
     * Passes the type to the engine when one exists, then always uploads a trace record carrying
     * the type's numeric value.
     */
    public final void setOnlineCarHailingType(AMapNaviOnlineCarHailingType type) {
        try {
            if (null != engine) {
                engine.setOnlineCarHailingType(type);
            }

            UserTraceLog usertracelog = new UserTraceLog(context, "navi",
                    "10.0.302",
                    "O007");

            JSONObject extra = new JSONObject();
            extra.put("amap_navi_share",
                    String.valueOf(type.getValue()));
            usertracelog.setContent(extra.toString());

            UserTraceUploader.upload(usertracelog, context);
        } catch (Throwable e) {
            ErrorReporter.report(e, "AMapNavi",
                    "setAMapNaviOnlineCarHailingType");
        }
    }

    /**
     * Catches only Exception, printing it without reporting.
     */
    public final void setMapPath(String path) {
        try {
            if (null != engine) {
                engine.setMapPath(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addParallelRoadListener(ParallelRoadListener parallelRoadListener) {
        try {
            if (null != engine) {
                engine.addParallelRoadListener(parallelRoadListener);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNaviCore",
                    "addParallelRoadListener");
        }
    }

    public final void addAimlessModeListener(
            AimlessModeListener aimlessModeListener) {
        try {
            if (null != engine) {
                engine.addAimlessModeListener(aimlessModeListener);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNaviCore",
                    "addAimlessModeListener");
        }
    }

    /**
     * Only affects the speech player; listeners added before the player exists are not kept.
     */
    public final void addTTSPlayListener(TTSPlayListener listener) {
        try {
            if (speaker != null) {
                speaker.addTTSPlayListener(listener);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(t, "AMapNaviCore",
                    "addTTSPlayListener");
        }
    }

    public final void logEventMap(int typeId, String eVosId, Map<String, String> customMap) {
        if (engine != null) {
            engine.logEventMap(typeId, eVosId, customMap);
        }
    }

    public final void logEventText(int typeId, String eVosId, String customValue, String customText) {
        if (engine != null) {
            engine.logEventText(typeId, eVosId, customValue, customText);
        }
    }

    public final boolean logEventValue(int typeId, String eVosId, String customValue) {
        if (engine != null) {
            return engine.logEventValue(typeId, eVosId, customValue);
        }
        return false;
    }

    public final void addListener(NaviInterceptListener listener) {
        if (engine != null) {
            engine.addListener(listener);
        }
    }

    /**
     * The proxy goes straight to the engine; without an engine it is dropped, and no try wraps the
     * call.
     */
    /** Shows this session on a navigation map view: the engine moves its camera. */
    public final void setNaviMapView(com.amap.api.col.nightmode.NaviMapView view) {
        if (engine != null) {
            engine.setNaviMapView(view);
        }
    }

    public final void setNetworkProxy(AMapNaviNetWorkProxy proxy) {
        if (engine != null) {
            engine.setNetworkProxy(proxy);
        }
    }
}
