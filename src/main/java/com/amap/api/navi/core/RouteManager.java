/*
 * Keeps the session's converted paths keyed by path id, fills them from the engine's routes on
 * demand and tracks which one is current. Engine callbacks for a finished calculation, a route
 * switch, backup routes, failures and route notices update that state and then post listener calls
 * to the main-thread handler. Whether navigation has started decides if a new single route
 * replaces the set or is added to it as a reroute. Once destroy clears the engine, route lookups
 * and all listener dispatch stop.
 */
package com.amap.api.navi.core;

import android.content.Context;

import com.amap.api.col.nightmode.NaviSdkUtil;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.MyNaviListener;
import com.amap.api.navi.core.network.RestErrorCodeMapper;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPathGroup;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.NaviPath;
import com.autonavi.ae.guide.CalcRouteInfo;
import com.autonavi.ae.guide.RouteNotifyData;
import com.autonavi.ae.route.Route;
import com.autonavi.ae.route.TravelRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the calculated paths of the session, turns the engine's route results into them and
 * tells the app's listeners (on the main thread) about successes, failures and route changes.
 */
public final class RouteManager {
    private final Context context;
    private NaviEngine engine;
    /**
     * Keyed by the engine's path id cast to int.
     */
    private final Map<Integer, NaviPath> pathMap = new ConcurrentHashMap<>();
    private volatile NaviPath currentPath;
    /**
     * Set by startNavi; makes a newly calculated route count as a reroute.
     */
    private volatile boolean navigating;

    public RouteManager(Context context, NaviEngine engine) {
        this.context = context;
        this.engine = engine;
    }

    public List<AMapNaviGuide> getNaviGuides() {
        // One empty guide per step of the current path; an empty list when there is none.
        List<AMapNaviGuide> guides = new ArrayList<>();
        NaviPath path = currentPath;
        if (path != null) {
            for (int i = 0; i < path.amapNaviPath.getStepsCount(); i++) {
                guides.add(new AMapNaviGuide());
            }
        }
        return guides;
    }

    public NaviPath getCurrentPath() {
        return currentPath;
    }

    public Map<Integer, NaviPath> getPathMap() {
        return pathMap;
    }

    /** A single route was calculated (serial of the calculation, its path id, its index). */
    public void updateNotMultiRoute(int serialId, int pathId, int routeIndex) {
        NaviPath path = toPath(pathId, routeIndex);
        // With no engine or no such route nothing changes and no listener is told.
        if (path == null) {
            return;
        }
        // Captured now so the posted callback reports the state at calculation time.
        final boolean rerouted = navigating;
        // A fresh calculation replaces the old set; during navigation the new path joins the
        // existing ones.
        if (!rerouted) {
            pathMap.clear();
        }
        pathMap.put(pathId, path);
        currentPath = path;
        final AMapCalcRouteResult result = new AMapCalcRouteResult(0);
        result.setRouteid(new int[] {pathId});
        result.setCalcRouteType(path.amapNaviPath.getStrategy());
        dispatch(l -> {
            if (rerouted) {
                if (l instanceof MyNaviListener) {
                    ((MyNaviListener) l).onUpdateNaviPath();
                }
            } else {
                // Both overloads are called, first with the id array, then with the full result.
                l.onCalculateRouteSuccess(result.getRouteid());
                l.onCalculateRouteSuccess(result);
            }
        });
    }

    private NaviPath toPath(long pathId, int index) {
        NaviEngine e = engine;
        // The index is used only by the plain Route overload of the converter.
        Route route = e == null ? null : e.getCoreRoute(pathId);
        if (route == null) {
            return null;
        }
        NaviPath path = new NaviPath();
        if (route instanceof TravelRoute) {
            RouteConverter.convert((TravelRoute) route, path);
        } else {
            RouteConverter.convert(route, path, index);
        }
        return path;
    }

    /** The engine switched the guided route (index in the current set; whether it was the first calculation). */
    public void updateCurrentRoute(int routeIndex, boolean firstCalc) {
        NaviEngine e = engine;
        Route route = e == null ? null : e.getCoreCurrentRoute();
        if (route == null) {
            return;
        }
        // A path already converted is reused; otherwise it is converted and cached.
        NaviPath path = pathMap.get((int) route.getPathId());
        if (path == null) {
            path = toPath(route.getPathId(), routeIndex);
            if (path == null) {
                return;
            }
            pathMap.put((int) route.getPathId(), path);
        }
        currentPath = path;
        final int id = (int) route.getPathId();
        dispatch(l -> {
            if (l instanceof MyNaviListener) {
                ((MyNaviListener) l).onSelectRouteId(id);
            }
        });
    }

    public void updateMultiRoute(int routeIndex, boolean changed) {
        if (changed) {
            // Only a changed route set switches the route, and always with firstCalc false.
            updateCurrentRoute(routeIndex, false);
        }
    }

    public void updateBackupRoute(long[] pathIds) {
        final List<NaviPath> backups = new ArrayList<>();
        // Ids not yet in the map are skipped, so only converted paths are reported as backups.
        for (long id : pathIds) {
            NaviPath p = pathMap.get((int) id);
            if (p != null) {
                backups.add(p);
            }
        }
        dispatch(l -> {
            if (l instanceof MyNaviListener) {
                ((MyNaviListener) l).updateBackupPath(backups.toArray(new NaviPath[0]));
            }
        });
    }

    public void handleRouteError(CalcRouteInfo info) {
        int code = info.state;
        // A REST server error takes its code from infoCode, which must parse as an int or parseInt
        // throws. Otherwise engine state 13 becomes 19 and 19 becomes 20; since these are else
        // branches, a 13 stops at 19 and is not moved on to 20.
        if (info.errorInfo != null && info.errorInfo.isRestServerError) {
            code = RestErrorCodeMapper.map(Integer.parseInt(info.errorInfo.infoCode));
        } else if (code == 13) {
            code = 19;
        } else if (code == 19) {
            code = 20;
        }
        final AMapCalcRouteResult result = new AMapCalcRouteResult(code);
        result.setCalcRouteType(NaviSdkUtil.toCalcRouteType(info.type));
        result.setErrorDescription(info.stateText);
        // The detail keeps the raw engine values even when the code was remapped.
        result.setErrorDetail("engine type " + info.type + ", engine code " + info.errorCode + ", state " + info.state);
        dispatch(l -> {
            l.onCalculateRouteFailure(result.getErrorCode());
            l.onCalculateRouteFailure(result);
        });
    }

    public void handleRouteNotify(RouteNotifyData data) {
        final AMapNaviRouteNotifyData out = new AMapNaviRouteNotifyData();
        out.setNotifyType(data.notifyType);
        out.setSuccess(data.success);
        out.setDistance(data.distance);
        out.setLatitude(data.latitude);
        out.setLongitude(data.longitude);
        out.setRoadName(data.roadName);
        out.setReason(data.reason);
        out.setSubTitle(data.subTitle);
        dispatch(l -> l.onNaviRouteNotify(out));
    }

    /** Paths handed in by the app (startNaviWithPath) become the session's paths. */
    public void setPathGroup(AMapNaviPathGroup group) {
        // Existing paths are kept and same ids are replaced; the first given path becomes current
        // only when the group has any.
        if (group == null || group.getPaths() == null) {
            return;
        }
        for (NaviPath p : group.getPaths()) {
            pathMap.put((int) p.getPathId(), p);
        }
        if (group.getPathCount() > 0) {
            currentPath = group.getPaths()[0];
        }
    }

    public void startNavi() {
        navigating = true;
    }

    public void stopNavi() {
        navigating = false;
    }

    public void releaseRoute() {
        navigating = false;
        pathMap.clear();
        currentPath = null;
    }

    public void destroy() {
        // After this the engine is gone, so later lookups return nothing and dispatch drops every
        // call.
        releaseRoute();
        engine = null;
    }

    private void dispatch(ListenerCall call) {
        // Read once; the posted task keeps this engine even if destroy clears the field before it
        // runs, and reads its listeners only when it runs on the main thread.
        final NaviEngine e = engine;
        if (e == null) {
            return;
        }
        NaviEventHandler.getInstance().post(() -> {
            for (AMapNaviListener l : e.getNaviListeners()) {
                call.apply(l);
            }
        });
    }

    interface ListenerCall {
        void apply(AMapNaviListener listener);
    }
}
