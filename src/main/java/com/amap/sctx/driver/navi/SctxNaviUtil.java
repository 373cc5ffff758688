/*
 * Turns AMap navigation route results into this SDK's route, traffic, link-id and way-point
 * records, and drives the AMap navigator: it starts route calculations, selects routes and opens
 * the navigation page. collectPathGeometry is the core walker. It flattens every step and link of
 * a path into one point list with offsets, and both buildRouteInfos and fillRouteRecord build on
 * it. The calculation and launch methods read order fields from a shared DriverParams object to
 * choose the destination, the way points and the strategy. They also write its enabled, finished
 * and cancelled flags back. After a successful calculation, applyWayPointsToRoute binds way points
 * to the new path and then calls refreshWayPoints, which keeps way points marked same-as-end in
 * step with the end point. Every method is static, and only setOnlineCarHailingType is
 * synchronized.
 */
package com.amap.sctx.driver.navi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.core.AMapNaviSupport;
import com.amap.api.navi.core.inner.AMapNaviSupportLink;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.api.navi.model.NaviPoi;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.UserInfo;
import com.amap.sctx.alclog.SLogCore;
import com.amap.sctx.alclog.SWayPointsLog;
import com.amap.sctx.core.routeinfo.CongestionSegment;
import com.amap.sctx.core.routeinfo.RouteLink;
import com.amap.sctx.core.routeinfo.RouteState;
import com.amap.sctx.core.routeinfo.RouteTrafficInfo;
import com.amap.sctx.core.statistic.StatisticReporter;
import com.amap.sctx.core.waypoint.PassengerWayPoint;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.waypoint.WayPointManager;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.OrderLogInfo;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorReporter;

/**
 * 导航工具类
 *
 */
public class SctxNaviUtil {

    /**
     * 根据高德算路结果生成轨迹信息，包括路线和路况
     */
    public static List<RouteTrafficInfo> buildRouteInfos(AMapNaviPath naviPath, NaviPath[] naviPaths) {
        RouteTrafficInfo trafficInfo = null;
        List<RouteTrafficInfo> infos = null;
        // Returns null when naviPath is null. Otherwise the list holds the active route at index 0
        // with available set to true, followed by each non-null alternative in array order with
        // available set to false.
        if (naviPath != null) {
            infos = new ArrayList<>();
            trafficInfo = new RouteTrafficInfo();
            fillPathInfo(trafficInfo, String.valueOf(naviPath.getPathid()), naviPath);

            List<LatLng> geom = new ArrayList<LatLng>();
            List<CongestionSegment> congestionSegments = new ArrayList<CongestionSegment>();
            // A null linkRoute skips RouteLink collection, so only the point list and the traffic
            // segments are filled for display records.
            collectPathGeometry(naviPath, geom, congestionSegments, null);
            trafficInfo.setPoints(geom);
            trafficInfo.setAvailable(true);
            trafficInfo.setSegments(congestionSegments);
            infos.add(0, trafficInfo);

            //解析备选路径
            if (naviPaths != null) {
                for (NaviPath path : naviPaths) {
                    if (path != null) {
                        trafficInfo = new RouteTrafficInfo();
                        // For alternatives, the route id comes from NaviPath.getPathId, while the
                        // distance, time, geometry and traffic data are read from the wrapped
                        // amapNaviPath.
                        fillPathInfo(trafficInfo, String.valueOf(path.getPathId()), path.amapNaviPath);

                        List<LatLng> shadowGeom = new ArrayList<LatLng>();
                        List<CongestionSegment> shadowCongestionSegs = new ArrayList<CongestionSegment>();
                        collectPathGeometry(path.amapNaviPath, shadowGeom, shadowCongestionSegs, null);
                        trafficInfo.setPoints(shadowGeom);
                        trafficInfo.setAvailable(false);
                        trafficInfo.setSegments(shadowCongestionSegs);
                        infos.add(trafficInfo);
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Returns false without touching the navigator in three cases: the requested id is already the
     * current path, no route matches, or the lookup or selection throws. Ids are compared as
     * decimal strings built with String.valueOf, so routeId must use that form.
     */
    public static boolean selectRouteById(AMapNavi naviInstance, String routeId) {
        if (naviInstance != null) {
            AMapNaviPath currentSelectedPath = naviInstance.getNaviPath();
            if (currentSelectedPath != null && TextUtils.equals(String.valueOf(currentSelectedPath.getPathid()), routeId)) {
                return false;
            }
            try {
                int routeIdx = findRouteIndexById(naviInstance, routeId);
                if (routeIdx >= 0) {
                    // stopNavi runs before the switch, so a successful selection always leaves
                    // navigation stopped, and the caller must start it again.
                    naviInstance.stopNavi();
                    naviInstance.selectRouteId(routeIdx);
                    return true;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                ErrorReporter.report(t, "SCTXNaviUtil", "selectRoute");
            }
        }
        return false;
    }

    /**
     * 从乘客所在step开始，获取直到到达途经点为止的linkId列表
     *
     * @param limit    最大返回数量，-1则全部返回
     */
    public static String buildLinkIdsFromWayPoint(AMapNaviPath naviPath, int passengerStepIndex, int limit, boolean shortPostfix) {
        // Returns null in four cases: the path is null, it has no way points, no link is an
        // AMapNaviSupportLink, or the list is empty. passengerStepIndex is not range-checked, so
        // an index outside the step list throws.
        if (naviPath == null) {
            return null;
        }
        String linkIds = null;
        List<NaviLatLng> passengerWayPoints = naviPath.getWayPoint();
        if (passengerWayPoints != null && passengerWayPoints.size() > 0) {
            List<AMapNaviStep> naviSteps = naviPath.getSteps();
            List<AMapNaviLink> passengerNaviLinks = new ArrayList<>();
            AMapNaviStep passengerStep = naviSteps.get(passengerStepIndex);
            // If the passenger's step is not itself a way-point arrival step, links are gathered
            // from that step through the first later step that arrives at a way point, inclusive.
            // If no such step exists, they are gathered to the end of the route.
            if (!passengerStep.isArriveWayPoint()) {
                passengerNaviLinks.addAll(passengerStep.getLinks());
                for (int i = passengerStepIndex + 1; i < naviSteps.size(); i++) {
                    AMapNaviStep naviStep = naviSteps.get(i);
                    passengerNaviLinks.addAll(naviStep.getLinks());
                    if (naviStep.isArriveWayPoint()) {
                        break;
                    }
                }
            } else {
                // This branch reuses the step's own link list. The subList below only takes a view
                // of it and never modifies it.
                passengerNaviLinks = passengerStep.getLinks();
            }
            // The limit keeps the last links, those nearest the way point. For example, 10 links
            // with limit 3 keep indices 7 to 9. A limit of 0 or -1 keeps every link.
            if (limit > 0 && passengerNaviLinks.size() > limit) {
                passengerNaviLinks = passengerNaviLinks.subList(passengerNaviLinks.size() - limit, passengerNaviLinks.size());
            }
            JSONArray linkIdJsonArray = new JSONArray();
            long preLinkId = 0;
            if (passengerNaviLinks != null && passengerNaviLinks.size() > 0) {
                for (int i = 0; i < passengerNaviLinks.size(); i++) {
                    AMapNaviLink naviLink = passengerNaviLinks.get(i);
                    if (naviLink instanceof AMapNaviSupportLink) {
                        long currentLinkId = ((AMapNaviSupportLink) naviLink).getLinkId();
                        // In short-postfix mode, each entry is the difference from the previous
                        // support link's id, and the first one is taken against 0. For example,
                        // ids 1000, 1003 and 998 become "1000", "3" and "-5". Every entry is
                        // stored as a string.
                        if (shortPostfix) {
                            linkIdJsonArray.put(String.valueOf(currentLinkId - preLinkId));
                            preLinkId = currentLinkId;
                        } else {
                            linkIdJsonArray.put(String.valueOf(currentLinkId));
                        }
                    }
                }
                if (linkIdJsonArray.length() > 0) {
                    linkIds = linkIdJsonArray.toString();
                }
            }
        }
        return linkIds;
    }

    /**
     * 获取当前算路结果完整路线列表
     */
    public static List<NaviPathInfo> getNaviPathInfos(AMapNavi naviInstance) {
        // naviInstance is dereferenced without a check. The method returns null when no paths
        // exist, otherwise one NaviPathInfo per map entry, in HashMap iteration order rather than
        // by key.
        List<NaviPathInfo> pathInfos = null;
        HashMap<Integer, AMapNaviPath> allNaviPaths = naviInstance.getNaviPaths();
        if (allNaviPaths != null && allNaviPaths.size() > 0) {
            pathInfos = new ArrayList<>();
            Iterator<Entry<Integer, AMapNaviPath>> iterator = allNaviPaths.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<Integer, AMapNaviPath> next = iterator.next();
                AMapNaviPath naviPath = next.getValue();
                int pathId = naviPath.getPathid();
                NaviPathInfo pathInfo = new NaviPathInfo();
                fillPathInfo(pathInfo, String.valueOf(pathId), naviPath);
                pathInfos.add(pathInfo);
            }
        }
        return pathInfos;
    }

    /**
     * Also receives RouteTrafficInfo objects. The traffic-light count is set only when the light
     * list is non-null; otherwise the object keeps whatever value it already had.
     */
    private static void fillPathInfo(NaviPathInfo pathInfo, String routeId, AMapNaviPath naviPath) {
        pathInfo.setDistance(naviPath.getAllLength());
        pathInfo.setEstimatedTime(naviPath.getAllTime());
        pathInfo.setRouteId(routeId);
        pathInfo.setLabel(naviPath.getLabels());
        pathInfo.setTollCost(naviPath.getTollCost());
        List<NaviLatLng> lightList = naviPath.getLightList();
        if (lightList != null) {
            pathInfo.setTrafficLightCount(lightList.size());
        }
    }

    /**
     * 根据AMapNaviPath生成所需的轨迹和路况对象，
     * 本方法对AMapNaviPath进行解析并放入到geoms和congestionSegments中，当linkRoute!=null时，收集每段道路信息
     *
     * @param linkRoute          道路信息，可为null
     */
    public static void collectPathGeometry(AMapNaviPath naviPath, List<LatLng> geoms, List<CongestionSegment> congestionSegments, List<RouteLink> linkRoute) {
        // The first link contributes all its points. Each later link skips its first point because
        // it repeats the previous link's last point. As a result, every RouteLink spans
        // [startOffset, endOffset] over the shared point list, and adjacent links share one index.
        // For example, link A with 3 points covers 0 to 2, and link B with 4 points adds 3 more,
        // covering 2 to 5.
        if (naviPath == null) {
            return;
        }
        try {
            int stepsCount = naviPath.getStepsCount();
            // The value -1 means no link has been processed yet. The first link sets the running
            // traffic state and contributes its head point.
            int currentTrafficState = -1;
            int congestionStart = 0;

            int startOffset = 0;
            int endOffset = 0;

            for (int stepIdx = 0; stepIdx < stepsCount; stepIdx++) {
                AMapNaviStep naviStep = naviPath.getSteps().get(stepIdx);
                for (int linkIdx = 0; linkIdx < naviStep.getLinks().size(); linkIdx++) {
                    AMapNaviLink naviLink = naviStep.getLinks().get(linkIdx);
                    int trafficState = naviLink.getTrafficStatus();
                    List<NaviLatLng> linkCoord = naviLink.getCoords();

                    if (currentTrafficState < 0) {//头点
                        for (int ptIdx = 0; ptIdx < linkCoord.size(); ptIdx++) {
                            geoms.add(new LatLng(linkCoord.get(ptIdx).getLatitude(), linkCoord.get(ptIdx).getLongitude()));
                        }
                        currentTrafficState = trafficState;
                    } else {//非头点
                        for (int ptIdx = 1; ptIdx < linkCoord.size(); ptIdx++) {
                            geoms.add(new LatLng(linkCoord.get(ptIdx).getLatitude(), linkCoord.get(ptIdx).getLongitude()));
                        }
                    }

                    // endOffset is the index of the last point added so far. It becomes both this
                    // link's end and the next link's start.
                    endOffset = geoms.size() - 1;

                    //收集道路
                    RouteLink link = new RouteLink(0, startOffset, endOffset, naviLink.getRoadType(), naviLink.getLength());
                    if (linkRoute != null) {
                        linkRoute.add(link);
                    }
                    startOffset = endOffset;

                    //收集路况
                    if (currentTrafficState != trafficState) {
                        congestionSegments.add(new CongestionSegment(congestionStart, link.getStartOffset(), currentTrafficState));
                        congestionStart = link.getStartOffset();
                        currentTrafficState = trafficState;
                    }
                }
            }
            // Closes the last open segment at the final endOffset. A path with no links still
            // yields one segment, (0,0,-1).
            congestionSegments.add(new CongestionSegment(congestionStart, endOffset, currentTrafficState));
        } catch (Throwable e) {
            // Exceptions are printed and swallowed, so the caller's lists may be left partly
            // filled, for example with points added but the closing segment missing.
            e.printStackTrace();
        }
    }

    /**
     * 根据routeId在naviInstance查询索引index
     */
    public static int findRouteIndexById(AMapNavi naviInstance, String routeId) {
        // The value returned is the map key of the first matching entry, not its position in
        // iteration order. It is -1 when nothing matches. A null naviInstance throws.
        int retIndex = -1;
        HashMap<Integer, AMapNaviPath> allNaviPaths = naviInstance.getNaviPaths();
        if (allNaviPaths != null && allNaviPaths.size() > 0) {
            Iterator<Entry<Integer, AMapNaviPath>> iterator = allNaviPaths.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<Integer, AMapNaviPath> next = iterator.next();
                if (TextUtils.equals(routeId, String.valueOf(next.getValue().getPathid()))) {
                    retIndex = next.getKey();
                    break;
                }
            }
        }
        return retIndex;
    }

    /**
     * 根据路况情况判断司机当前是否偏航
     *
     * @param driverLatLng 司机当前经纬度
     * @param trafficState 司机当前路况
     * @param routeHead    偏航点
     * @param radius       偏航距离阈值
     */
    public static boolean isOffRoute(LatLng driverLatLng, int trafficState, LatLng routeHead, int radius) {
        boolean isOffRoute = false;
        // Off-route only when three things hold: the traffic state equals 1, routeHead is
        // non-null, and the straight-line distance in meters exceeds radius. For example, with
        // radius 50, a distance of 60 gives true, while a state of 2 gives false at any distance.
        if (trafficState == 1
                && routeHead != null && AMapUtils.calculateLineDistance(routeHead, driverLatLng) > radius) {
            isOffRoute = true;
        }
        return isOffRoute;
    }

    /**
     * 获取link全局索引
     *
     * @return linkIndex
     */
    public static int getCurrentLinkGlobalIndex(AMapNaviLocation naviLocation, AMapNaviPath naviPath) {
        // Sums the link counts of every step before the current one, then adds the current link
        // index. For example, steps with 3 and 4 links, at step 2 and link 1, give 3+4+1=8. This
        // matches positions in getAllLinks. It returns -1 if either argument is null.
        int locationGlobalIndex = -1;
        if (naviPath != null && naviLocation != null) {
            int curStepIndex = naviLocation.getCurStepIndex();
            int index = 0;
            for (int i = 0; i < curStepIndex; i++) {
                index = index + naviPath.getSteps().get(i).getLinks().size();
            }
            index += naviLocation.getCurLinkIndex();
            locationGlobalIndex = index;
        }
        return locationGlobalIndex;
    }

    /**
     * 算路成功后绑定乘客起终点途经点信息
     */
    public static void applyWayPointsToRoute(AMapNavi naviInstance, AMapNaviPath naviPath, List<LatLng> driverCalculationPoints,
                                             DriverParams omegaParams, WayPointManager wayPointManager, RouteState routeState) {
        try {
            //初始化司机第一段途经点信息并绑定
            LatLng navigationStartPoint = driverCalculationPoints.get(0);
            int navigationEndPointIndex = driverCalculationPoints.size() - 1;
            int[] wayPointLinkIndex = naviPath.getWayPointIndex();//当前导航路线乘客起终点途径点Link开始索引,
            // When the path carries no way-point indices, they are derived from routeState's track
            // points. Those points should already come from this path, as fillRouteRecord sets
            // them. The result may still be null if there are no way points.
            if (wayPointLinkIndex == null) {
                wayPointLinkIndex = calcWayPointIndexes(wayPointManager, omegaParams.passengerWayPoints, routeState);
            }

            //更新omegaParam中end的索引、剩余路程、剩余时间
            if (omegaParams.endWayPoint != null) {
                omegaParams.endWayPoint.setPointIndex(navigationEndPointIndex);
                omegaParams.endWayPoint.setRemainingDistance(naviPath.getAllLength());
                omegaParams.endWayPoint.setRemainingTime(naviPath.getAllTime());
            }

            //绑定当前路线及途经点索引
            if (wayPointManager != null) {
                wayPointManager.updateWayPointTimes(naviPath, wayPointLinkIndex);
            }

            //刷新司机和用户之间的相对信息
            AMapNaviStep currentStep = naviPath.getSteps().get(0);
            // Seeds the way points as if the driver were at step 0, using the first step's time
            // and length.
            SctxNaviUtil.refreshWayPoints(naviInstance, 0, currentStep.getTime(), currentStep.getLength(), wayPointManager, omegaParams, routeState);

            //获取途经点
            List<WayPoint> wayPoints = wayPointManager.getAllWayPoints();
            if (wayPoints == null || wayPoints.size() <= 0) {
                return;
            }

            //判断是否需要更新终点状态
            for (WayPoint wayPoint : wayPoints) {
                // Only way points whose index is still 0 after the refresh are examined. The
                // following checks skip a point equal to or within 50 m of the start, and skip
                // every point when there is no end way point.
                if (wayPoint.getPointIndex() != 0) {
                    continue;
                }

                if (navigationStartPoint != null
                        && (wayPoint.equals(navigationStartPoint)
                        || (AMapUtils.calculateLineDistance(navigationStartPoint, wayPoint.getPosition()) <= 50F))) {
                    continue;
                }

                if (omegaParams.endWayPoint == null) {
                    continue;
                }

                // A remaining point equal to the end or within 200 m of it is marked same-as-end
                // and copies the end's index, remaining distance and time. For example, a point
                // 120 m from the end and 3 km from the start is marked.
                if (wayPoint.equals(omegaParams.endWayPoint.getPosition())
                        || (AMapUtils.calculateLineDistance(omegaParams.endWayPoint.getPosition(), wayPoint.getPosition()) <= 200F)) {
                    wayPoint.setSameAsEnd(true);
                    wayPoint.setPointIndex(omegaParams.endWayPoint.getPointIndex());
                    wayPoint.setRemainingDistance(omegaParams.endWayPoint.getRemainingDistance());
                    wayPoint.setRemainingTime(omegaParams.endWayPoint.getRemainingTime());
                }
            }
        } catch (Throwable e) {
            // Any failure during binding is logged with the order id and pendingCount instead of
            // being thrown.
            SdkLogger.logError(true, "generateUserInfoCorrelationWithRoute 异常！",
                    LogRecord.create(new OrderLogInfo(omegaParams.orderId, omegaParams.pendingCount), new CallLog(false, "SCTXNaviUitl", "generateUserInfoCorrelationWithRoute")), e);
        }
    }

    /**
     * 计算乘客起终点索引
     */
    private static int[] calcWayPointIndexes(WayPointManager wayPointManager, List<PassengerWayPoint> passengerPoints, RouteState routeState) {
        // Returns null when there is no manager or it reports zero way points. Otherwise the array
        // length equals the manager's count.
        int wayPointCount = wayPointManager != null ? wayPointManager.getWayPointCount() : 0;
        if (wayPointCount == 0) {
            return null;
        }
        int[] wayPointLinkIndex = new int[wayPointCount];
        for (UserInfo userInfo : passengerPoints) {
            // Each passenger's start and end are matched to the nearest track point. The pair's
            // first element fills the slots at the passenger's start and end way-point indices,
            // which must lie inside the array or it throws.
            Pair startPoint = SpatialRelationUtil.calShortestDistancePoint(routeState.getTrackPoints(), userInfo.getStartPoint());
            Pair endPoint = SpatialRelationUtil.calShortestDistancePoint(routeState.getTrackPoints(), userInfo.getEndPoint());
            // A passenger whose start or end cannot be matched is skipped, so its slots stay 0.
            if (startPoint == null || endPoint == null) {
                continue;
            }
            wayPointLinkIndex[userInfo.getStartWayPointIndex()] = (Integer) startPoint.first;
            wayPointLinkIndex[userInfo.getEndWayPointIndex()] = (Integer) endPoint.first;
        }
        return wayPointLinkIndex;
    }

    /**
     * 修正司机和各用户之间的导航状态
     */
    public static void refreshWayPoints(AMapNavi naviInstance, int currentStepIndex, int currentWaypointTotalTime,
                                        int currentWaypointTotalDistance, WayPointManager wayPointManager, DriverParams omegaParams, RouteState routeState) {
        if (wayPointManager == null) {
            return;
        }

        //刷新途经点状态
        wayPointManager.updateWayPointsFromNavi(naviInstance, currentStepIndex, currentWaypointTotalTime, currentWaypointTotalDistance);
        List<WayPoint> wayPoints = wayPointManager.getAllWayPoints();
        if (wayPoints != null && wayPoints.size() > 0) {
            for (WayPoint wayPoint : wayPoints) {
                if (wayPoint.isSameAsEnd()) {
                    // endWayPoint must be non-null whenever any way point is marked same-as-end,
                    // since its values are read here on every refresh.
                    wayPoint.setPointIndex(omegaParams.endWayPoint.getPointIndex());
                    wayPoint.setRemainingDistance(omegaParams.endWayPoint.getRemainingDistance());
                    wayPoint.setRemainingTime(omegaParams.endWayPoint.getRemainingTime());
                }
            }
        }

        //拼车订单，使用第一个途经点的剩余路程和剩余时间
        if (wayPoints != null && wayPoints.size() > 0 && omegaParams.lastIndex == 1) {
            WayPoint wayPoint = wayPoints.get(0);
            routeState.setRemainingDistance(wayPoint.getRemainingDistance());
            routeState.setRemainingTime(wayPoint.getRemainingTime());
        }
    }

    /**
     * 重置导航组件中司机设置的算路策略
     */
    @SuppressLint("NewApi")
    public static void resetNaviStrategy(Context context, String orderId, int orderClass) {

        // Sets four flags in the private preferences file to false. apply writes asynchronously,
        // and any failure is only logged.
        LogRecord logContext = LogRecord.create(new OrderLogInfo(orderId, orderClass), new CallLog(false, "SCTXNaviUitl", "resetStrategy"));

        try {
            SdkLogger.logInfo(true, "resetStrategy 恢复司机设置的算路策略", logContext);
            SharedPreferences.Editor editor = context.getSharedPreferences("NAVI_STRATEGY", Context.MODE_PRIVATE).edit();
            editor.putBoolean("NAVI_STRATEGY_TAB1", false);
            editor.putBoolean("NAVI_STRATEGY_TAB2", false);
            editor.putBoolean("NAVI_STRATEGY_TAB3", false);
            editor.putBoolean("NAVI_STRATEGY_TAB4", false);
            editor.apply();
        } catch (Throwable t) {
            SdkLogger.logError(true, "恢复司机设置的算路策略出错！", logContext, t);
        }
    }

    /**
     * 调起导航组件
     *
     * @param currentOmegaParams 用于判断订单类型和订单状态
     */
    public static void startNavi(Context context, INaviInfoCallback naviInfoCallback, DriverRouteManager.NaviParams naviParams,
                                 AMapNavi naviInstance, DriverParams currentOmegaParams, WayPointManager wayPointManager, boolean setStrategyFlag, AMapCarInfo aMapCarInfo, boolean isCurrentRoute, String labelId) {

        // currentOmegaParams is dereferenced without a null check below. The page opens only when
        // a destination is found.
        LogRecord logContext = buildLogContext(currentOmegaParams, "startNavi", "");

        SdkLogger.logInfo(true, "调起导航组件", logContext);

        List<WayPoint> allWayPoints = null;
        if (wayPointManager != null) {
            allWayPoints = wayPointManager.getActiveWayPoints();
        }

        boolean coldFill = false;
        Poi poi = null;
        // Picks the destination. When lastIndex is 0, it is startPoi if pendingCount is at most 1,
        // otherwise endPoi, with way points added only when pendingCount is 3. Any other lastIndex
        // uses endWayPoint and always adds way points. For example, lastIndex 0 with pendingCount
        // 2 gives endPoi and no way points.
        if (currentOmegaParams.lastIndex == 0) {
            if (currentOmegaParams.pendingCount <= 1) {
                poi = currentOmegaParams.startPoi;
            } else {
                poi = currentOmegaParams.endPoi;
                if (currentOmegaParams.pendingCount == 3 && allWayPoints != null && allWayPoints.size() > 0) {
                    coldFill = true;
                }
            }
        } else {
            if (currentOmegaParams.endWayPoint != null) {
                poi = new Poi(null, currentOmegaParams.endWayPoint.getPosition(), currentOmegaParams.endWayPoint.getPoiId());
            }
            coldFill = true;
        }

        List<Poi> poiList = null;
        // Only way points not yet passed become Pois, with an empty name and id. poiList stays
        // null when none qualify.
        if (coldFill && allWayPoints != null && allWayPoints.size() > 0) {
            poiList = new ArrayList<>();
            for (WayPoint wp : allWayPoints) {
                if (wp != null && !wp.isPassed()) {
                    poiList.add(new Poi("", wp.getPosition(), ""));
                }
            }
        }

        // Aborts with a short toast when the destination has neither a coordinate nor a POI id.
        if (poi == null || (poi.getCoordinate() == null && poi.getPoiId() == null)) {
            SdkLogger.logWarn(true, "终点为空，无法调起导航组件!", logContext);
            Toast.makeText(context, "终点为空，无法调起导航！", Toast.LENGTH_SHORT).show();
            return;
        }
        AmapNaviParams params = new AmapNaviParams(null, poiList, poi, AmapNaviType.DRIVER, AmapPageType.NAVI);
        if (aMapCarInfo != null) {
            params.setCarInfo(aMapCarInfo);
        }
        // The strategy preference view shows only when setStrategyFlag is false. If naviParams
        // reports that this state was changed, its own choice overrides that.
        params.setShowRouteStrategyPreferenceView(!setStrategyFlag);

        if (naviParams != null) {
            params.setNeedCalculateRouteWhenPresent(naviParams.isNeedCalculateRoute());
            params.setTrafficEnabled(naviParams.isTrafficEnable());
            params.setUseInnerVoice(naviParams.isUseInnerVoice());

            if (naviParams.isChangedShowRouteStrategyPreferenceViewStatus()) {//如果是改变了策略窗口状态
                params.setShowRouteStrategyPreferenceView(naviParams.isShowRouteStrategyPreferenceView());
            }

            //退出导航弹框配置
            params.setShowExitNaviDialog(naviParams.isShowExitNaviDialog());
            params.setDrawBackUpOverlay(naviParams.isDrawBackUpOverlay());
        } else {
            //默认需要重新算路
            params.setNeedCalculateRouteWhenPresent(true);
        }
        if (aMapCarInfo != null) {
            params.setCarInfo(aMapCarInfo);
        }
        // When the navigator has no path or this is not the current route, the labelId is handed
        // to the navigator. A mismatch with the existing path only logs a warning and does not
        // stop the launch.
        if (naviInstance != null && (naviInstance.getNaviPath() == null
                || !isCurrentRoute)) {
            SdkLogger.logWarn(true, "调起导航组件时，返回naviPath无效，需要进行重新算路！", logContext);
            naviInstance.setLabelId(labelId);
            if(!isLabelIdMatch(naviInstance.getNaviPath(), labelId)){
                SdkLogger.logWarn(true, "启动导航组件时labelId不匹配！", logContext);
            }
        }
        // For lastIndex 0, recalculation on open is forced off unless pendingCount is 1 or 3,
        // overriding naviParams. For example, pendingCount 2 with a recalculation request ends up
        // false.
        if (currentOmegaParams.lastIndex == 0 && params.isNeedCalculateRouteWhenPresent() && !(currentOmegaParams.pendingCount == 1 || currentOmegaParams.pendingCount == 3)) {
            SdkLogger.logWarn(true, "调起导航组件时，非接驾和等驾阶段，不允许进行重新算路！", logContext);
            params.setNeedCalculateRouteWhenPresent(false);
        }
        params.setMultipleRouteNaviMode(currentOmegaParams.visible);

        // 保证务必导航停止后不销毁。
        params.setNeedDestroyDriveManagerInstanceWhenNaviExit(false);

        // The strategy is applied only while enabled is true. It starts from maxRetries, and
        // setStrategyFlag replaces it with 17 for pendingCount 1 or 10 otherwise. A result of 0 or
        // below leaves the page's own strategy.
        if (currentOmegaParams.enabled) {
            int nStrategy = currentOmegaParams.maxRetries;
            if (setStrategyFlag) {
                if (currentOmegaParams.pendingCount == 1) {
                    nStrategy = 17;
                } else {
                    nStrategy = 10;
                }
            }
            if (nStrategy > 0) {
                params.setRouteStrategy(nStrategy);
            }
        }
        SdkLogger.logInfo(true, "调起导航组件, 是否需要进行算路：" + params.isNeedCalculateRouteWhenPresent(), logContext);
        if (naviParams != null) {
            AMapNaviSupport.getInstance(context).setShowCameraDistance(naviParams.isShowCameraDistance());
        }
        AmapNaviPage.getInstance().showRouteActivity(context, params, naviInfoCallback);
        StatisticReporter.reportNeedCalculate(context, currentOmegaParams.orderId, currentOmegaParams.pendingCount, currentOmegaParams.currentLocation, params.isNeedCalculateRouteWhenPresent());
        // Clearing enabled means a later launch without a new calculation does not reapply a
        // strategy. Both route-calculation methods set it back to true.
        currentOmegaParams.enabled = false;
    }

    /**
     * 根据算路结果补充routeState的必要信息
     */
    public static void fillRouteRecord(AMapNaviPath naviPath, RouteState routeState) {
        // naviPath must be non-null, since its id is read after the walk. The track points,
        // traffic segments and link items are all replaced, and the segment index is reset to -1.
        List<CongestionSegment> congestionSegments = new ArrayList<>();
        List<LatLng> geoms = new ArrayList<>();
        List<RouteLink> linkRoute = new ArrayList<>();
        SctxNaviUtil.collectPathGeometry(naviPath, geoms, congestionSegments, linkRoute);
        routeState.setTrackPoints(geoms);
        routeState.setPathId(naviPath.getPathid());
        routeState.setTrafficSegments(congestionSegments);
        routeState.setPathItems(linkRoute);
        routeState.setSegmentIndex(-1);
        routeState.setTollCost(naviPath.getTollCost());
        routeState.setTrafficLightCount(naviPath.getLightList() == null ? 0 : naviPath.getLightList().size());
        // The start point and bearing are set only once, while still unset. They need at least two
        // points, and the bearing runs from point 0 to point 1.
        if (routeState.getStartPoint() == null && geoms.size() > 1) {
            routeState.setStartPoint(geoms.get(0));
            routeState.setStartBearing(SCTXUtil.calculateBearing(geoms.get(0), geoms.get(1)));
        }
    }

    /**
     * 设置高德标志位，给高德SDK算路使用
     */
    public static synchronized void setOnlineCarHailingType(AMapNavi instance, DriverParams currentOmegaParams, boolean onlineCarHailiing) {
        // Resulting type: NONE when the switch is off. When lastIndex is not 0, the type is
        // PICKUP. When lastIndex is 0, pendingCount 1 gives PICKUP, pendingCount 2 gives TRANSPORT
        // if paused and PICKUP otherwise, pendingCount 3 gives TRANSPORT, and any other value
        // gives PICKUP. A null instance or null params only logs. Every exception is swallowed.
        try {
            // Built before the null checks; buildLogContext accepts null params.
            LogRecord logContext = buildLogContext(currentOmegaParams, "setAMapNaviOnlineCarHailingType", null);
            StringBuffer buffer = new StringBuffer();
            buffer.append("设置网约车算路类型");
            if (instance == null) {
                SdkLogger.logWarn(true, buffer.append(", 导航为空，不进行操作！！").toString(), logContext);
                return;
            }
            if (currentOmegaParams == null) {
                SdkLogger.logWarn(true, buffer.append(", 管理参数为空，不进行操作！！").toString(), logContext);
                return;
            }
            AMapNaviOnlineCarHailingType phoneCarHailingType = AMapNaviOnlineCarHailingType.PICKUP;
            if (!onlineCarHailiing) {//当司机端没有开启开关，则直接设置为None，不需要后续考虑
                instance.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.NONE);
                SdkLogger.logInfo(true, buffer.append(", 网约车模式关闭，关闭网约车算路模式！！").toString(), logContext);
                return;
            }
            if (currentOmegaParams.lastIndex == 0) {
                switch (currentOmegaParams.pendingCount) {
                    case 1:
                        buffer.append(", 订单状态为接驾，设置为接驾状态。");
                        phoneCarHailingType = AMapNaviOnlineCarHailingType.PICKUP;
                        break;
                    case 2:
                        if (currentOmegaParams.paused) {
                            buffer.append(", 订单状态为等驾且显示送驾路线，设置为送驾类型。");
                            phoneCarHailingType = AMapNaviOnlineCarHailingType.TRANSPORT;
                        } else {
                            buffer.append(", 订单状态为等驾，设置为接驾类型。");
                            phoneCarHailingType = AMapNaviOnlineCarHailingType.PICKUP;
                        }
                        break;
                    case 3:
                        buffer.append(", 订单状态为送驾，设置为送驾类型。");
                        phoneCarHailingType = AMapNaviOnlineCarHailingType.TRANSPORT;
                        break;
                    default:
                        buffer.append(", 订单状态为:" + currentOmegaParams.pendingCount + "，设置为默认的类型（送驾）");
                        phoneCarHailingType = AMapNaviOnlineCarHailingType.PICKUP;
                        break;
                }
            } else {
                buffer.append(", 订单类为：" + currentOmegaParams.lastIndex + "，设置为接驾类型。");
                phoneCarHailingType = AMapNaviOnlineCarHailingType.PICKUP;
            }
            instance.setAMapNaviOnlineCarHailingType(phoneCarHailingType);
            SdkLogger.logInfo(true, buffer.toString(), logContext);
        } catch (Throwable t) {
            //非核心流程
        }
    }

    /**
     * 为代驾单算接驾路线
     */
    public static void calculatePickupRouteForDesignatedDriver(AMapNavi instance, DriverParams currentOmegaParams, DriverRouteController routeController, boolean useCurrentLocation) {
        try {
            LogRecord logContext = buildLogContext(currentOmegaParams, "calculateRouteForDesignatedDriving", null);
            // Runs only for pendingCount 1. Otherwise nothing changes, not even the enabled flag.
            if (currentOmegaParams.pendingCount != 1) {
                SdkLogger.logWarn(true, "当前为代驾模式，但是订单状态不是接驾状态，不处理！", logContext);
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("代驾模式发起接驾算路");
            Poi startLatlngPoi = currentOmegaParams.startPoi;
            // enabled is set before the start-POI check, so it stays true even when the method
            // returns for lack of a pickup point.
            currentOmegaParams.enabled = true;
            if (startLatlngPoi == null) {
                SdkLogger.logWarn(true, sb.append(", 无法进行算路，上车点为空！").toString(), logContext);
                return;
            }
            Poi currentLocatedPoi = null;
            if (useCurrentLocation) {
                LatLng latLng = currentOmegaParams.currentLocation;
                // Both coordinates must be strictly positive. A location at 0,0, or with a
                // negative latitude or longitude, is treated as absent, and a null start is passed
                // on.
                if (latLng != null && latLng.latitude > 0 && latLng.longitude > 0) {
                    currentLocatedPoi = new Poi(null, currentOmegaParams.currentLocation, null);
                }
                if (currentLocatedPoi == null) {
                    currentLocatedPoi = null;
                }
            }
            NaviPoi startNaviPoi = null;
            if (currentLocatedPoi != null) {
                startNaviPoi = new NaviPoi(currentLocatedPoi.getName(), currentLocatedPoi.getCoordinate(), currentLocatedPoi.getPoiId());
            }
            NaviPoi endNaviPoi = new NaviPoi(startLatlngPoi.getName(), startLatlngPoi.getCoordinate(), startLatlngPoi.getPoiId());
            sb.append(", 先停止导航");
            instance.stopNavi();
            // Passing false sets the navigator's car-hailing type to NONE before the bike-route
            // request.
            setOnlineCarHailingType(instance, currentOmegaParams, false);
            sb.append(", 调用电动车算路接口");
            // On failure, the controller, if present, receives error 1001 and a
            // calculation-failure notice. Nothing is retried.
            if (!instance.calculateEleBikeRoute(startNaviPoi, endNaviPoi, TravelStrategy.SINGLE)) {
                SdkLogger.logWarn(true, sb.append("， 失败！！").toString(), logContext);
                if (routeController != null) {
                    routeController.onError(1001, SCTXConfig.getErrorDetail(1001) + " -1]");
                    routeController.notifyCalculateRouteFailure();
                }
                return;
            } else {
                SdkLogger.logInfo(true, sb.append("， 成功！！").toString(), logContext);
                // On a successful request, a set cancelled flag is turned into finished and
                // cleared.
                if (currentOmegaParams.cancelled) {
                    currentOmegaParams.finished = true;
                    currentOmegaParams.cancelled = false;
                }
            }
        } catch (Throwable t) {
            SdkLogger.logError(true, "calculatePickupRouteForDesignatedDriving 异常！",
                    LogRecord.create(new OrderLogInfo(currentOmegaParams.orderId, currentOmegaParams.pendingCount), new CallLog(false, "SCTXNaviUitl", "calculatePickupRouteForDesignatedDriving")), t);
        }
    }

    /**
     * 司机发起算路请求，根据订单类型和订单状态确定终点、途经点和策略等参数
     */
    public static void calculateDriveRoute(AMapNavi instance, DriverParams currentOmegaParams,
                                           WayPointManager wayPointManager, DriverRouteController routeController, boolean useCurrentLocation, boolean smartRttParam, String shortId) {
        try {
            LogRecord logContext = buildLogContext(currentOmegaParams, "calculateRoute", null);

            StringBuilder sb = new StringBuilder();
            sb.append("发起算路");

            sb.append(", 先停止导航");
            // Navigation stops and enabled is set before any destination checks. An early return
            // below still leaves navigation stopped with enabled true.
            instance.stopNavi();
            currentOmegaParams.enabled = true;
            int strategy = currentOmegaParams.maxRetries;

            Poi endPoi = null;
            // When lastIndex is 0, the destination is chosen as follows. pendingCount 1 uses
            // startPoi. pendingCount 2 uses startPoi when not paused and endPoi when paused.
            // pendingCount 3 uses endPoi. With smartRttParam, the strategy becomes 17 for a
            // startPoi destination and 10 for an endPoi one. Any other pendingCount leaves endPoi
            // null and goes on.
            if (currentOmegaParams.lastIndex == 0) {
                sb.append("，普通订单");
                switch (currentOmegaParams.pendingCount) {
                    case 2:
                        sb.append(", 等待乘客上车");
                        if (!currentOmegaParams.paused) {
                            endPoi = currentOmegaParams.startPoi;
                            if (endPoi == null) {
                                SdkLogger.logWarn(true, sb.append("，无法进行算路，终点为空！").toString(), logContext);
                                return;
                            }
                            if (smartRttParam) {
                                strategy = 17;
                            }
                        } else {
                            endPoi = currentOmegaParams.endPoi;
                            if (endPoi == null) {
                                SdkLogger.logWarn(true, sb.append("，无法进行算路，终点为空！").toString(), logContext);
                                return;
                            }
                            if (smartRttParam) {
                                strategy = 10;
                            }
                        }
                        break;
                    case 3:
                        sb.append(", 送驾模式");
                        endPoi = currentOmegaParams.endPoi;
                        if (endPoi == null) {
                            SdkLogger.logWarn(true, sb.append(", 无法进行算路，终点为空！").toString(), logContext);
                            return;
                        }
                        if (smartRttParam) {
                            strategy = 10;
                        }
                        break;
                    case 1:
                        sb.append(", 接驾模式");
                        endPoi = currentOmegaParams.startPoi;
                        if (endPoi == null) {
                            SdkLogger.logWarn(true, sb.append(", 无法进行算路，上车点为空！").toString(), logContext);
                            return;
                        }
                        if (smartRttParam) {
                            strategy = 17;
                        }
                        break;
                }
            }

            List<WayPoint> wayPoints = null;
            if (wayPointManager != null) {
                wayPoints = wayPointManager.getAllWayPoints();
            }
            boolean hasWayPoint = false;
            boolean coldFill;
            // With lastIndex 1, pendingCount 1 or 3 uses endPoi plus way points, and any other
            // state sends no end and no way points. Every other lastIndex adds way points only for
            // pendingCount 3, or for pendingCount 2 while paused.
            if (currentOmegaParams.lastIndex == 1) {
                sb.append("，拼车订单");
                switch (currentOmegaParams.pendingCount) {
                    case 1:
                    case 3:
                        endPoi = currentOmegaParams.endPoi;
                        if (endPoi == null) {
                            SdkLogger.logWarn(true, sb.append("终点为空，无法进行算路！").toString(), logContext);
                            return;
                        }
                        hasWayPoint = true;
                        break;
                    default:
                }
            } else {//普通订单添加途经点
                if (wayPoints != null && wayPoints.size() > 0) {
                    coldFill = (currentOmegaParams.pendingCount == 3) || (currentOmegaParams.pendingCount == 2 && currentOmegaParams.paused);
                    if (coldFill) {
                        hasWayPoint = true;
                    }
                }
            }

            // A negative strategy, which is possible when maxRetries is negative and smartRttParam
            // is off, skips the calculation entirely. In that case no failure is reported to the
            // controller.
            if (strategy >= 0) {
                Poi currentLocatedPoi = null;
                if (useCurrentLocation) {
                    LatLng latLng = currentOmegaParams.currentLocation;
                    if (latLng != null && latLng.latitude > 0 && latLng.longitude > 0) {
                        currentLocatedPoi = new Poi(null, currentOmegaParams.currentLocation, null);
                    }
                    if (currentLocatedPoi == null) {
                        currentLocatedPoi = null;
                    }
                    sb.append(", 使用当前司机的定位位置");
                }
                // Unpassed way points are always collected, but they reach the request and the SDK
                // only when hasWayPoint is true. Elements must be non-null.
                List<NaviPoi> omegaWayPointList = new ArrayList<NaviPoi>();
                if (wayPoints != null) {
                    for (int i = 0; i < wayPoints.size(); i++) {
                        WayPoint point = wayPoints.get(i);
                        if (!point.isPassed()) {
                            LatLng middleLatLng = point.getPosition();
                            omegaWayPointList.add(new NaviPoi(null, middleLatLng, point.getPoiId()));
                        }
                    }
                }
                if (hasWayPoint) {
                    if (omegaWayPointList.size() > 0) {
                        sb.append(", 设置").append(omegaWayPointList.size()).append("个途经点");
                    }
                }
                NaviPoi startNaviPoi = null;
                if (currentLocatedPoi != null) {
                    startNaviPoi = new NaviPoi(currentLocatedPoi.getName(), currentLocatedPoi.getCoordinate(), currentLocatedPoi.getPoiId());
                }
                NaviPoi endNaviPoi = null;
                if (endPoi != null) {
                    endNaviPoi = new NaviPoi(endPoi.getName(), endPoi.getCoordinate(), endPoi.getPoiId());
                }
                sb.append(", 调用导航算路接口");
                // smartRttParam doubles as the car-hailing switch; false sets the type to NONE.
                setOnlineCarHailingType(instance, currentOmegaParams, smartRttParam);
                // The logged request uses the same start, end, way points and strategy as the SDK
                // call. It is logged before the call and again on failure.
                String request = buildRouteRequestJson(startNaviPoi, endNaviPoi, hasWayPoint ? omegaWayPointList : null, strategy);
                SLogCore.getInstance().calculateLog(currentOmegaParams.orderId, currentOmegaParams.pendingCount, "calculateDriveRoute", shortId, request);
                if (hasWayPoint) {
                    SWayPointsLog.calculateWithWayPoints(currentOmegaParams.orderId, "calculateDriveRoute", shortId, omegaWayPointList);
                }
                if (!instance.calculateDriveRoute(startNaviPoi, endNaviPoi, hasWayPoint ? omegaWayPointList : null, strategy)) {
                    SdkLogger.logWarn(true, sb.append("， 失败！！").toString(), logContext);
                    SLogCore.getInstance().calculateLog(currentOmegaParams.orderId, currentOmegaParams.pendingCount, "calculateDriveRouteFail", shortId, request);
                    if (routeController != null) {
                        routeController.onError(1001, SCTXConfig.getErrorDetail(1001) + " -1]");
                        routeController.notifyCalculateRouteFailure();
                    }
                } else {
                    SdkLogger.logInfo(true, sb.append("， 成功！！").toString(), logContext);
                    // After a successful request, a pending cancelled flag becomes finished,
                    // matching the designated-driver path.
                    if (currentOmegaParams.cancelled) {
                        currentOmegaParams.finished = true;
                        currentOmegaParams.cancelled = false;
                    }
                }
            }
        } catch (Throwable t) {
            SdkLogger.logError(true, "calculateRoute 异常！",
                    LogRecord.create(new OrderLogInfo(currentOmegaParams.orderId, currentOmegaParams.pendingCount), new CallLog(false, "SCTXNaviUitl", "calculateRoute")), t);
        }
    }

    /**
     * Returns false for a null path, for a blank labelId as judged by SCTXUtil.isBlankString, or
     * when the ids differ. The comparison is case-sensitive.
     */
    public static boolean isLabelIdMatch(AMapNaviPath naviPath, String labelId) {
        if (naviPath == null) {
            return false;
        }
        if (SCTXUtil.isBlankString(labelId)) {
            return false;
        }
        if(!labelId.equals(naviPath.getLabelId())) {
            return false;
        }
        return true;
    }
    private static LogRecord buildLogContext(DriverParams omega, String actionName, String shortId) {
        // A null DriverParams yields a record without order info. shortId is attached as detail
        // only when it is non-empty.
        OrderLogInfo orderLogInfo = omega != null ? new OrderLogInfo(omega.orderId, omega.pendingCount) : null;
        CallLog callLog = new CallLog(false, "SCTXNaviUitl", actionName);
        if (!TextUtils.isEmpty(shortId)) {
            callLog.setDetail(shortId);
        }
        LogRecord logRecord = LogRecord.create(orderLogInfo, callLog);
        return logRecord;
    }

    /**
     * 获取链路列表
     */
    public static List<AMapNaviLink> getAllLinks(AMapNaviPath naviPath) {
        // Concatenates the links of every non-null step in order. A position in this list matches
        // getCurrentLinkGlobalIndex. The result is null for a null path and an empty list when
        // there are no steps.
        if (naviPath == null) {
            return null;
        }
        List<AMapNaviLink> allLinks = new ArrayList<>();
        List<AMapNaviStep> steps = naviPath.getSteps();
        if (steps != null) {
            for (int i = 0; i < steps.size(); i++) {
                AMapNaviStep step = steps.get(i);
                if (step != null) {
                    List<AMapNaviLink> stepLinks = step.getLinks();
                    allLinks.addAll(stepLinks);
                }
            }
        }
        return allLinks;
    }

    /**
     * 获取对应stepIndex，linkIndex的linkId
     */
    public static String getLinkIdAt(AMapNaviPath naviPath, int stepIndex, int linkIndex) {
        // Negative indices return null, but indices past the end of the steps or links throw
        // uncaught. A link that is not an AMapNaviSupportLink also returns null.
        if (naviPath == null || stepIndex < 0 || linkIndex < 0) {
            return null;
        }

        List<AMapNaviStep> steps = naviPath.getSteps();
        if (steps == null) {
            return null;
        }

        AMapNaviStep step = steps.get(stepIndex);
        if (step == null) {
            return null;
        }

        List<AMapNaviLink> stepLinks = step.getLinks();
        if (stepLinks == null) {
            return null;
        }

        AMapNaviLink link = stepLinks.get(linkIndex);
        if (link != null && link instanceof AMapNaviSupportLink) {
            return String.valueOf(((AMapNaviSupportLink) link).getLinkId());
        } else {
            return null;
        }
    }

    /**
     * 从某个linkIndex向后获取linkIds
     *
     * @param limit     最大返回数量，-1则全部返回
     */
    public static String getLinkIdsFrom(AMapNaviPath naviPath, int fromIndex, int limit, boolean isRelative) {
        if (naviPath == null) {
            return null;
        }

        List<AMapNaviLink> allLinks = SctxNaviUtil.getAllLinks(naviPath);
        if (allLinks == null || allLinks.size() <= 0) {
            return null;
        }

        try {
            // A negative fromIndex is clamped to 0. A fromIndex beyond the list size throws, is
            // caught below, and returns null.
            List<AMapNaviLink> linkList = allLinks.subList(fromIndex < 0 ? 0 : fromIndex, allLinks.size());

            // Unlike buildLinkIdsFromWayPoint, this keeps the first links. For example, 10 links
            // with fromIndex 4 and limit 3 keep indices 4, 5 and 6.
            if (limit > 0 && linkList.size() > limit) {
                linkList = linkList.subList(0, limit);
            }

            String linkIds = null;
            JSONArray linkIdJsonArray = new JSONArray();
            long preLinkId = 0;
            for (int i = 0; i < linkList.size(); i++) {
                AMapNaviLink naviLink = linkList.get(i);
                if (naviLink instanceof AMapNaviSupportLink) {
                    long currentLinkId = ((AMapNaviSupportLink) naviLink).getLinkId();
                    // Relative mode stores each id minus the previous support link's id, with the
                    // first taken against 0, all as strings.
                    if (isRelative) {
                        linkIdJsonArray.put(String.valueOf(currentLinkId - preLinkId));
                        preLinkId = currentLinkId;
                    } else {
                        linkIdJsonArray.put(String.valueOf(currentLinkId));
                    }
                }
            }
            if (linkIdJsonArray.length() > 0) {
                linkIds = linkIdJsonArray.toString();
                return linkIds;
            } else {
                return null;
            }
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * 构造当前的路径规划请求请求字符串
     */
    public static String buildRouteRequestJson(NaviPoi startPoi, NaviPoi endPoi, List<NaviPoi> wayPoints, int strategy) {
        JSONObject requestJson = new JSONObject();
        try {
            String start = formatPoi(startPoi);
            // The start, end and wayPoint keys are added only when their text is non-empty, while
            // strategy is always present. A JSONException leaves the object partly filled and
            // still serialized.
            if (!TextUtils.isEmpty(start)) {
                requestJson.put("start", start);
            }
            String end = formatPoi(endPoi);
            if (!TextUtils.isEmpty(end)) {
                requestJson.put("end", end);
            }
            String waypoints = formatPois(wayPoints);
            if (!TextUtils.isEmpty(waypoints)) {
                requestJson.put("wayPoint", waypoints);
            }
            int strategyCode = strategy;
            requestJson.put("strategy", strategyCode);
        } catch (JSONException e) {
        }
        return requestJson.toString();
    }

    /**
     * Produces "name(lat,lng)", and a null name prints as "null", for example "null(30.5,114.3)".
     * It returns null when the POI or its coordinate is null.
     */
    public static String formatPoi(NaviPoi naviPoi) {
        if (naviPoi == null || naviPoi.getCoordinate() == null) {
            return null;
        }

        return naviPoi.getName()
                + "("
                + naviPoi.getCoordinate().latitude
                + ","
                + naviPoi.getCoordinate().longitude
                + ")";
    }

    /**
     * Entries that format to null are dropped. A non-empty list with nothing usable therefore
     * yields "[]", while a null or empty list yields null.
     */
    public static String formatPois(List<NaviPoi> naviPois) {
        if (naviPois == null || naviPois.size() == 0) {
            return null;
        }

        List<String> formattedPois = new ArrayList<>();
        for (NaviPoi naviPoi : naviPois) {
            String formattedPoi = formatPoi(naviPoi);
            if (!TextUtils.isEmpty(formattedPoi)) {
                formattedPois.add(formattedPoi);
            }
        }
        return formattedPois.toString();
    }

    /**
     * Maps 0 to 1, 1 to 2 and 2 to 5. Every other value is returned unchanged.
     */
    public static int mapStrategyCode(int strategy) {
        switch (strategy) {
            case 0:
                strategy = 1;
                break;
            case 1:
                strategy = 2;
                break;
            case 2:
                strategy = 5;
                break;
            default:
        }

        return strategy;
    }
}
