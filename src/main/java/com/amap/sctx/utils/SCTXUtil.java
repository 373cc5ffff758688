/*
 * Static helpers that turn server replies into the SDK's query objects and turn route, waypoint
 * and user state back into strings. The string forms are compact "lng,lat;..." paths,
 * "end-level;..." traffic runs, dash-separated user entries, and JSON whose quotes are pre-escaped
 * for embedding. Parsers feed one another: parseTrackQuery hands its "userinfos" text to
 * parseUserInfos or parseWayPointQuery and its route arrays to parseRoutesJson, which in turn uses
 * parseLatLngList and parseTrafficStatus. Geometry helpers snap positions onto a path, clip a path
 * at a waypoint, compare paths and compute bearings and distances. Other helpers cover time
 * formatting through one shared, lock-guarded SimpleDateFormat, an AES payload wrapper and
 * unwrapper, Parcel/Base64 round trips, unit conversion and error reporting, with a lazily built
 * SdkConfig as the other shared state.
 */
package com.amap.sctx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.util.TypedValue;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GL3DModelOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.UserInfo;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.core.LocationMatch2;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.core.routeinfo.CongestionSegment;
import com.amap.sctx.core.routeinfo.RouteState;
import com.amap.sctx.core.routeinfo.RouteTrafficInfo;
import com.amap.sctx.core.statistic.StatisticReporter;
import com.amap.sctx.core.waypoint.PassengerWayPoint;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.core.waypoint.WayPointInfo2;
import com.amap.sctx.core.waypoint.WayPointQuery;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogConfig2;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.OrderLogInfo;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.selectroute.query.SelectRouteQuery2;
import com.amap.sctx.request.selectroute.query.SelectRouteQueryParams;
import com.amap.sctx.request.track.query.TrackQuery;
import com.amap.sctx.request.trsearch.TrSearchRequest;
import com.amap.sctx.request.trsearch.TrSearchResult;
import com.amap.sctx.request.trsearch.TrackSearchRequest;
import com.amap.sctx.request.userinfo.query.UserInfoItem;
import com.amap.sctx.request.userinfo.query.UserInfoQuery;
import com.amap.sctx.request.waypoints.query.WayPointsQuery;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.MapProjection;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.ErrorReporter;
import unnamed.HashUtils;
import unnamed.NetUtils;
import unnamed.SdkConfig;
import unnamed.SilentException;

/**
 * Every method is static and the only state is the static fields below; many methods catch their
 * own exceptions and return null, -1, "" or an empty value instead of throwing, so callers must
 * check results rather than rely on exceptions.
 */
public class SCTXUtil {
    /**
     * Shared by formatCompactToLong, parseCompactTime, currentCompactTime and formatCompactTime,
     * each of which synchronizes on this instance because SimpleDateFormat keeps mutable state
     * while parsing and formatting; the pattern yields 14 digits, year down to second, in the
     * default time zone. It is public and non-final, which is why three of those methods re-create
     * it when they find it null.
     */
    public static SimpleDateFormat compactTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public static SimpleDateFormat millisTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Package prefixes handed unchanged to the SdkConfig builder in getSdkConfig.
     */
    private static final String[] sdkPackageNames = new String[]{"com.amap.sctx", "com.alibaba.idst.nls",
            "com.amap.api.col.3nslsc", "com.amap.api.col.3nslscp", "com.amap.api.col.3nslscpnb", "com.amap.api.col.3nslscnb",
            "com.amap.api.col.3slscp", "com.amap.api.col.3slscnb", "com.amap.api.col.3slpnb", "com.amap.api.col.3slp", "com.amap.api.col.3slnb"};
    /**
     * Built on the first call to getSdkConfig and reused afterwards; it stays null if building
     * fails, so the next call tries again.
     */
    private static SdkConfig sdkConfig = null;
    /**
     * Zero-length result shared by copyBytesRange and decryptPayload; an empty array cannot be
     * altered, so handing out one instance to every caller is harmless.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Writes each non-null point as "lng,lat", with both values truncated to six decimals by
     * roundCoordinate and followed by joinSymbol, then drops the final character, which removes
     * the trailing separator when joinSymbol is one character long. Example with ";": points (lat
     * 39.9, lng 116.4) and (lat 40.0, lng 116.5) give "116.4,39.9;116.5,40.0". Null or empty input
     * gives "".
     */
    public static String joinCoordinates(List<LatLng> path, String joinSymbol) {
        if(path != null && path.size() != 0) {
            StringBuffer buffer = new StringBuffer();

            for(int i = 0; i < path.size(); ++i) {
                LatLng point = path.get(i);
                if(point != null) {
                    buffer.append(roundCoordinate(point.longitude)).append(",").append(roundCoordinate(point.latitude)).append(joinSymbol);
                }
            }

            buffer.deleteCharAt(buffer.length() - 1);
            return buffer.toString();
        } else {
            return "";
        }
    }

    /**
     * Formats the epoch milliseconds through the shared compact pattern and reads the digits back
     * as a long, so a moment becomes a 14-digit number of the form yyyyMMddHHmmss that sorts in
     * time order; a parse failure leaves 0.
     */
    public static long formatCompactToLong(long date) {
        Date date1 = new Date(date);
        String dateString;
        // Held for the format call because the shared formatter instance must not be used by two
        // threads at once.
        synchronized (compactTimeFormat) {
            dateString = compactTimeFormat.format(date1);
        }

        long compactTime = 0L;
        try {
            compactTime = Long.parseLong(dateString);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return compactTime;
    }

    /**
     * Expects longitude first: "116.4,39.9" becomes LatLng(39.9, 116.4). Blank input, including
     * the literal "null", returns null, as does text that does not split into exactly two parts; a
     * non-numeric part throws NumberFormatException to the caller.
     */
    public static LatLng parseLatLng(String latLngString) {
        LatLng point = null;
        if(isBlankString(latLngString)) {
            return null;
        } else {
            String[] latLngStr = latLngString.split(",");
            if(latLngStr.length == 2) {
                point = new LatLng(Double.valueOf(latLngStr[1]).doubleValue(), Double.valueOf(latLngStr[0]).doubleValue());
            }

            return point;
        }
    }

    /**
     * Splits on ';' into pairs and each pair on ',' as parseLatLng does, longitude first. Pairs
     * that do not split into two parts are skipped rather than failing the whole list, so "" or
     * "116.4" yield an empty list. The argument must not be null, and a non-numeric part throws
     * NumberFormatException.
     */
    public static List<LatLng> parseLatLngList(String latLngArrStr) {
        ArrayList latLngs = new ArrayList();
        String[] latLngStrArr = latLngArrStr.split(";");
        String[] pairs = latLngStrArr;
        int count = latLngStrArr.length;

        for(int index = 0; index < count; ++index) {
            String latLngStr = pairs[index];
            String[] latLngStr2 = latLngStr.split(",");
            if(latLngStr2.length == 2) {
                latLngs.add(new LatLng(Double.valueOf(latLngStr2[1]).doubleValue(), Double.valueOf(latLngStr2[0]).doubleValue()));
            }
        }

        return latLngs;
    }

    /**
     * Replaces the contents of wayPointList with at most 16 WayPoint objects built from the
     * positions in order, each with type 2, id "index_i" and index i. A null or empty source only
     * clears the target, so the target never keeps stale entries.
     */
    public static void fillWayPoints(List<LatLng> wayPointPosList, List<WayPoint> wayPointList) {
        if(wayPointPosList != null && wayPointPosList.size() > 0) {
            wayPointList.clear();
            int size = Math.min(wayPointPosList.size(), 16);

            for(int i = 0; i < size; ++i) {
                wayPointList.add(new WayPoint(2, "index_" + i, wayPointPosList.get(i), i));
            }
        } else {
            wayPointList.clear();
        }

    }

    /**
     * Path form used by the route JSON writers, ";"-separated so parseLatLngList can read it back.
     */
    public static String joinLatLngPath(List<LatLng> path) {
        return joinCoordinates(path, ";");
    }

    /**
     * Maps the four textual traffic states, from free-flowing through slow and congested to
     * severely congested, onto levels 1 to 4; any other text, including null, gives 0.
     */
    public static int trafficStatusToLevel(String status) {
        int trafficStatus = 0;
        if("畅通".equals(status)) {
            trafficStatus = 1;
        } else if("缓行".equals(status)) {
            trafficStatus = 2;
        } else if("拥堵".equals(status)) {
            trafficStatus = 3;
        } else if("严重拥堵".equals(status)) {
            trafficStatus = 4;
        }

        return trafficStatus;
    }

    /**
     * Inverse of formatCompactTime: parses "yyyyMMddHHmmss" text in the default time zone into
     * epoch milliseconds. Any failure, including null or malformed text, is printed and yields -1,
     * so callers must test for -1 instead of catching an exception.
     */
    public static long parseCompactTime(String compactTimeStr) {
        long time = -1L;

        try {
            if(compactTimeFormat == null) {
                compactTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            }

            synchronized (compactTimeFormat) {
                time = compactTimeFormat.parse(compactTimeStr).getTime();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Encodes one entry per passenger as "userId-status-start-end-dt-tm;" with the trailing ';'
     * kept, the six-field layout parseUserInfos reads back. A waypoint in state 0 reports status 1
     * with the dt and tm of its start point; any other state reports status 3 with those of its
     * end point. Null or empty input returns null.
     */
    public static String encodeWayPointStates(List<PassengerWayPoint> passengerWayPointList) {
        if(passengerWayPointList != null && passengerWayPointList.size() != 0) {
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < passengerWayPointList.size(); ++i) {
                PassengerWayPoint wayPoint = passengerWayPointList.get(i);
                builder.append(wayPoint.getUserId()).append("-");
                int dt = 0;
                int tm = 0;
                int orderStatus;
                if(wayPoint.getState() == 0) {
                    orderStatus = 1;
                    dt = wayPoint.getStart().getDt();
                    tm = wayPoint.getStart().getTm();
                } else {
                    orderStatus = 3;
                    dt = wayPoint.getEnd().getDt();
                    tm = wayPoint.getEnd().getTm();
                }

                builder.append(orderStatus).append("-");
                WayPoint startPoint = wayPoint.getStart();
                int startWayPoint;
                if(startPoint == null) {
                    startWayPoint = 0;
                    builder.append(startWayPoint).append("-");
                } else {
                    // The start index is written with its offset removed: index 3 with offset 1
                    // writes 2, and a missing start writes 0.
                    builder.append(startPoint.getIndex() - startPoint.getIndexOffset()).append("-");
                }

                WayPoint endPoint = wayPoint.getEnd();
                if(endPoint != null) {
                    // A fixed-index end point is written with its raw index, any other with its
                    // offset removed. Example: user "u1" in state 0, start index 3 with offset 1,
                    // fixed end index 5, start dt 1200 and tm 300 gives "u1-1-2-5-1200-300;".
                    if(!endPoint.isFixedIndex()) {
                        builder.append(endPoint.getIndex() - endPoint.getIndexOffset()).append("-");
                    } else {
                        builder.append(endPoint.getIndex()).append("-");
                    }
                } else {
                    builder.append(0).append("-");
                }

                builder.append(dt).append("-").append(tm).append(";");
            }

            return builder.toString();
        } else {
            return null;
        }
    }

    /**
     * Treats null, "" and the literal text "null" in any letter case as blank, so a literal "null"
     * in server text is handled like a missing value.
     */
    public static boolean isBlankString(String str) {
        boolean isBlank = "null".equalsIgnoreCase(str) || TextUtils.isEmpty(str);
        return isBlank;
    }

    /**
     * Reads
     * {"b0":{"wayPoints":[{"pos":"lng,lat","dt":..,"tm":..,"arrived":..,"poiId":..}],"start":{"pos":..,"poiId":..},"end":{...}}},
     * the shape wayPointQueryToJson writes once its escaping is removed. A WayPointQuery is
     * returned only when at least one waypoint, a start or an end was found; otherwise, and on any
     * parse error including a non-numeric position, the result is null.
     */
    public static WayPointQuery parseWayPointQuery(String wayPointsInstStr) {
        try {
            JSONObject root = new JSONObject(wayPointsInstStr);
            if(root.has("b0")) {
                JSONObject jsonObject = root.getJSONObject("b0");
                if(jsonObject != null) {
                    List<WayPoint> wayPointList = null;
                    JSONArray criticalPointArray;
                    if(jsonObject.has("wayPoints")) {
                        criticalPointArray = jsonObject.getJSONArray("wayPoints");
                        if(criticalPointArray != null && criticalPointArray.length() > 0) {
                            wayPointList = new ArrayList<WayPoint>();

                            // Each WayPoint takes its array position as index and "index_n" id, so
                            // an entry skipped for lacking "pos" or for a pos that does not split
                            // into two parts leaves a gap in the numbering instead of shifting
                            // later entries.
                            for(int criticalPoint = 0; criticalPoint < criticalPointArray.length(); ++criticalPoint) {
                                JSONObject point = criticalPointArray.getJSONObject(criticalPoint);
                                if(point.has("pos")) {
                                    String pos = point.getString("pos");
                                    int dt = point.optInt("dt", 0);
                                    int tm = point.optInt("tm", 0);
                                    boolean arrived = point.optBoolean("arrived", false);
                                    String poiId = point.optString("poiId");
                                    LatLng position = parseLatLng(pos);
                                    if(position != null) {
                                        WayPoint wayPoint = new WayPoint(2, "index_" + criticalPoint, position, criticalPoint);
                                        wayPoint.setArrived(arrived);
                                        wayPoint.setPoiId(poiId);
                                        wayPoint.setDt(dt);
                                        wayPoint.setTm(tm);
                                        wayPointList.add(wayPoint);
                                    }
                                }
                            }
                        }
                    }

                    JSONObject startObject = jsonObject.optJSONObject("start");
                    Poi startPoi = null;
                    if(startObject != null) {
                        String startPos = startObject.optString("pos");
                        // Start and end are built whenever pos is non-empty, so a pos that does
                        // not split into two parts produces a Poi with a null coordinate; only a
                        // missing or empty pos leaves the Poi null.
                        if(!TextUtils.isEmpty(startPos)) {
                            LatLng startLatLng = parseLatLng(startPos);
                            String startPoiId = startObject.optString("poiId");
                            startPoi = new Poi(null, startLatLng, startPoiId);
                        }
                    }

                    JSONObject endObject = jsonObject.optJSONObject("end");
                    Poi endPoi = null;
                    if(endObject != null) {
                        String endPos = endObject.optString("pos");
                        if(!TextUtils.isEmpty(endPos)) {
                            LatLng endLatLng = parseLatLng(endPos);
                            String endPoiId = endObject.optString("poiId");
                            endPoi = new Poi(null, endLatLng, endPoiId);
                        }
                    }

                    // The waypoint list may still be null here when the array was absent or empty,
                    // and the query is returned anyway as long as a start or end exists.
                    boolean hasContent = wayPointList != null && wayPointList.size() > 0 || endPoi != null || startPoi != null;
                    if(hasContent) {
                        WayPointQuery wayPointQuery = new WayPointQuery();
                        wayPointQuery.setWaypoints(wayPointList);
                        wayPointQuery.setStartPoi(startPoi);
                        wayPointQuery.setEndPoi(endPoi);
                        return wayPointQuery;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Null counts as empty, so callers can pass unchecked lists.
     */
    public static boolean isEmptyList(List list) {
        return list == null || list.size() == 0;
    }

    /**
     * Exact comparison: two nulls are equal, one null is not, and otherwise both coordinates must
     * compare equal with ==. isNearlySameLatLng is the tolerant variant.
     */
    public static boolean isSameLatLng(LatLng from, LatLng to) {
        if(from != null || to != null) {
            if(from == null || to == null || from.latitude != to.latitude || from.longitude != to.longitude) {

                return false;
            }

        }

        return true;
    }

    /**
     * Current wall-clock time in the compact 14-digit pattern; returns null if formatting fails.
     */
    public static String currentCompactTime() {
        try {
            if(compactTimeFormat == null) {
                compactTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            }

            synchronized (compactTimeFormat) {
                return compactTimeFormat.format(new Date());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies route id, light count, toll, distance, time, label and points from each non-null
     * RouteTrafficInfo into a new NaviPathInfo, leaving out traffic segments and availability.
     * Null entries are skipped; null or empty input returns null rather than an empty list.
     */
    public static List<NaviPathInfo> toNaviPathInfos(List<RouteTrafficInfo> routeTrafficInfos) {
        if(routeTrafficInfos != null && routeTrafficInfos.size() != 0) {
            ArrayList trafficPathInfos = new ArrayList();
            Iterator iterator = routeTrafficInfos.iterator();

            while(iterator.hasNext()) {
                RouteTrafficInfo routeTrafficInfo = (RouteTrafficInfo)iterator.next();
                if(routeTrafficInfo != null) {
                    NaviPathInfo pathInfo = new NaviPathInfo();
                    pathInfo.setRouteId(routeTrafficInfo.getRouteId());
                    pathInfo.setTrafficLightCount(routeTrafficInfo.getTrafficLightCount());
                    pathInfo.setTollCost(routeTrafficInfo.getTollCost());
                    pathInfo.setDistance(routeTrafficInfo.getDistance());
                    pathInfo.setEstimatedTime(routeTrafficInfo.getEstimatedTime());
                    pathInfo.setLabel(routeTrafficInfo.getLabel());
                    pathInfo.setPoints(routeTrafficInfo.getPoints());
                    trafficPathInfos.add(pathInfo);
                }
            }

            return trafficPathInfos;
        } else {
            return null;
        }
    }

    /**
     * Grows a LatLngBounds over every point; returns null for null or empty input or if the
     * builder throws, which moveCameraToBounds treats as nothing to show.
     */
    private static LatLngBounds buildBounds(List<LatLng> path) {
        if(path != null && path.size() != 0) {
            try {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                Iterator iterator = path.iterator();

                while(iterator.hasNext()) {
                    LatLng point = (LatLng)iterator.next();
                    builder.include(point);
                }

                return builder.build();
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Draws len digits from SecureRandom, each 0 to 15 written in hex, and upper-cases them, so
     * randomHexString(4) gives text such as "3FA0" from the characters 0-9 and A-F. A len of 0 or
     * less gives "". encryptPayload uses it for its key and IV, whose ASCII bytes are exactly len
     * bytes long.
     */
    public static String randomHexString(int len) {
        try {
            StringBuffer buffer = new StringBuffer();
            SecureRandom random = new SecureRandom();

            for(int i = 0; i < len; ++i) {
                buffer.append(Integer.toHexString(random.nextInt(16)));
            }

            return buffer.toString().toUpperCase();
        } catch (Exception e) {
            ErrorReporter.report(e, "VehicleInfoUploadHandler", "randomHexString");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Refreshes src in place from add: for each src route, the first add route with the same id
     * overwrites distance, time and light count, and replaces segments only when the added ones
     * are non-empty. The result keeps src order and the src objects themselves; ids found only in
     * add are dropped. If either list is null or empty, src itself is returned untouched.
     */
    public static List<RouteTrafficInfo> mergeRouteInfos(List<RouteTrafficInfo> src, List<RouteTrafficInfo> add) {
        if(src != null && src.size() > 0 && add != null && add.size() > 0) {
            List mergeRoutes = new ArrayList();
            Iterator srcIterator = src.iterator();

            while(srcIterator.hasNext()) {
                RouteTrafficInfo srcRouteInfo = (RouteTrafficInfo)srcIterator.next();
                boolean isMerged = false;
                Iterator addIterator = add.iterator();

                while(addIterator.hasNext()) {
                    RouteTrafficInfo addRouteInfo = (RouteTrafficInfo)addIterator.next();
                    if(srcRouteInfo.getRouteId().equals(addRouteInfo.getRouteId())) {
                        isMerged = true;
                        srcRouteInfo.setDistance(addRouteInfo.getDistance());
                        srcRouteInfo.setEstimatedTime(addRouteInfo.getEstimatedTime());
                        srcRouteInfo.setTrafficLightCount(addRouteInfo.getTrafficLightCount());
                        List segments = addRouteInfo.getSegments();
                        if(segments != null && segments.size() > 0) {
                            srcRouteInfo.setSegments(addRouteInfo.getSegments());
                        }

                        mergeRoutes.add(srcRouteInfo);
                        break;
                    }
                }

                if(!isMerged) {
                    mergeRoutes.add(srcRouteInfo);
                }
            }

            return mergeRoutes;
        } else {
            return src;
        }
    }

    /**
     * Reads "end-level" runs separated by ';', each segment built from the previous run's end,
     * this run's end and its level, the first starting at 0. Example: "5-1;12-3" gives segments
     * from 0 to 5 at level 1 and from 5 to 12 at level 3. Runs that are not two parts are skipped
     * without moving the start; non-numeric parts throw NumberFormatException. Empty or null input
     * returns null.
     */
    public static List<CongestionSegment> parseTrafficStatus(String trafficStatusStr) {
        if(TextUtils.isEmpty(trafficStatusStr)) {
            return null;
        } else {
            String[] segmentsArr = trafficStatusStr.split(";");
            ArrayList segments = new ArrayList();
            int lastIndex = 0;

            for(int i = 0; i < segmentsArr.length; ++i) {
                String segmentStr = segmentsArr[i];
                String[] info = segmentStr.split("-");
                if(info.length == 2) {
                    int index = Integer.valueOf(info[0]).intValue();
                    segments.add(new CongestionSegment(lastIndex, Integer.valueOf(info[0]).intValue(), Integer.valueOf(info[1]).intValue()));
                    lastIndex = index;
                }
            }

            return segments;
        }
    }

    /**
     * Truncates toward zero to six decimals through an int: 116.3974039 becomes 116397403.9, then
     * 116397403, then 116.397403. Negative values truncate toward zero too, so -33.8688197 becomes
     * -33.868819.
     */
    public static double roundCoordinate(double num) {
        try {
            double rounded = (double)Double.valueOf(num * 1000000.0D).intValue();
            return rounded / 1000000.0D;
        } catch (Throwable e) {
            return num;
        }
    }

    /**
     * Longitude first and unrounded, matching what parseLatLng expects; null gives "".
     */
    public static String latLngToString(LatLng point) {
        return point == null?"":point.longitude + "," + point.latitude;
    }

    /**
     * Formats epoch milliseconds with the shared compact pattern, the inverse of parseCompactTime;
     * returns null if formatting fails.
     */
    public static String formatCompactTime(long date) {
        try {
            if(compactTimeFormat == null) {
                compactTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            }

            synchronized (compactTimeFormat) {
                return compactTimeFormat.format(new Date(date));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    // Output layout before masking: version(4) | hash(32) | seconds(10) | key(16) | iv(16) | ciphertext
    public static byte[] encryptPayload(byte[] data) {
        // A fresh random key and IV are made for every call and written into the output beside the
        // ciphertext, so decryptPayload needs nothing but the bytes. On any failure the input
        // array is returned unchanged, so the result is either the wrapped form or the original
        // bytes.
        try {
            String ivString = randomHexString(16);
            String key = randomHexString(16);
            // Each 16-character hex string gives 16 ASCII bytes, which is a 128-bit AES key and
            // exactly one CBC block of IV.
            byte[] ivBytes = ivString.getBytes();
            byte[] keyBytes = key.getBytes();
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(data);
            // The capacity is exact only when the digest text is 32 bytes and the seconds
            // timestamp 10 digits; a longer field overflows the buffer, the exception is caught
            // and the input comes back unchanged.
            ByteBuffer buffer = ByteBuffer.allocate(encrypted.length + 4 + 32 + 10 + 16 + 16);
            buffer.put("1.00".getBytes());
            // The digest is taken over the ciphertext turned into a String with the default
            // charset, not over the raw bytes.
            buffer.put(HashUtils.digest(new String(encrypted)).getBytes());
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
            buffer.put(timestamp.getBytes());
            buffer.put(keyBytes);
            buffer.put(ivBytes);
            buffer.put(encrypted);
            byte[] result = buffer.array();

            // Every byte of the assembled buffer, header included, is XORed with the same constant
            // before it is returned.
            for(int i = 0; i < result.length; ++i) {
                result[i] = (byte)(result[i] ^ 108);
            }

            return result;
        } catch (Throwable e) {
            ErrorReporter.report(e, "SCTXUtil", "encryptData");
            e.printStackTrace();
            return data;
        }
    }

    /**
     * Tolerant comparison: each coordinate must differ by strictly less than 0.000001 degrees.
     * Example: latitudes 39.9000004 and 39.9000013 differ by 0.0000009 and match. Null handling is
     * the same as in isSameLatLng.
     */
    public static boolean isNearlySameLatLng(LatLng from, LatLng to) {
        if(from != null || to != null) {
            if(from == null || to == null || !(Math.abs(from.latitude - to.latitude) < 1.0E-6D) || !(Math.abs(from.longitude - to.longitude) < 1.0E-6D)) {

                return false;
            }

        }

        return true;
    }

    /**
     * Pulls the LatLng out of each trace location in order; null or empty input gives null rather
     * than an empty list.
     */
    public static List<LatLng> extractLocations(List<SCTXTraceLocation> locations) {
        if(locations != null && locations.size() != 0) {
            ArrayList pointList = new ArrayList();
            int size = locations.size();

            for(int i = 0; i < size; ++i) {
                SCTXTraceLocation location = locations.get(i);
                pointList.add(location.getLocation());
            }

            return pointList;
        } else {
            return null;
        }
    }

    /**
     * Inverse of parseTrafficStatus: writes "end-level" per segment joined by ';'. Start offsets
     * are not written, so a round trip restores the segments only when each starts where the
     * previous ended and the first starts at 0. Null or empty input gives "".
     */
    public static String trafficStatusToString(List<CongestionSegment> segments) {
        if(segments == null || segments.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        Iterator iterator = segments.iterator();

        while(iterator.hasNext()) {
            CongestionSegment segment = (CongestionSegment)iterator.next();
            builder.append(segment.endOffset + "-" + segment.congestionLevel);
            builder.append(";");
        }

        String pathStatusStr = builder.toString();
        return pathStatusStr.substring(0, pathStatusStr.length() - 1);
    }

    /**
     * Copies each of the four keys only when present: the two point lists go through
     * parseLatLngList and the two times stay as raw strings, so absent keys leave the
     * WayPointsQuery defaults in place.
     */
    public static WayPointsQuery parseWayPointsQuery(JSONObject object) throws JSONException {
        WayPointsQuery wayPointsQuery = new WayPointsQuery();
        if(object.has("viaPoints")) {
            String viaPointsStr = object.getString("viaPoints");
            wayPointsQuery.viaPoints = parseLatLngList(viaPointsStr);
        }

        if(object.has("startEnd")) {
            String startEndStr = object.getString("startEnd");
            wayPointsQuery.startEnd = parseLatLngList(startEndStr);
        }

        if(object.has("viaPointsTime")) {
            wayPointsQuery.viaPointsTime = object.getString("viaPointsTime");
        }

        if(object.has("startEndTime")) {
            wayPointsQuery.startEndTime = object.getString("startEndTime");
        }

        return wayPointsQuery;
    }

    /**
     * Builds a JSON array of routeToJsonWithLabel objects; the brackets and commas are plain while
     * each object's quotes are written as \" for embedding inside another JSON string. Null or
     * empty input gives "[]".
     */
    public static String routesToJson(List<RouteTrafficInfo> routeTrafficInfos) {
        StringBuilder routesStrBuilder = new StringBuilder();
        routesStrBuilder.append("[");
        if(routeTrafficInfos != null && routeTrafficInfos.size() > 0) {
            Iterator iterator = routeTrafficInfos.iterator();

            while(iterator.hasNext()) {
                RouteTrafficInfo routeTrafficInfo = (RouteTrafficInfo)iterator.next();
                String strPathInfo = routeToJsonWithLabel(routeTrafficInfo);
                routesStrBuilder.append(strPathInfo).append(",");
            }

            routesStrBuilder.deleteCharAt(routesStrBuilder.length() - 1);
        }

        routesStrBuilder.append("]");
        return routesStrBuilder.toString();
    }

    /** The value as text for inside a JSON string literal, quotes and control characters escaped. */
    public static String escapeJson(Object value) {
        // JSONObject.quote wraps the escaped text in double quotes, and dropping the first and
        // last character leaves only the escaped body: a"b becomes a\"b, and a null value becomes
        // the text null.
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Unlike the route writers this emits plain quotes, for example
     * [{"subOrderId":"u1","pointType":"1","coord":"116.4,39.9"}], with the type written as a
     * string. Null or empty input gives "" rather than "[]".
     */
    public static String wayPointsToJson(List<WayPointInfo> wayPointInfos) {
        if(isEmptyList(wayPointInfos)) {
            return "";
        } else {
            StringBuilder pathStringBuilder = new StringBuilder();
            pathStringBuilder.append("[");
            Iterator iterator = wayPointInfos.iterator();

            while(iterator.hasNext()) {
                WayPointInfo wayPointInfo = (WayPointInfo)iterator.next();
                pathStringBuilder.append("{\"subOrderId\":\"");
                pathStringBuilder.append(wayPointInfo.getUserId());
                pathStringBuilder.append("\",");
                pathStringBuilder.append("\"pointType\":\"");
                pathStringBuilder.append(wayPointInfo.getType());
                pathStringBuilder.append("\",");
                pathStringBuilder.append("\"coord\":\"");
                pathStringBuilder.append(latLngToString(wayPointInfo.getPosition())).append("\"},");
            }

            pathStringBuilder.deleteCharAt(pathStringBuilder.length() - 1);
            pathStringBuilder.append("]");
            return pathStringBuilder.toString();
        }
    }

    /**
     * Projects both points with MapProjection.lonlat2Geo and passes them to calculateGeoBearing,
     * so the angle is measured in the map's projected plane rather than on the sphere. Either
     * point null gives 0.
     */
    public static float calculateBearing(LatLng from, LatLng to) {
        if(from != null && to != null) {
            IPoint fromPoint = new IPoint();
            MapProjection.lonlat2Geo(from.longitude, from.latitude, fromPoint);
            IPoint toPoint = new IPoint();
            MapProjection.lonlat2Geo(to.longitude, to.latitude, toPoint);
            return calculateGeoBearing(fromPoint, toPoint);
        } else {
            return 0.0F;
        }
    }

    /**
     * Reads two hex digits per byte, in either letter case, into an array half the text length:
     * "0aFF" gives {0x0a, (byte) 0xff}. Empty or null input returns null.
     */
    public static byte[] hexStringToBytes(String pathHexString) {
        if(TextUtils.isEmpty(pathHexString)) {
            return null;
        } else {
            String md5HexStrLowerCase = pathHexString.toLowerCase();
            byte[] result = new byte[md5HexStrLowerCase.length() >> 1];
            int index = 0;

            for(int i = 0; i < md5HexStrLowerCase.length(); ++i) {
                if(index > md5HexStrLowerCase.length() - 1) {
                    return result;
                }

                int high = Character.digit(md5HexStrLowerCase.charAt(index), 16) & 255;
                int low = Character.digit(md5HexStrLowerCase.charAt(index + 1), 16) & 255;
                result[i] = (byte)(high << 4 | low);
                index += 2;
            }

            return result;
        }
    }

    /**
     * Angle in degrees of the step from one projected point to the other, computed as atan2(dx,
     * -dy): 0 when the target lies at smaller y, 90 at larger x, -90 at smaller x and ±180 at
     * larger y, so results span -180 to 180. Identical points give 0, and either point null gives
     * 0.
     */
    public static float calculateGeoBearing(IPoint fromGeoPoint, IPoint toGeoPoint) {
        if(fromGeoPoint != null && toGeoPoint != null) {
            double x = toGeoPoint.x - (double)fromGeoPoint.x;
            double y = (double)fromGeoPoint.y - (double)toGeoPoint.y;
            float bearing = (float)(Math.atan2(x, y) / 3.141592653589793D * 180.0D);
            return bearing;
        } else {
            return 0.0F;
        }
    }

    /**
     * mergeRouteInfos followed by toNaviPathInfos; with a null or empty add list the src routes
     * are converted as they are.
     */
    public static List<NaviPathInfo> mergeAndConvertRoutes(List<RouteTrafficInfo> src, List<RouteTrafficInfo> add) {
        List routeInfos = mergeRouteInfos(src, add);
        return toNaviPathInfos(routeInfos);
    }

    /**
     * Two lists match when both are null or empty, or when they have the same size and, position
     * by position, both entries are non-null with equal positions. dt values are compared only
     * when one side is 0: 0 against 300 counts as a difference, 200 against 300 does not, and 0
     * against 0 matches.
     */
    public static boolean isSameWayPointList(List<WayPoint> from, List<WayPoint> to) {
        boolean isSrcListEmpty = isEmptyList(from);
        boolean isDesListEmpty = isEmptyList(to);
        if(isSrcListEmpty && isDesListEmpty) {
            return true;
        } else if(!isSrcListEmpty && !isDesListEmpty) {
            if(from.size() != to.size()) {
                return false;
            } else {
                int size = from.size();

                for(int i = 0; i < size; ++i) {
                    WayPoint src = from.get(i);
                    WayPoint des = to.get(i);
                    if(src != null && des != null) {
                        if(!src.getPosition().equals(des.getPosition())) {
                            return false;
                        }

                        boolean isDiff = src.getDt() == 0 || des.getDt() == 0;
                        isDiff = isDiff && des.getDt() != src.getDt();
                        if(isDiff) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * True when the active network is connected or connecting; a missing network or any error
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            NetworkInfo info = getNetworkInfo(context);
            return info != null && info.isConnectedOrConnecting();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Milliseconds since boot from SystemClock.elapsedRealtime, which keeps counting in deep sleep
     * and ignores wall-clock changes, so it suits measuring intervals.
     */
    public static long currentElapsedMillis() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Reads ';'-separated entries of five or six '-'-separated fields, the layout
     * encodeWayPointStates writes: userId, order status, start index, an end index present only in
     * the six-field form, then distance and time. As a side effect, the entry for selfUserId sets
     * query.remainingDistance and query.estimatedTime; if no entry matches, both are reset to 0.
     * Example: "u1-1-2-5-1200-300;u2-1-0-800-200" with self "u1" gives two users and sets 1200 and
     * 300. Empty text or selfUserId returns null and leaves query untouched.
     */
    public static List<UserInfo> parseUserInfos(TrackQuery query, String userInfosStr, String selfUserId) {
        if(!TextUtils.isEmpty(userInfosStr) && !TextUtils.isEmpty(selfUserId)) {
            String[] userInfoStringArr = userInfosStr.split(";");
            int size = userInfoStringArr.length;
            if(size <= 0) {
                return null;
            } else {
                ArrayList userInfos = new ArrayList();
                boolean hasSelfUserInfo = false;

                for(int i = 0; i < size; ++i) {
                    String userInfoString = userInfoStringArr[i];
                    if(!TextUtils.isEmpty(userInfoString)) {
                        String[] infoArr = userInfoString.split("-");
                        int infoArrLength = infoArr.length;
                        // Entries with any other field count are skipped, so a userId that itself
                        // contains '-' drops its entry.
                        if(infoArrLength == 5 || infoArrLength == 6) {
                            boolean hasEndWayPointIndex = infoArrLength == 6;

                            try {
                                UserInfo info = new UserInfo();
                                String userId = infoArr[0];
                                // Empty ids and the literal "null" are skipped without adding a
                                // user.
                                if(TextUtils.isEmpty(userId) || "null".equals(userId)) {
                                    continue;
                                }

                                info.setUserId(infoArr[0]);
                                info.setOrderStatus(Integer.parseInt(infoArr[1]));
                                info.setStartWayPointIndex(Integer.parseInt(infoArr[2]));
                                if(hasEndWayPointIndex) {
                                    info.setEndWayPointIndex(Integer.parseInt(infoArr[3]));
                                }

                                // The entry is added before the self fields are parsed, so a
                                // non-numeric distance or time for the self user keeps the entry
                                // in the list but does not count as a match.
                                userInfos.add(info);
                                if(userId.equals(selfUserId)) {
                                    query.remainingDistance = Integer.parseInt(infoArr[infoArrLength - 2]);
                                    query.estimatedTime = Integer.parseInt(infoArr[infoArrLength - 1]);
                                    hasSelfUserInfo = true;
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if(!hasSelfUserInfo) {
                    query.remainingDistance = 0;
                    query.estimatedTime = 0;
                }

                return userInfos;
            }
        } else {
            return null;
        }
    }

    /**
     * Reads the "paths" array through parseRoutes; a missing key defaults to "[]", which
     * parseRoutes turns into null, so routeInfos is null both when no paths came and when they
     * failed to parse.
     */
    public static SelectRouteQuery2 parseSelectRouteQuery(JSONObject jsonObject) throws JSONException {
        String pathInfoStr = jsonObject.optString("paths", "[]");
        SelectRouteQuery2 selectRouteQuery = new SelectRouteQuery2();
        selectRouteQuery.routeInfos = parseRoutes(pathInfoStr);
        return selectRouteQuery;
    }

    /**
     * Reads route objects keyed pathId, distance, estimatedTime, tollCost, label,
     * trafficLightCount, points and trafficStatus; missing numbers give 0, missing points an empty
     * list and missing traffic null segments. Blank text and malformed JSON give null, but an
     * empty array gives an empty list, unlike parseRoutes. A non-numeric value inside points or
     * trafficStatus throws NumberFormatException, which is not caught here.
     */
    private static List<RouteTrafficInfo> parseRoutesJson(String routesJson) {
        try {
            if(isBlankString(routesJson)) {
                return null;
            } else {
                ArrayList routes = new ArrayList();
                JSONArray routesArr = new JSONArray(routesJson);
                if(routesArr.length() > 0) {
                    for(int i = 0; i < routesArr.length(); ++i) {
                        JSONObject routeJson = routesArr.optJSONObject(i);
                        if(routeJson != null) {
                            RouteTrafficInfo pathInfo = new RouteTrafficInfo();
                            pathInfo.setRouteId(routeJson.optString("pathId"));
                            pathInfo.setDistance(routeJson.optInt("distance"));
                            pathInfo.setEstimatedTime(routeJson.optInt("estimatedTime"));
                            pathInfo.setTollCost(routeJson.optInt("tollCost"));
                            pathInfo.setLabel(routeJson.optString("label"));
                            pathInfo.setTrafficLightCount(routeJson.optInt("trafficLightCount"));
                            String points = routeJson.optString("points");
                            pathInfo.setPoints(parseLatLngList(points));
                            String trafficStatus = routeJson.optString("trafficStatus");
                            pathInfo.setSegments(parseTrafficStatus(trafficStatus));
                            // Availability follows the array index, so only element 0 is marked
                            // available, and if element 0 is not an object no route is.
                            if(i == 0) {
                                pathInfo.setAvailable(true);
                            } else {
                                pathInfo.setAvailable(false);
                            }

                            routes.add(pathInfo);
                        }
                    }

                    return routes;
                } else {
                    return routes;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like fillWayPoints but built from Pois, also copying the poi id. The 16-item cap counts
     * source positions, so null Pois are skipped yet still use up a slot, and each WayPoint keeps
     * its source position as index.
     */
    public static void fillWayPointsFromPois(List<Poi> wayPointList, List<WayPoint> verifiedPoints) {
        if(wayPointList != null && wayPointList.size() > 0) {
            verifiedPoints.clear();
            int size = Math.min(wayPointList.size(), 16);

            for(int i = 0; i < size; ++i) {
                Poi wayPoiPoint = wayPointList.get(i);
                if(wayPoiPoint != null) {
                    WayPoint wayPoint = new WayPoint(2, "index_" + i, wayPoiPoint.getCoordinate(), i);
                    wayPoint.setPoiId(wayPoiPoint.getPoiId());
                    verifiedPoints.add(wayPoint);
                }
            }
        } else {
            verifiedPoints.clear();
        }

    }

    /**
     * Clips the path at the user's start waypoint when orderStatus is 1 or at the end waypoint
     * when it is 3, through clipPathToIndex; any other status, a null user or an empty path gives
     * null.
     */
    public static List<LatLng> clipPathToUser(List<LatLng> wayPointPosList, UserInfo userInfo, int orderStatus) {
        if(wayPointPosList != null && wayPointPosList.size() != 0) {
            List tmpPath = null;
            if(userInfo != null) {
                if(orderStatus == 1) {
                    tmpPath = clipPathToIndex(wayPointPosList, userInfo.getStartWayPointIndex(), userInfo.getStartPoint());
                } else if(orderStatus == 3) {
                    tmpPath = clipPathToIndex(wayPointPosList, userInfo.getEndWayPointIndex(), userInfo.getEndPoint());
                }
            }

            return tmpPath;
        } else {
            return null;
        }
    }

    /**
     * A non-zero index keeps points 0 through that index, clamped to the path length: index 3 on a
     * 10-point path keeps 4 points, index 20 keeps all 10. Index 0 falls back to the path point
     * nearest the given position, using the index SpatialRelationUtil returns first in its pair.
     * The result is a subList view backed by the original list, so structural changes to that list
     * invalidate it.
     */
    private static List<LatLng> clipPathToIndex(List<LatLng> path, int wayPointIndex, LatLng wayPoint) {
        List tmpPath = null;
        if(wayPointIndex != 0) {
            tmpPath = path.subList(0, Math.min(wayPointIndex + 1, path.size()));
        } else if(wayPoint != null) {
            Pair nearestPair = SpatialRelationUtil.calShortestDistancePoint(path, wayPoint);
            if(nearestPair != null) {
                int toIndex = ((Integer)nearestPair.first).intValue();
                tmpPath = path.subList(0, Math.min(toIndex + 1, path.size()));
            }
        }

        return tmpPath;
    }

    /**
     * Usable only when the descriptor has a bitmap that has not been recycled.
     */
    public static boolean isBitmapValid(BitmapDescriptor icon) {
        return icon != null && icon.getBitmap() != null && !icon.getBitmap().isRecycled();
    }

    /**
     * Animates the camera to fit all points with the given padding, and does nothing when bounds
     * cannot be built; the paddings are passed on in the order left, right, top, bottom.
     */
    public static void moveCameraToBounds(AMap aMap, List<LatLng> points, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        LatLngBounds bounds = buildBounds(points);
        if(bounds != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, paddingLeft, paddingRight, paddingTop, paddingBottom));
        }

    }

    /**
     * One route as a JSON object whose quotes are written as \" so the text can sit inside another
     * JSON string; unlike routeToJson it also carries label, toll cost and the points path. Null
     * gives "".
     */
    private static String routeToJsonWithLabel(RouteTrafficInfo pathInfo) {
        return pathInfo == null?"":"{\\\"pathId\\\":\\\"" + pathInfo.getRouteId() + "\\\",\\\"label\\\":\\\"" + pathInfo.getLabel() + "\\\",\\\"distance\\\":" + pathInfo.getDistance() + ",\\\"estimatedTime\\\":" + pathInfo.getEstimatedTime() + ",\\\"tollCost\\\":" + pathInfo.getTollCost() + ",\\\"trafficLightCount\\\":" + pathInfo.getTrafficLightCount() + ",\\\"points\\\":\\\"" + joinLatLngPath(pathInfo.getPoints()) + "\\\",\\\"trafficStatus\\\": \\\"" + trafficStatusToString(pathInfo.getSegments()) + "\\\"}";
    }

    /**
     * Loads the texture from asset car_model.jpg and vertex and texture coordinates from
     * car_model.obj through ObjModelLoader, then fixes the model length at 80. If the obj asset
     * cannot be read the error is printed and the options are returned with empty vertex lists.
     */
    public static GL3DModelOptions buildCarModelOptions(Context context) {
        GL3DModelOptions modelOptions = new GL3DModelOptions();
        modelOptions.textureDrawable(BitmapDescriptorFactory.fromAsset("car_model.jpg"));
        ArrayList<Float> vertexData = new ArrayList<Float>();
        ArrayList<Float> textureVertexData = new ArrayList<Float>();

        try {
            ObjModelLoader.loadObj(context.getAssets().open("car_model.obj"), vertexData, textureVertexData);
        } catch (IOException e) {
            e.printStackTrace();
        }

        modelOptions.vertexData(vertexData, textureVertexData).setModelFixedLength(80);
        return modelOptions;
    }

    /**
     * Snaps the route state onto the path, returning the matched point's index, the matched
     * position and whether the match is usable. Steps in order: a bearing-aware nearest match
     * within a limit of 20; when the route is over time, the last path point; a match near
     * currentPreferMatchPosition; and, only when enableShortestMatch is set, a plain nearest
     * match. An empty path gives an unusable match at the raw position; any exception, including a
     * null routeState, gives null.
     */
    public static LocationMatch2 matchLocationOnPath(List<LatLng> pathPointList, RouteState routeState, boolean enableShortestMatch, boolean isRouteOverTime, LatLng currentPreferMatchPosition) {
        try {
            if(pathPointList != null && pathPointList.size() != 0) {
                double maxDistance = 20.0D;
                Pair nearestPair = SpatialRelationUtil.calShortestDistancePoint(pathPointList, routeState.getPosition(), routeState.getBearing(), maxDistance);
                boolean enabled = true;
                LatLng nearestPoint;
                int matchIndex = 0;
                if(nearestPair != null) {
                    nearestPoint = (LatLng)nearestPair.second;
                    matchIndex = ((Integer)nearestPair.first).intValue();
                } else if(isRouteOverTime) {
                    matchIndex = pathPointList.size() - 1;
                    LatLng currentPosition = routeState.getPosition();
                    nearestPoint = pathPointList.get(matchIndex);
                    float distance = AMapUtils.calculateLineDistance(currentPosition, nearestPoint);
                    if(distance > 50.0F) {
                        nearestPoint = currentPosition;
                        enabled = false;
                    }
                } else {
                    // The preferred position is tried only when it is within 220 m of the current
                    // position; its match, if any, is returned as it is, and any error here falls
                    // through to the later steps.
                    try {
                        LocationMatch2 preferMatch = null;
                        if(currentPreferMatchPosition != null) {
                            double distance = (double)AMapUtils.calculateLineDistance(routeState.getPosition(), currentPreferMatchPosition);
                            if(distance <= 220.0D) {
                                preferMatch = nearestPointOnPath(pathPointList, currentPreferMatchPosition);
                            }
                        }

                        if(preferMatch != null) {
                            return preferMatch;
                        }
                    } catch (Throwable e) {
                    }

                    // Without shortest matching the method gives up with null, so callers must
                    // handle null even for a non-empty path.
                    if(!enableShortestMatch) {
                        return null;
                    }

                    Pair shortestPair = SpatialRelationUtil.calShortestDistancePoint(pathPointList, routeState.getPosition());
                    // No nearest point at all leaves index 0 and the first path point, still
                    // marked usable.
                    if(shortestPair == null) {
                        nearestPoint = pathPointList.get(matchIndex);
                    } else {
                        matchIndex = ((Integer)shortestPair.first).intValue();
                        nearestPoint = routeState.getPosition();
                        LatLng lastPoint2 = pathPointList.get(pathPointList.size() - 1);
                        // A match on the segment before the last point is checked against the end:
                        // more than 50 m from the last point moves the index to the last point,
                        // keeps the raw position and marks the match unusable; otherwise the
                        // projected point is used. Example: 10 points, match index 8 and 30 m from
                        // point 9 give index 8 with the projected point.
                        if(matchIndex == pathPointList.size() - 2) {
                            float lineDis = AMapUtils.calculateLineDistance(nearestPoint, lastPoint2);
                            if(lineDis > 50.0F) {
                                matchIndex = pathPointList.size() - 1;
                                enabled = false;
                            } else {
                                nearestPoint = (LatLng)shortestPair.second;
                            }
                        } else {
                            nearestPoint = (LatLng)shortestPair.second;
                        }
                    }
                }

                return new LocationMatch2(matchIndex, nearestPoint, enabled);
            } else {
                return new LocationMatch2(0, routeState.getPosition(), false);
            }
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Like routesToJson but each object comes from routeToJson, so only id, distance, time, light
     * count and traffic status are carried.
     */
    public static String routesToJsonArray(List<RouteTrafficInfo> routeTrafficInfos) {
        StringBuilder routesStrBuilder = new StringBuilder();
        routesStrBuilder.append("[");
        if(routeTrafficInfos != null && routeTrafficInfos.size() > 0) {
            Iterator iterator = routeTrafficInfos.iterator();

            while(iterator.hasNext()) {
                RouteTrafficInfo routeTrafficInfo = (RouteTrafficInfo)iterator.next();
                String strPathInfo = routeToJson(routeTrafficInfo);
                routesStrBuilder.append(strPathInfo).append(",");
            }

            routesStrBuilder.deleteCharAt(routesStrBuilder.length() - 1);
        }

        routesStrBuilder.append("]");
        return routesStrBuilder.toString();
    }

    /**
     * Built once from the SDK name and version and the package prefixes above. The check is not
     * synchronized, so two first calls at once may each build a config and the later assignment
     * stays; on failure null is returned and the next call tries again.
     */
    public static SdkConfig getSdkConfig() {
        if(sdkConfig == null) {
            try {
                SdkConfig.Builder builder = new SdkConfig.Builder("sctx", "5.3.0", "AMAP_SDK_Android_SCTX_5.3.0");
                builder.setVersion("5.3.0");
                builder.setEnabled(true);
                builder.setPackageNames(sdkPackageNames);
                sdkConfig = builder.build();
            } catch (Throwable e) {
                if(SdkLogger.verbose) {
                    e.printStackTrace();
                }
            }
        }

        return sdkConfig;
    }

    /**
     * Inclusive ranges, latitude -90 to 90 and longitude -180 to 180; unlike isLocationInRange,
     * (0,0) is accepted. A null point throws.
     */
    public static boolean isLatLngInRange(LatLng point) {
        double latitude = point.latitude;
        if(!(latitude > 90.0D) && !(latitude < -90.0D)) {
            double longitude = point.longitude;
            if(!(longitude > 180.0D) && !(longitude < -180.0D)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Plain nearest match of the given position on the path, marked usable; no match gives null,
     * an empty path gives an unusable match at the position itself, and any exception gives null.
     * matchLocationOnPath uses it for its preferred position.
     */
    public static LocationMatch2 nearestPointOnPath(List<LatLng> pathPointList, LatLng currentPreferMatchPosition) {
        try {
            if(pathPointList != null && pathPointList.size() != 0) {
                Pair nearestPair = SpatialRelationUtil.calShortestDistancePoint(pathPointList, currentPreferMatchPosition);
                if(nearestPair != null) {
                    LatLng matchPosition = (LatLng)nearestPair.second;
                    int matchIndex = ((Integer)nearestPair.first).intValue();
                    return new LocationMatch2(matchIndex, matchPosition, true);
                } else {
                    return null;
                }
            } else {
                return new LocationMatch2(0, currentPreferMatchPosition, false);
            }
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A location counts only when it is non-null, has error code 0 and passes isLocationInRange,
     * which also rejects exactly (0,0).
     */
    public static boolean isValidLocation(AMapLocation aMapLocation) {
        if(aMapLocation == null) {
            return false;
        } else if(aMapLocation.getErrorCode() != 0) {
            return false;
        } else {
            return isLocationInRange(aMapLocation);
        }
    }

    /**
     * Active network info from NetUtils; failures are passed to reportThrowable and give null.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo network = null;

        try {
            network = NetUtils.getActiveNetworkInfo(context);
        } catch (Throwable e) {
            reportThrowable(e, "Utils", "getNetWorkInfo");
        }

        return network;
    }

    /**
     * Same size and every pair within isNearlySameLatLng's tolerance; both null or empty counts as
     * the same, only one empty as different.
     */
    public static boolean isSamePath(List<LatLng> from, List<LatLng> to) {
        boolean isSrcListEmpty = isEmptyList(from);
        boolean isDesListEmpty = isEmptyList(to);
        if(isSrcListEmpty && isDesListEmpty) {
            return true;
        } else if(!isSrcListEmpty && !isDesListEmpty) {
            if(from.size() != to.size()) {
                return false;
            } else {
                int size = from.size();

                for(int i = 0; i < size; ++i) {
                    LatLng src = from.get(i);
                    LatLng des = to.get(i);
                    if(!isNearlySameLatLng(src, des)) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Writes the b0/wayPoints/start/end shape parseWayPointQuery reads, but with every quote
     * written as \" so the text can be embedded inside a JSON string; it must be unescaped before
     * parseWayPointQuery can read it. Returns null when the query has no content or on any error,
     * including a null query.
     */
    public static String wayPointQueryToJson(WayPointQuery wayPointQuery) {
        try {
            if(!wayPointQuery.hasContent()) {
                return null;
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("{");
                builder.append("\\\"b0\\\":{");
                List criticalPointList = wayPointQuery.getWaypoints();
                boolean criticalPointListAvailable = criticalPointList != null && criticalPointList.size() > 0;
                Poi startPoi;
                if(criticalPointListAvailable) {
                    builder.append("\\\"wayPoints\\\":[");
                    Iterator iterator = criticalPointList.iterator();

                    // Example: one waypoint at lat 39.9, lng 116.4, not arrived, blank poi id, dt
                    // 0 and tm 0, with no start or end, gives
                    // {\"b0\":{\"wayPoints\":[{\"pos\":\"116.4,39.9\",\"arrived\":false,\"dt\":0,\"tm\":0}]}}.
                    while(iterator.hasNext()) {
                        WayPoint wayPoint = (WayPoint)iterator.next();
                        builder.append("{\\\"pos\\\":\\\"");
                        builder.append(latLngToString(wayPoint.getPosition()));
                        builder.append("\\\",");
                        builder.append("\\\"arrived\\\":").append(wayPoint.isArrived()).append(",");
                        // The poiId key is written only for a non-blank id, so blank ids leave it
                        // out entirely rather than writing an empty value.
                        if(!isBlankString(wayPoint.getPoiId())) {
                            builder.append("\\\"poiId\\\":\\\"").append(wayPoint.getPoiId()).append("\\\",");
                        }

                        builder.append("\\\"dt\\\":").append(wayPoint.getDt()).append(",");
                        builder.append("\\\"tm\\\":").append(wayPoint.getTm());
                        builder.append("},");
                    }

                    builder.deleteCharAt(builder.length() - 1).append("]");
                }

                startPoi = wayPointQuery.getStartPoi();
                Poi endPoi = wayPointQuery.getEndPoi();
                // A comma goes before start only when wayPoints was written, and before end only
                // when start was, so the object never holds a leading or doubled comma.
                if(startPoi != null || endPoi != null) {
                    if(criticalPointListAvailable) {
                        builder.append(",");
                    }

                    if(startPoi != null) {
                        builder.append("\\\"start\\\":{\\\"pos\\\":\\\"");
                        builder.append(latLngToString(startPoi.getCoordinate())).append("\\\"");
                        // The start id is tested with TextUtils.isEmpty and the end id with
                        // isBlankString, so a literal "null" id is written for the start but left
                        // out for the end.
                        if(!TextUtils.isEmpty(startPoi.getPoiId())) {
                            builder.append(",\\\"poiId\\\":\\\"").append(startPoi.getPoiId()).append("\\\"}");
                        } else {
                            builder.append("}");
                        }
                    }

                    if(endPoi != null) {
                        if(startPoi != null) {
                            builder.append(",");
                        }

                        builder.append("\\\"end\\\":{\\\"pos\\\":\\\"");
                        builder.append(latLngToString(endPoi.getCoordinate())).append("\\\"");
                        if(!isBlankString(endPoi.getPoiId())) {
                            builder.append(",\\\"poiId\\\":\\\"").append(endPoi.getPoiId()).append("\\\"}");
                        } else {
                            builder.append("}");
                        }
                    }
                }

                builder.append("}}");
                return builder.toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Converts density-independent pixels with TypedValue unit 1, COMPLEX_UNIT_DIP, truncating the
     * result: 10 dp at density 2.75 gives 27.5 and then 27. Zero returns 0 without a lookup, a
     * null context returns the input unchanged, and a failure prints and returns the input.
     */
    public static int dipToPx(Context ctx, int dipValue) {
        if(dipValue == 0) {
            return 0;
        } else if(ctx == null) {
            return dipValue;
        } else {
            float scale = (float)dipValue;

            try {
                scale = TypedValue.applyDimension(1, scale, ctx.getResources().getDisplayMetrics());
            } catch (Exception e) {
                e.printStackTrace();
                return dipValue;
            }

            return (int)scale;
        }
    }

    /**
     * Float variant with the same truncation: 1.5 dp at density 3 gives 4.5 and then 4. With a
     * null context or on failure the dp value itself is truncated, so 1.5 becomes 1.
     */
    public static int dpToPxFloat(Context ctx, float dpValue) {
        if(dpValue == 0.0F) {
            return 0;
        } else if(ctx == null) {
            return (int)dpValue;
        } else {
            int scale = (int)dpValue;

            try {
                scale = (int)TypedValue.applyDimension(1, dpValue, ctx.getResources().getDisplayMetrics());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return scale;
        }
    }

    /**
     * Expands segments to one level per path point: size entries, 0 by default, where every index
     * from a segment's start up to but not including its end takes that segment's level. Later
     * segments overwrite earlier ones and indices at or past size are ignored. Example: segments
     * 0–5 at level 1 and 5–12 at level 3 with size 8 give [1,1,1,1,1,3,3,3]. A negative size
     * throws.
     */
    public static List<Integer> expandTrafficStatus(List<CongestionSegment> segments, int size) {
        ArrayList statusWithIndicates = new ArrayList(size);

        for(int i = 0; i < size; ++i) {
            statusWithIndicates.add(Integer.valueOf(0));
        }

        if(segments != null && segments.size() != 0) {
            Iterator iterator = segments.iterator();

            while(iterator.hasNext()) {
                CongestionSegment congestionSegment = (CongestionSegment)iterator.next();
                if(congestionSegment != null) {
                    for(int j = congestionSegment.startOffset; j < congestionSegment.endOffset; ++j) {
                        if(j < size) {
                            statusWithIndicates.set(j, Integer.valueOf(congestionSegment.congestionLevel));
                        }
                    }
                }
            }
        }

        return statusWithIndicates;
    }

    /**
     * Builds a TrackQuery from a track reply. Missing strings come back as "" from optString,
     * missing numbers as 0 and a missing direction as NaN from optDouble. The light count falls
     * back to the "light" key when "trafficLightCount" is 0 or absent.
     */
    public static TrackQuery parseTrackQuery(JSONObject jsonObject, int orderStatus, String selfUserId) throws JSONException {
        String positionStr = jsonObject.optString("position");
        float direction = (float)jsonObject.optDouble("direction");
        String pathPointsStr = jsonObject.optString("points");
        jsonObject.optString("links");
        String userInfosStr = jsonObject.optString("userinfos");
        String dataversion = jsonObject.optString("dataversion");
        String strNaviPathsInfoJson = jsonObject.optString("navipaths");
        String strNaviPathsInstJson = jsonObject.optString("navipathsInst");
        int distance = jsonObject.optInt("distance");
        int duration = jsonObject.optInt("duration");
        int tollCost = jsonObject.optInt("tollCost");
        int trafficLightCount = jsonObject.optInt("trafficLightCount");
        if(trafficLightCount == 0) {
            trafficLightCount = jsonObject.optInt("light");
        }

        String mainOrderEndStr = jsonObject.optString("mainOrderEnd");
        TrackQuery query = new TrackQuery();
        query.position = parseLatLng(positionStr);
        query.direction = direction;
        query.points = parseLatLngList(pathPointsStr);
        // The route id is read only when the points list is non-empty, so a reply without points
        // leaves routeId unset.
        if(query.points != null && query.points.size() > 0) {
            query.routeId = jsonObject.optString("pathId");
        }

        query.tollCost = tollCost;
        query.trafficLightCount = trafficLightCount;
        query.dataVersion = dataversion;
        // Order matters: distance and duration are set first so that parseUserInfos, for order
        // status 1, can replace them with the self user's values, or reset both to 0 when the text
        // holds no entry for the self user.
        query.remainingDistance = distance;
        query.estimatedTime = duration;
        if(!isBlankString(userInfosStr)) {
            if(orderStatus == 1) {
                List userInfos = parseUserInfos(query, userInfosStr, selfUserId);
                if(userInfos != null && userInfos.size() > 0) {
                    query.userInfos = userInfos;
                }
            } else {
                // For any other order status the same text is read as waypoint JSON through
                // parseWayPointQuery, so userInfos stays unset.
                query.endpoint = parseWayPointQuery(userInfosStr);
            }
        }

        if(jsonObject.has("yawtime")) {
            query.yawTime = jsonObject.getString("yawtime");
        }

        if(jsonObject.has("trafficstatus")) {
            query.trafficStatus = jsonObject.getString("trafficstatus");
        }

        if(jsonObject.has("tstime")) {
            query.tsTime = jsonObject.getString("tstime");
        }

        // "uploadtime" is preferred and "timestamp" is read only when it is absent.
        if(jsonObject.has("uploadtime")) {
            query.uploadTime = jsonObject.getString("uploadtime");
        } else if(jsonObject.has("timestamp")) {
            query.uploadTime = jsonObject.getString("timestamp");
        }

        if(jsonObject.has("orderstatus")) {
            query.orderStatus = jsonObject.getInt("orderstatus");
        }

        if(jsonObject.has("orderChangeTime")) {
            query.orderChangeTime = jsonObject.getString("orderChangeTime");
        }

        // Main routes come from "navipaths" and alternatives from "navipathsInst"; the update time
        // is read only when the main routes parsed to a non-null list.
        query.mainSegments = parseRoutesJson(strNaviPathsInfoJson);
        if(query.mainSegments != null) {
            query.naviPathUpdateTime = jsonObject.optString("naviPathUpdateTime");
        }

        query.altSegments = parseRoutesJson(strNaviPathsInstJson);
        query.mainOrderEnd = parseLatLng(mainOrderEndStr);
        return query;
    }

    /**
     * Missing ints give 0 and missing strings "", except ferry, routeUserType, disableEndDispatch
     * and bizScene, which default to -1 so their absence differs from 0. viaInfo is text holding a
     * JSON array; malformed text or a non-object element throws JSONException to the caller. A
     * blank start or end location leaves that point unset.
     */
    public static SelectRouteQueryParams parseSelectRouteRequest(JSONObject selectRouteRequestJson) throws JSONException {
        SelectRouteQueryParams querySelect = new SelectRouteQueryParams();
        querySelect.routeId = selectRouteRequestJson.optString("routeID");
        querySelect.requestId = selectRouteRequestJson.optString("requestId");
        querySelect.selectSource = selectRouteRequestJson.optInt("selectSource");
        querySelect.orderStatus = selectRouteRequestJson.optInt("orderStatus");
        querySelect.strategy = selectRouteRequestJson.optInt("strategy");
        querySelect.type = selectRouteRequestJson.optInt("type");
        querySelect.bin = selectRouteRequestJson.optString("bin");
        JSONObject startPointJsonObj = selectRouteRequestJson.optJSONObject("startPoint");
        if(startPointJsonObj != null) {
            String startPointLatLngStr = startPointJsonObj.optString("location");
            if(!isBlankString(startPointLatLngStr)) {
                querySelect.startPoint = parseLatLng(startPointLatLngStr);
            }
        }

        JSONObject endPointJsonObj = selectRouteRequestJson.optJSONObject("endPoint");
        if(endPointJsonObj != null) {
            String endPointLatLngStr = endPointJsonObj.optString("location");
            if(!isBlankString(endPointLatLngStr)) {
                querySelect.endPoint = parseLatLng(endPointLatLngStr);
            }
        }

        String viaInfo = selectRouteRequestJson.optString("viaInfo");
        if(!isBlankString(viaInfo)) {
            JSONArray viaInfoArr = new JSONArray(viaInfo);
            querySelect.viaInfos = new ArrayList(viaInfoArr.length());

            for(int i = 0; i < viaInfoArr.length(); ++i) {
                JSONObject wayPointJsonObj = viaInfoArr.getJSONObject(i);
                WayPointInfo2 wayPointObj = new WayPointInfo2();
                wayPointObj.setType(wayPointJsonObj.optString("type"));
                wayPointObj.setName(wayPointJsonObj.optString("name"));
                wayPointObj.setPoiId(wayPointJsonObj.optString("poiId"));
                wayPointObj.setTypeCode(wayPointJsonObj.optString("typeCode"));
                String wayPointString = wayPointJsonObj.optString("point");
                if(!isBlankString(wayPointString)) {
                    LatLng wayPointLatLng = parseLatLng(wayPointString);
                    wayPointObj.setLocation(wayPointLatLng);
                }

                // Each via entry is added even when it has no location, so the list length always
                // equals the array length.
                querySelect.viaInfos.add(wayPointObj);
            }
        }

        querySelect.ferry = selectRouteRequestJson.optInt("ferry", -1);
        querySelect.routeUserType = selectRouteRequestJson.optInt("routeUserType", -1);
        querySelect.disableEndDispatch = selectRouteRequestJson.optInt("disableEndDispatch", -1);
        querySelect.bizScene = selectRouteRequestJson.optInt("bizScene", -1);
        return querySelect;
    }

    /**
     * Variant of parseRoutesJson for select-route replies, keyed routeID, costTime, tolls, lights
     * and traffic. Unlike parseRoutesJson, an empty array gives null here; only the first route is
     * marked available, and a non-numeric value inside points or traffic throws
     * NumberFormatException past the JSONException catch.
     */
    private static List<RouteTrafficInfo> parseRoutes(String pathInfoStr) {
        try {
            if(isBlankString(pathInfoStr)) {
                return null;
            } else {
                JSONArray routesArr = new JSONArray(pathInfoStr);
                if(routesArr.length() > 0) {
                    ArrayList routes = new ArrayList();

                    for(int i = 0; i < routesArr.length(); ++i) {
                        JSONObject routeJson = routesArr.optJSONObject(i);
                        if(routeJson != null) {
                            RouteTrafficInfo pathInfo = new RouteTrafficInfo();
                            pathInfo.setRouteId(routeJson.optString("routeID"));
                            pathInfo.setDistance(routeJson.optInt("distance"));
                            pathInfo.setEstimatedTime(routeJson.optInt("costTime"));
                            pathInfo.setTollCost(routeJson.optInt("tolls"));
                            pathInfo.setLabel(routeJson.optString("label"));
                            pathInfo.setTrafficLightCount(routeJson.optInt("lights"));
                            String points = routeJson.optString("points");
                            pathInfo.setPoints(parseLatLngList(points));
                            String label = routeJson.optString("label");
                            pathInfo.setLabel(label);
                            String trafficStatus = routeJson.optString("traffic");
                            pathInfo.setSegments(parseTrafficStatus(trafficStatus));
                            if(i == 0) {
                                pathInfo.setAvailable(true);
                            } else {
                                pathInfo.setAvailable(false);
                            }

                            routes.add(pathInfo);
                        }
                    }

                    return routes;
                } else {
                    return null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reduced route object with escaped quotes: id, distance, time, light count and traffic status
     * only. Null gives "".
     */
    private static String routeToJson(RouteTrafficInfo pathInfo) {
        return pathInfo == null?"":"{\\\"pathId\\\":\\\"" + pathInfo.getRouteId() + "\\\",\\\"distance\\\":" + pathInfo.getDistance() + ",\\\"estimatedTime\\\":" + pathInfo.getEstimatedTime() + ",\\\"trafficLightCount\\\":" + pathInfo.getTrafficLightCount() + ",\\\"trafficStatus\\\": \\\"" + trafficStatusToString(pathInfo.getSegments()) + "\\\"}";
    }

    /**
     * Concatenates deviceId, the decimal requestCode and bin with no separators before hashing, so
     * "dev1", 3 and "abc" hash the text "dev13abc"; null parts become the text "null".
     */
    public static String encodeSignature(String deviceId, int requestCode, String bin) {
        String encodeString = deviceId + requestCode + bin;
        return HashUtils.digest(encodeString);
    }

    /**
     * Needs orderId and userId, else returns null. An endTime of 0 means now; every request asks
     * for page 1. Statistics are reported before the request runs. A result with errorCode 10000
     * returns at once, but other results are returned too, so callers must check errorCode. An
     * SctxException becomes a result carrying its code and message; any other throwable is printed
     * and whatever result was set, usually null, is returned.
     */
    public static TrSearchResult queryTrackPoints(Context ctx, String orderId, int orderStatus, String userId, long startTime, long endTime, boolean degrade) {
        if(!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(userId)) {
            SdkLogger.logInfo(degrade, "执行查询历史轨迹，startTime: " + startTime + ", endTime: " + endTime, LogRecord.create(new OrderLogInfo(orderId, orderStatus), new CallLog(false, "SCTXUtil", "doQueryTrackPoints")));
            TrSearchRequest request = new TrSearchRequest();
            request.startTime = startTime;
            request.endTime = endTime == 0L?System.currentTimeMillis():endTime;
            request.page = 1;
            request.orderId = orderId;
            request.deviceId = CryptoUtils.getDeviceId(ctx);
            request.userId = userId;
            TrSearchResult result = null;

            try {
                StatisticReporter.reportTrace(ctx, orderId, orderStatus, null, userId, request.startTime, request.endTime, degrade?1:0);
                result = executeTrackQuery(ctx, request, degrade);
                if(result != null && result.errorCode == 10000) {
                    return result;
                }
            } catch (SctxException e) {
                if(result == null) {
                    result = new TrSearchResult();
                    result.errorCode = e.getErrorCode();
                    result.errorMessage = e.getErrorMessage();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * A null request is rejected with an SctxException carrying an invalid-parameter message;
     * otherwise the search runs through TrackSearchRequest and its result is returned to the
     * caller.
     */
    private static TrSearchResult executeTrackQuery(Context context, TrSearchRequest searchRequest, boolean degrade) throws SctxException {
        if(searchRequest == null) {
            throw new SctxException("无效的参数 - IllegalArgumentException");
        } else {
            TrackSearchRequest searchTask = new TrackSearchRequest(context, searchRequest, degrade);
            return searchTask.execute();
        }
    }

    /**
     * Maps fields as the code names them: "location" to location, "time" to address, "accuracy" to
     * distance and, for a single order, "subOrderId" to cityName; otherwise userInfos comes from
     * the carSharing array. A non-numeric top-level accuracy throws NumberFormatException to the
     * caller.
     */
    public static UserInfoQuery parseUserInfoQuery(JSONObject jsonObject, boolean isSingleOrder) {
        UserInfoQuery queryParams = new UserInfoQuery();
        String latLngString = jsonObject.optString("location");
        if(!TextUtils.isEmpty(latLngString)) {
            queryParams.location = parseLatLng(latLngString);
        }

        queryParams.address = jsonObject.optString("time");
        String accuracy = jsonObject.optString("accuracy");
        if(!TextUtils.isEmpty(accuracy)) {
            queryParams.distance = Double.parseDouble(accuracy);
        }

        if(isSingleOrder) {
            queryParams.cityName = jsonObject.optString("subOrderId");
        } else {
            parseCarSharing(jsonObject, queryParams);
        }

        return queryParams;
    }

    /**
     * Each object element becomes a UserInfoItem and other elements are skipped. The list is
     * assigned only after the loop, so one failure, such as a non-numeric accuracy, drops the
     * whole array, and an array with no usable items leaves userInfos unset.
     */
    private static void parseCarSharing(JSONObject jsonObject, UserInfoQuery queryParams) {
        try {
            JSONArray carSharingArr = jsonObject.optJSONArray("carSharing");
            if(carSharingArr != null && carSharingArr.length() > 0) {
                int arrLength = carSharingArr.length();
                ArrayList userInfoList = new ArrayList();

                for(int i = 0; i < arrLength; ++i) {
                    JSONObject subUserObject = carSharingArr.optJSONObject(i);
                    if(subUserObject != null) {
                        UserInfoItem sharingItem = new UserInfoItem();
                        String locationString = subUserObject.optString("location");
                        if(!TextUtils.isEmpty(locationString)) {
                            sharingItem.setLocation(parseLatLng(locationString));
                        }

                        String accuracy = subUserObject.optString("accuracy");
                        if(!TextUtils.isEmpty(accuracy)) {
                            sharingItem.setAccuracy(Double.parseDouble(accuracy));
                        }

                        sharingItem.setTime(subUserObject.optString("time"));
                        sharingItem.setSubOrderId(subUserObject.optString("subOrderId"));
                        userInfoList.add(sharingItem);
                    }
                }

                if(userInfoList.size() > 0) {
                    queryParams.userInfos = userInfoList;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * A blank pattern becomes "yyyy-MM-dd HH:mm:ss", formatted with Locale.CHINA; t of 0 or less
     * means the current time. An invalid pattern leaves the formatter null and the result is the
     * text "NULL".
     */
    public static String formatTime(long t, String t_f) {
        if(TextUtils.isEmpty(t_f)) {
            t_f = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat formatter = null;

        try {
            formatter = new SimpleDateFormat(t_f, Locale.CHINA);
            formatter.applyPattern(t_f);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if(t <= 0L) {
            t = System.currentTimeMillis();
        }

        return formatter == null?"NULL":formatter.format(Long.valueOf(t));
    }

    /**
     * A Poi counts when it has either a coordinate or a non-empty poi id; null, or neither, is
     * invalid.
     */
    public static boolean isValidPoi(Poi poi) {
        if(poi == null) {
            return false;
        } else if(poi.getCoordinate() == null && TextUtils.isEmpty(poi.getPoiId())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes the object into a pooled Parcel, marshals the bytes and encodes them with Base64 flag
     * 0, DEFAULT, which inserts line breaks; base64ToParcelable decodes with the same flag. Any
     * failure returns null.
     */
    public static String parcelableToBase64(Parcelable parcelable) {
        try {
            Parcel parcel = Parcel.obtain();
            parcelable.writeToParcel(parcel, 0);
            byte[] data = parcel.marshall();
            parcel.recycle();
            return new String(Base64.encode(data, 0), "utf-8");
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses parcelableToBase64. setDataPosition(0) is needed because unmarshall leaves the read
     * position at the end, so the creator would otherwise read nothing; the finally block returns
     * the Parcel to the pool whether creation succeeds or not. Null input or bad Base64 gives
     * null.
     */
    public static <T extends Parcelable> T base64ToParcelable(String base64ParcelableStr, Parcelable.Creator<T> creator) {
        try {
            byte[] raw = base64ParcelableStr.getBytes("utf-8");
            byte[] bytes = Base64.decode(raw, 0);
            Parcel p = Parcel.obtain();
            try {
                p.unmarshall(bytes, 0, bytes.length);
                p.setDataPosition(0);
                T result = creator.createFromParcel(p);
                return result;
            } finally {
                p.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the cached log configuration stored under a fixed key and version tag through
     * PreferenceUtils; empty text gives null, and text that fails to decode also gives null
     * through base64ToParcelable. A verbose build logs the loaded values.
     */
    public static LogConfig2 loadLogConfig(Context ctx, boolean degratVehicle) {
        String LOG_CONFIG_KEY = "amap_sctx_config_log";
        String LOG_SP_VERSION = "log_5.3.0";
        String logConfigFileSpText = PreferenceUtils.getAppStringPref(ctx, LOG_CONFIG_KEY, LOG_SP_VERSION);
        if(TextUtils.isEmpty(logConfigFileSpText)) {
            return null;
        } else {
            LogConfig2 logConfig = base64ToParcelable(logConfigFileSpText, LogConfig2.CREATOR);
            if(SdkLogger.verbose && logConfig != null) {
                SdkLogger.logDebug(degratVehicle, "读取缓存中日志参数!" + logConfig.toString(), LogRecord.create(null, new CallLog(false, "SCTXUtil", "getLogConfigFromSp")));
            }

            return logConfig;
        }
    }

    /**
     * A random UUID as 32 lowercase hex characters with the dashes removed; "" if generation
     * fails.
     */
    public static String generateUuid() {
        String strUUID = "";

        try {
            strUUID = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return strUUID;
    }

    /**
     * Recycles only on API level 10 and below, and only if not already recycled; on later levels
     * it returns without touching the bitmap, leaving it to garbage collection. Null is ignored.
     */
    public static void recycleBitmap(Bitmap bmp) {
        if(bmp != null) {
            if(Build.VERSION.SDK_INT > 10) {
                return;
            }

            if(!bmp.isRecycled()) {
                bmp.recycle();
            }

        }
    }

    /**
     * Works in place: the caller's array is overwritten by the unmasking loop, so the same array
     * cannot be decrypted a second time. After unmasking, fixed offsets give version 0–4, hash
     * 4–36 and seconds 36–46, read and discarded, then key 46–62, IV 62–78 and ciphertext from 78,
     * following 4+32=36, +10=46, +16=62, +16=78. Any failure returns EMPTY_BYTES.
     */
    public static byte[] decryptPayload(byte[] encryptData) {
        try {
            String keyString = "l";
            byte[] bKey = keyString.getBytes("utf-8");
            int dataLen = encryptData.length;
            int keyLen = bKey.length;

            // Each byte is XORed with the key string's bytes in turn, cycling through them by
            // position.
            for(int i = 0; i < dataLen; ++i) {
                encryptData[i] = (byte)(encryptData[i] ^ bKey[i % keyLen]);
            }

            new String(copyBytesRange(encryptData, 0, 4));
            new String(copyBytesRange(encryptData, 4, 36));
            new String(copyBytesRange(encryptData, 36, 46));
            byte[] keyBytes = copyBytesRange(encryptData, 46, 62);
            byte[] ivBytes = copyBytesRange(encryptData, 62, 78);
            byte[] dataBytes = copyBytesRange(encryptData, 78, encryptData.length);
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; a wrong key, IV or padding throws and ends in
            // EMPTY_BYTES.
            cipher.init(2, skeySpec, iv);
            byte[] original = cipher.doFinal(dataBytes);
            return original;
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY_BYTES;
        }
    }

    /**
     * Copies [from, end) after raising from to 0 and lowering end to the array length: for a
     * 100-byte array, (46, 62) gives 16 bytes; for 50 bytes, 4; for 40 bytes, the range is empty
     * and EMPTY_BYTES is returned. A null source gives null.
     */
    public static byte[] copyBytesRange(byte[] sourceBytes, int from, int end) {
        if(sourceBytes == null) {
            return null;
        } else {
            if(from < 0) {
                from = 0;
            }

            if(end > sourceBytes.length) {
                end = sourceBytes.length;
            }

            int resultLength = end - from;
            if(resultLength <= 0) {
                return EMPTY_BYTES;
            } else {
                byte[] resultBytes = new byte[resultLength];
                System.arraycopy(sourceBytes, from, resultBytes, 0, resultLength);
                return resultBytes;
            }
        }
    }

    /**
     * Calls tagged "reportError" are ignored entirely. The stack trace is printed only in debug
     * builds; a SilentException stops there, while any other throwable goes to ErrorReporter.
     * Errors raised while reporting are swallowed and printed only in debug.
     */
    public static void reportThrowable(Throwable t, String classPath, String methodName) {
        if(!"reportError".equals(methodName)) {
            try {
                if(CoreConfig.debug) {
                    t.printStackTrace();
                }

                if(t instanceof SilentException) {
                    return;
                }

                ErrorReporter.report(t, classPath, methodName);
            } catch (Throwable e) {
                if(CoreConfig.debug) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Rejects exactly (0,0) and anything outside longitude -180 to 180 or latitude -90 to 90,
     * bounds inclusive; a null location throws.
     */
    public static boolean isLocationInRange(AMapLocation location) {
        double lng = location.getLongitude();
        double lat = location.getLatitude();
        if(lng == 0.0D && lat == 0.0D) {
            return false;
        } else if(lng > 180.0D) {
            return false;
        } else if(lat > 90.0D) {
            return false;
        } else if(lng < -180.0D) {
            return false;
        } else if(lat < -90.0D) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Spherical law of cosines: the central angle acos(sin φ1 sin φ2 + cos φ1 cos φ2 cos Δλ) times
     * the sphere radius 6370996.81, so the result is in that radius's units. Each point is given
     * longitude first. Example: two equator points one degree apart give an angle of 0.0174533 rad
     * and about 111195.
     */
    public static double calcGreatCircleDistance(double lng1, double lat1, double lng2, double lat2) {
        double iCenterLng1 = Math.toRadians(lng1);
        double iCenterLat1 = Math.toRadians(lat1);
        double iCenterLng2 = Math.toRadians(lng2);
        double iCenterLat2 = Math.toRadians(lat2);
        double dGreatCircleDistance = Math.acos(Math.sin(iCenterLat1) * Math.sin(iCenterLat2) + Math.cos(iCenterLat1) * Math.cos(iCenterLat2) * Math.cos(iCenterLng2 - iCenterLng1)) * 6370996.81D;
        return dGreatCircleDistance;
    }

    /**
     * Under 1000 the value is shown whole in metres; from 1000 it is rounded to tenths of a
     * kilometre, and the decimal is dropped when it is 0. Examples: 999 gives "999米", 1250 gives
     * 13 tenths and "1.3公里", 2000 gives 20 tenths and "2公里"; 0 or less gives "0米".
     */
    public static String formatDistance(int distance) {
        if(distance <= 0) {
            return "0米";
        } else if((double)distance < 1000.0D) {
            return distance + "米";
        } else {
            long tmpDistance = Math.round((double)distance / 100.0D);
            double desT = (double)tmpDistance % 10.0D;
            return desT == 0.0D?String.valueOf(tmpDistance / 10L) + "公里":String.valueOf((double)tmpDistance / 10.0D) + "公里";
        }
    }

    /**
     * Truncates toward zero to two decimals through a long after widening to double: 3.14159 gives
     * 3.14 and -2.567 gives -2.56.
     */
    public static float roundTo2Decimals(float t) {
        double scaled = t * 100.0D;
        t = (float)((double)((long)scaled) / 100.0D);
        return t;
    }

    /**
     * Truncates toward zero to three decimals through a long: 1.23456789 gives 1.234 and -1.23456
     * gives -1.234.
     */
    public static double roundTo3Decimals(double t) {
        t *= 1000.0D;
        t = (double)((long)t) / 1000.0D;
        return t;
    }

    /**
     * Truncates toward zero to six decimals through a long: 116.3974039 gives 116.397403.
     */
    public static double roundTo6Decimals(double t) {
        t *= 1000000.0D;
        t = (double)((long)t) / 1000000.0D;
        return t;
    }
}
