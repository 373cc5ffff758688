/*
 * Converts the engine's guidance records into public model objects and fans them out to registered
 * listeners. Each public method builds its model on the calling thread, then gives a Call to post,
 * postMy, postDrive or postAimless. Each of these reads engine once and hands NaviEventHandler a
 * task that loops over the listeners the engine holds when that task runs. postMy and postDrive
 * narrow the one AMapNaviListener list by type, while postAimless and updateParallelRoads walk the
 * engine's separate lists. After destroy clears engine, nothing is posted, although updateLocation
 * still records the fix.
 */
package com.amap.api.navi.core;

import com.amap.api.navi.AMapNaviDriveListener;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AimlessModeListener;
import com.amap.api.navi.MyNaviListener;
import com.amap.api.navi.ParallelRoadListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviDriveComfort;
import com.amap.api.navi.model.AMapNaviDriveEvent;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviCongestionInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.ae.guide.CoreNaviCongestionInfo;
import com.autonavi.ae.guide.CrossImageInfo;
import com.autonavi.ae.guide.CruiseCongestionInfo;
import com.autonavi.ae.guide.CruiseFacilityInfo;
import com.autonavi.ae.guide.CruiseTimeAndDistInfo;
import com.autonavi.ae.guide.ExitDirectionInfo;
import com.autonavi.ae.guide.LaneInfo;
import com.autonavi.ae.guide.ManeuverInfo;
import com.autonavi.ae.guide.NaviCameraInfo;
import com.autonavi.ae.guide.NaviFacility;
import com.autonavi.ae.guide.NaviInfoEvent;
import com.autonavi.ae.guide.NaviTravelDistanceInfo;
import com.autonavi.ae.guide.ServerErrorInfo;
import com.autonavi.ae.guide.SoundInfo;
import com.autonavi.ae.pos.LocInfo;
import com.autonavi.ae.pos.LocParallelRoads;
import com.autonavi.ae.pos.PosSignalDriveComfort;
import com.autonavi.ae.pos.PosSignalDriveEvent;

/**
 * Turns the engine's guidance records into the public models and calls the app's listeners with
 * them on the main thread.
 */
public final class UiDispatcher {
    /**
     * Cleared by destroy. Every poster copies it to a local before the null check, so a destroy on
     * another thread between the check and the use cannot cause a NullPointerException.
     */
    private NaviEngine engine;
    /**
     * Volatile so that getLastLocation on another thread sees the fix written by updateLocation.
     * It is null before the first fix and after destroy.
     */
    private volatile AMapNaviLocation lastLocation;

    public UiDispatcher(NaviEngine engine) {
        this.engine = engine;
    }

    /**
     * The lambdas passed to the posters capture their arguments, so the values sent are fixed when
     * the public method is called, not when the task runs.
     */
    private interface Call<T> {
        void apply(T listener);
    }

    /**
     * The task fetches the listener list only when it runs, so the list in force at delivery is
     * used. The engine, though, is the one captured at posting, even if destroy runs before the
     * task.
     */
    private void post(Call<AMapNaviListener> call) {
        final NaviEngine e = engine;
        if (e != null) {
            NaviEventHandler.getInstance().post(() -> {
                for (AMapNaviListener l : e.getNaviListeners()) {
                    call.apply(l);
                }
            });
        }
    }

    /**
     * Uses the same list as post and passes on only the listeners that also implement
     * MyNaviListener; the others are skipped without error.
     */
    private void postMy(Call<MyNaviListener> call) {
        post(l -> {
            if (l instanceof MyNaviListener) {
                call.apply((MyNaviListener) l);
            }
        });
    }

    /**
     * Same filtering as postMy, for AMapNaviDriveListener.
     */
    private void postDrive(Call<AMapNaviDriveListener> call) {
        post(l -> {
            if (l instanceof AMapNaviDriveListener) {
                call.apply((AMapNaviDriveListener) l);
            }
        });
    }

    /**
     * Walks the engine's aimless-mode list instead of the navigation listeners.
     */
    private void postAimless(Call<AimlessModeListener> call) {
        final NaviEngine e = engine;
        if (e != null) {
            NaviEventHandler.getInstance().post(() -> {
                for (AimlessModeListener l : e.getAimlessModeListeners()) {
                    call.apply(l);
                }
            });
        }
    }

    public void hideLaneInfo() { post(AMapNaviListener::hideLaneInfo); }
    public void updateTmcLightBar() { post(AMapNaviListener::onTrafficStatusUpdate); }
    public void updateSpeedLimitSection(int limit) { postDrive(l -> l.onUpdateNaviSpeedLimitSection(limit)); }
    public void playRing(int type) { post(l -> l.onPlayRing(type)); }
    public void updateTravelViaIndex(int viaIndex) { post(l -> l.onArrivedWayPoint(viaIndex)); }
    public void notifyReroute(int requestId) { post(AMapNaviListener::onReCalculateRouteForYaw); }
    public void hideCrossImage(int type) { post(AMapNaviListener::hideCross); }
    public void updateViaPass(int index) { post(l -> l.onArrivedWayPoint(index)); }

    /**
     * Level 1 or below counts as weak: level 1 gives onGpsSignalWeak(true) and level 2 gives
     * false. MyNaviListener instances receive both this callback and the raw level.
     */
    public void updateGpsSignalStrength(int level) {
        postMy(l -> l.onUpdateGpsSignalStrength(level));
        post(l -> l.onGpsSignalWeak(level <= 1));
    }

    /** Guidance ended (reason 0 = arrived): arrival or the end of the emulation, then the stop. */
    public void notifyNaviStop(int reason) {
        NaviEngine e = engine;
        if (e == null) {
            return;
        }
        // Core navi type 2 is treated as emulation. It is read now, not in the task, so the choice
        // between emulator end and arrival follows the type at the moment of the stop.
        final boolean emulated = e.getCoreNaviType() == 2;
        // Only reason 0 notifies listeners. Any other reason goes straight to the engine's stop
        // handling.
        if (reason == 0) {
            post(l -> {
                if (emulated) {
                    l.onEndEmulatorNavi();
                } else {
                    l.onArriveDestination();
                }
            });
        }
        // Runs on the calling thread for every reason, without waiting for the posted callback.
        e.onGuidanceStopped();
    }

    public AMapNaviLocation getLastLocation() {
        return lastLocation;
    }

    public void startNavi() {
        NaviEngine e = engine;
        // The type falls back to 0 when there is no engine, though post then drops the call
        // anyway.
        final int type = e == null ? 0 : e.getCoreNaviType();
        post(l -> l.onStartNavi(type));
    }

    public void stopNavi() {
        postMy(MyNaviListener::onStopNavi);
    }

    public void destroy() {
        engine = null;
        lastLocation = null;
    }

    /**
     * info must be non-null, because its fields are read without a check.
     */
    public void updateLocation(LocInfo info) {
        final AMapNaviLocation loc = new AMapNaviLocation();
        loc.setCoord(new NaviLatLng(info.lat, info.lon));
        loc.setSpeed(info.speed);
        loc.setBearing(info.course);
        loc.setAccuracy(info.accuracy);
        // The altitude comes from NaviUtil, not from the engine record.
        loc.setAltitude(NaviUtil.getAltitude());
        loc.setTime(info.ticktime);
        loc.setLocationType(info.locType);
        loc.setCurStepIndex(info.curSegIdx);
        loc.setCurLinkIndex(info.curLinkIdx);
        loc.setMatchNaviPath(info.onGuideRoad);
        // Stored before posting, so getLastLocation and NaviUtil already return this fix before
        // listeners receive it. This happens even after destroy.
        lastLocation = loc;
        NaviUtil.setLastLocation(loc);
        post(l -> l.onLocationChange(loc));
    }

    public void updateParallelRoads(LocParallelRoads roads) {
        final NaviEngine e = engine;
        // The status is read before the engine check, so roads must be non-null even after
        // destroy.
        final int status = roads.status;
        if (e == null) {
            return;
        }
        // Parallel-road listeners and navigation listeners both receive the status, through two
        // separate posts.
        NaviEventHandler.getInstance().post(() -> {
            for (ParallelRoadListener l : e.getParallelRoadListeners()) {
                l.notifyParallelRoad(status);
            }
        });
        post(l -> l.notifyParallelRoad(status));
    }

    public void suggestChangePath(long originId, long suggestId, int reason, String description) {
        // The listener receives the suggested id before the original id, the reverse of this
        // method's parameter order.
        postMy(l -> l.onSuggestChangePath(suggestId, originId, reason, description));
    }

    public void playSound(SoundInfo info) {
        post(l -> {
            // Each listener gets the typed overload first, then the text-only one with the same
            // text.
            l.onGetNavigationText(info.type, info.text);
            l.onGetNavigationText(info.text);
        });
    }

    public void updateNaviInfo(com.autonavi.ae.guide.NaviInfo[] infos, NaviTravelDistanceInfo distanceInfo,
                               ExitDirectionInfo exitInfo) {
        // A null or empty array sends nothing at all.
        if (infos == null || infos.length == 0) {
            return;
        }
        // Builds one InnerNaviInfo per record, holding only the path id and the current link. For
        // example, three records give three entries, but only infos[0] fills the public NaviInfo.
        final InnerNaviInfo[] inner = new InnerNaviInfo[infos.length];
        for (int i = 0; i < infos.length; i++) {
            inner[i] = new InnerNaviInfo();
            inner[i].setPathId(infos[i].pathID);
            inner[i].setCurLink(infos[i].curLinkIdx);
        }
        com.autonavi.ae.guide.NaviInfo in = infos[0];
        final NaviInfo out = new NaviInfo();
        out.setPathId(in.pathID);
        out.setNaviType(in.type);
        out.setCurStep(in.curSegIdx);
        out.setCurLink(in.curLinkIdx);
        out.setCurPoint(in.curPointIdx);
        // A null road name becomes an empty string, so listeners never receive null here.
        out.setCurrentRoadName(in.curRouteName == null ? "" : in.curRouteName);
        out.setPathRetainDistance(in.routeRemainDist);
        out.setPathRetainTime(in.routeRemainTime);
        out.setCurStepRetainDistance(in.segmentRemainDist);
        // MyNaviListener instances also get the first inner entry on its own, then the whole
        // array.
        post(l -> {
            l.onNaviInfoUpdate(out);
            if (l instanceof MyNaviListener) {
                ((MyNaviListener) l).onInnerNaviInfoUpdate(inner[0]);
                ((MyNaviListener) l).onInnerNaviInfoUpdate(inner);
            }
        });
    }

    public void updateTravelInfo(NaviInfoEvent event) {
        post(AMapNaviListener::onTrafficStatusUpdate);
    }

    public void showCrossImage(CrossImageInfo info) { post(l -> l.showCross(new AMapNaviCross())); }
    public void showLaneInfo(LaneInfo info) { post(l -> l.showLaneInfo(new AMapLaneInfo())); }

    public void showManeuver(ManeuverInfo info, boolean isWay) {
    }

    public void updateSapa(NaviFacility[] facilities) {
        // A null input gives a zero-length array. Otherwise there is one blank record per
        // facility, and every listener receives the same array instance.
        final AMapServiceAreaInfo[] out = new AMapServiceAreaInfo[facilities == null ? 0 : facilities.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = new AMapServiceAreaInfo();
        }
        post(l -> l.onServiceAreaUpdate(out));
    }

    public void showCameras(NaviCameraInfo[] cameras) {
        // cameraInfos runs inside the task, so each listener gets its own array.
        post(l -> l.updateCameraInfo(cameraInfos(cameras)));
    }

    /**
     * Takes Object[] so that both NaviCameraInfo and CruiseFacilityInfo arrays can use it. Only
     * the length is read, and null gives an empty array.
     */
    private static AMapNaviCameraInfo[] cameraInfos(Object[] in) {
        AMapNaviCameraInfo[] out = new AMapNaviCameraInfo[in == null ? 0 : in.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = new AMapNaviCameraInfo();
        }
        return out;
    }

    public void showIntervalCamera(NaviCameraInfo start, NaviCameraInfo end, int length) {
        post(l -> l.updateIntervalCameraInfo(new AMapNaviCameraInfo(), new AMapNaviCameraInfo(), length));
    }

    public void updateTmcCongestion(CoreNaviCongestionInfo info) {
        postMy(l -> l.onUpdateTmcStatus(new NaviCongestionInfo()));
    }

    public void updateCruiseFacilities(CruiseFacilityInfo[] infos) {
        final AMapNaviTrafficFacilityInfo[] out = new AMapNaviTrafficFacilityInfo[infos == null ? 0 : infos.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = new AMapNaviTrafficFacilityInfo();
        }
        post(l -> l.OnUpdateTrafficFacility(out));
    }

    public void updateElecCameras(CruiseFacilityInfo[] cameras) {
        post(l -> l.updateCameraInfo(cameraInfos(cameras)));
    }

    public void updateCruiseTimeAndDist(CruiseTimeAndDistInfo info) {
        final AimLessModeStat stat = new AimLessModeStat();
        // The same stat object goes to both the navigation listeners and the aimless listeners.
        post(l -> l.updateAimlessModeStatistics(stat));
        postAimless(l -> l.updateAimlessModeStatistics(stat));
    }

    public void updateCruiseCongestion(CruiseCongestionInfo info) {
        final AimLessModeCongestionInfo out = new AimLessModeCongestionInfo();
        post(l -> l.updateAimlessModeCongestionInfo(out));
        postAimless(l -> l.updateAimlessModeCongestionInfo(out));
    }

    public void handleDriveIntercept(String response) {
        // Only logs the response; no listener is called.
        FullLinkLog.logWithModule("AMapNavi", "driveIntercept:" + response);
    }

    public static void onServerError(ServerErrorInfo info) {
        // Static, so it needs no engine. A null info logs an empty code.
        FullLinkLog.logWithModule("AMapNavi", "serverError:" + (info == null ? "" : info.infoCode));
    }

    public void updateDriveEvent(PosSignalDriveEvent event) {
        // event must be non-null. The conversion happens on the calling thread.
        final AMapNaviDriveEvent out = new AMapNaviDriveEvent(event.eventType);
        postDrive(l -> l.onUpdateDriveEvent(out));
    }

    public void updateDriveComfort(PosSignalDriveComfort comfort) {
        final AMapNaviDriveComfort out = new AMapNaviDriveComfort(comfort.statusComfortIndex);
        postDrive(l -> l.onUpdateDriveComfort(out));
    }
}
