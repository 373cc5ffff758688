/*
 * Draws a driving route on an AMap map and keeps it in step with the car. It manages one
 * traffic-textured route line, a trace of the passed path, and a list of alternative RoutePolyline
 * entries that can be tapped to select one. updatePolylines is the per-tick entry point: it
 * redraws the passed trace, then either draws the single route line (before updateRoutes has
 * loaded entries) or trims every entry up to the car's position. Trim positions are fractional
 * point indices computed by calcShownRatio. routeEntries is guarded by its own lock, and
 * updateRoutes and updatePolylines also lock the instance. In readOnly mode, clicks, selection,
 * zooming and the single route line are skipped.
 */
package com.amap.sctx.overlay.routepolyline;

import android.text.TextUtils;
import android.util.Pair;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.sctx.core.routeinfo.CongestionSegment;
import com.amap.sctx.core.routeinfo.RouteTrafficInfo;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.utils.SCTXUtil;
import com.cynetia.log.SLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ErrorReporter;

public class DriveRoutePolyline implements AMap.OnPolylineClickListener {
    private boolean debug;
    //路径Polyline
    private Polyline routePolyline = null;
    //导航过程中显示已走轨迹Polyline
    private Polyline passedPolyline = null;
    //多条路线的Polyline
    private List<RoutePolyline> routeEntries = new ArrayList();
    private AMap map;
    private PolylineOptions passedOptions = null;
    /**
     * Congestion segments last used to draw the single route line. routeInfosChanged compares
     * against them so texture indexes are recomputed only when traffic differs, and clearRoute
     * resets this to null.
     */
    private List<CongestionSegment> lastRouteInfos = null;
    private RouteSelectListener selectListener;
    private PolylineStyle style;
    /**
     * Set once updateRoutes has built entries. From then on updatePolylines stops drawing the
     * single route line and only trims the entries.
     */
    private boolean routesLoaded = false;
    private boolean readOnly = false;

    /**
     * The click listener is registered only when not read-only. passedOptions is built once here
     * and reused for every passed-trace redraw; it stays null without a style, which makes
     * drawPassedLine draw nothing.
     */
    public DriveRoutePolyline(AMap map, PolylineStyle style, RouteSelectListener callback, boolean debug, boolean readOnly) {
        this.debug = debug;
        this.map = map;
        this.style = style;
        this.selectListener = callback;
        if (!readOnly)
            registerClickListener();
        buildPassedOptions();
        this.readOnly = readOnly;
    }

    private void buildPassedOptions() {
        if (style == null) {
            return;
        }
        // The visible part of the trace is set later through setShownRatio on each added polyline,
        // as the car advances.
        passedOptions = new PolylineOptions()
                .zIndex(style.getPassedZIndex())
                .width(style.getLineWidth())
                .setCustomTexture(style.getPassedTraceDescriptor())
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound) //连接类型
                .lineCapType(PolylineOptions.LineCapType.LineCapRound)    //端点类型
                .setShownRatio(0);
    }

    public void registerClickListener() {
        if (map != null)
            map.addOnPolylineClickListener(this);
    }

    /**
     * Replaces all entries: old polylines are removed from the map before the list is cleared, and
     * null route infos are skipped. A null or empty list returns false and leaves the existing
     * entries and routesLoaded untouched.
     */
    public synchronized boolean updateRoutes(List<RouteTrafficInfo> routes) {
        if (routes == null || routes.size() == 0)
            return false;
        synchronized (routeEntries) {
            if (routeEntries.size() > 0) {
                for (RoutePolyline polyline : routeEntries) {
                    polyline.removePolyline();
                }
                routeEntries.clear();
            }
            for (RouteTrafficInfo routeInfo : routes) {
                if (routeInfo != null) {
                    RoutePolyline polyline = new RoutePolyline(routeInfo, map, style);
                    routeEntries.add(polyline);
                }
            }
        }
        routesLoaded = true;
        return true;
    }

    /**
     * Checks the single route line, then the passed trace, then each entry, and returns true at
     * the first visible one. Returns false when none exists or none is visible.
     */
    public boolean hasVisiblePolyline() {
        boolean visible = false;
        if (routePolyline != null) {
            visible = routePolyline.isVisible();
            if (visible) {
                return visible;
            }
        }
        if (passedPolyline != null) {
            visible = passedPolyline.isVisible();
            if (visible) {
                return visible;
            }
        }
        if (routeEntries == null) {
            return visible;
        }
        synchronized (routeEntries) {
            if (routeEntries.size() > 0) {
                for (RoutePolyline polyline : routeEntries) {
                    visible = polyline.getPolyline().isVisible();
                    if (visible) {
                        return visible;
                    }
                }
            }
        }
        return visible;
    }


    public void removePassedPolyline() {
        if (passedPolyline != null) {
            passedPolyline.remove();
            passedPolyline = null;
        }
    }

    public void unregisterClickListener() {
        if (map != null)
            map.removeOnPolylineClickListener(this);
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        if (routeEntries == null) {
            return;
        }
        synchronized (routeEntries) {
            if (routeEntries.size() > 0) {
                for (RoutePolyline routePolyline : routeEntries) {
                    if (polyline.getId().equals(routePolyline.getPolylineId())) {
                        selectRoute(String.valueOf(routePolyline.getRouteId()));
                    }
                }
            }
        }
    }

    /**
     * points is the remaining route, carLinkIndex the index of the point that starts the car's
     * current segment, and passedPoints the history before the route start. limitUserLoc forces a
     * rebuild of the passed trace and of the single route line; without it only textures and shown
     * ranges change. Any failure is reported through ErrorReporter rather than thrown.
     */
    public synchronized void updatePolylines(CopyOnWriteArrayList<LatLng> points, LatLng carLoc, List<CongestionSegment> routeInfos, int carLinkIndex, boolean carIsVisible, List<LatLng> passedPoints, boolean isShowPassedObject, boolean limitUserLoc, boolean ignoreUserLoc) {
        if (points == null || map == null) return;
        try {
            int size = points.size();
            // An index equal to size is still accepted; calcShownRatio then clamps it to the last
            // point.
            if (carLinkIndex > size) {
                return;
            }
            float fromRouteOffsetRatio = 0f;
            // The offset is a fractional index along points: 2.4 means 40% of the way from point 2
            // to point 3. It stays 0 unless ignoreUserLoc is set and a car location is given.
            if (ignoreUserLoc && carLoc != null) {
                fromRouteOffsetRatio = calcShownRatio(points, carLinkIndex, carLoc);
            }
            float shownRatio = 0f;
            //画已走路线
            if (limitUserLoc && carIsVisible) {
                // The trace is rebuilt from the history followed by the whole remaining route, so
                // its point count is passedPoints.size() plus size.
                if (passedPoints != null && passedPoints.size() != 0) {
                    SdkLogger.logInfo(debug, "\u6dfb\u52a0\u5386\u53f2\u8f68\u8ff9", LogRecord.create(null, new CallLog(false, "DriveRoutePolyline", "updatePolylines")));
                    List<LatLng> totalPassedPoints = new ArrayList<>();
                    totalPassedPoints.addAll(passedPoints);
                    totalPassedPoints.addAll(points);
                    drawPassedLine(totalPassedPoints);
                } else {
                    drawPassedLine(points);
                }
            }
            if (carIsVisible) {
                if (passedPolyline != null) {
                    // The trace's shown ratio is its point count minus the points still ahead of
                    // the car. Example: 5 history points, 10 route points and an offset of 2.4
                    // give 15 trace points with 7.6 ahead, so 7.4 is shown, ending at the car.
                    shownRatio = (size - fromRouteOffsetRatio);
                    List<LatLng> passlatlngs = passedPolyline.getPoints();
                    int passedSize = SCTXUtil.isEmptyList(passlatlngs) ? 0 : passlatlngs.size();
                    shownRatio = passedSize > 0 ? (passedSize - shownRatio) : 0f;
                }
            }

            // Until entries are loaded, the single route line is used. A forced update redraws it
            // and records routeInfos; otherwise only its textures change, and only when traffic
            // differs from the last draw.
            if (!routesLoaded && !readOnly) {
                if (limitUserLoc) {
                    // When the passed object is not shown, the line starts from point 0 instead of
                    // the car offset.
                    drawRoutePolyline(points, routeInfos, isShowPassedObject ? fromRouteOffsetRatio : 0, shownRatio, true);
                    lastRouteInfos = routeInfos;
                    return;
                }
                if (routeInfosChanged(routeInfos)) {
                    updateTextureIndex(routeInfos, size);
                }
            }
            // The trimming below runs only when the passed object is shown and the car offset
            // still lies inside the route.
            if (!isShowPassedObject) return;
            //已经走过距离大于设置的路线距离，则不画Polyline
            if (fromRouteOffsetRatio < size && ignoreUserLoc) {
                //绘制路线及已走轨迹
                if (passedPolyline != null && shownRatio > 0) {
                    passedPolyline.setShownRatio(shownRatio);
                }
                if (readOnly)
                    return;
                if (routePolyline != null) {
                    // The single route line is cut to run from the car offset to the last point.
                    // The entries are then trimmed, each against its own geometry.
                    routePolyline.setShownRange(fromRouteOffsetRatio, size - 1);
                }
                if (routeEntries != null) {
                    updateEntriesProgress(carLoc, ignoreUserLoc);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, "DriveRoutePolyline", "updatePolylines");
        }
    }

    /**
     * Two nulls count as unchanged, and a single null as changed. Lists of different size differ;
     * otherwise segments are compared pairwise with equals, skipping positions where the new
     * segment is null.
     */
    private boolean routeInfosChanged(List<CongestionSegment> routeInfos) {
        if (routeInfos == null && lastRouteInfos == null) {
            return false;
        }
        if (routeInfos != null && lastRouteInfos != null) {
            int size = routeInfos.size();
            int lastSize = lastRouteInfos.size();
            if (size != lastSize) {
                return true;
            }
            for (int i = 0; i < size; i++) {
                CongestionSegment current = routeInfos.get(i);
                CongestionSegment last = lastRouteInfos.get(i);
                if (current == null) {
                    continue;
                }
                if (!current.equals(last)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Options for the single route line, textured with the selected-route textures. Returns null
     * without a style.
     */
    private PolylineOptions buildRoutePolylineOptions() {
        if (style == null) {
            return null;
        }
        return new PolylineOptions()
                .zIndex(style.getRouteZIndex())
                .width(style.getLineWidth())
                .setCustomTextureList(style.getSelectedTextures())
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                .lineCapType(PolylineOptions.LineCapType.LineCapRound);
    }

    /**
     * Marks every entry whose route id equals routeId as primary and notifies the listener for
     * each one; all other entries are marked not primary. An id with no match therefore clears the
     * primary flag on every entry.
     */
    public void selectRoute(String routeId) {
        if (readOnly)
            return;
        if (routeEntries == null) {
            return;
        }
        synchronized (routeEntries) {
            if (routeEntries.size() > 0) {
                for (RoutePolyline routePolyline : routeEntries) {
                    if (TextUtils.equals(routePolyline.getRouteId(), routeId)) {
                        routePolyline.setPrimary(true);
                        if (selectListener != null) {
                            selectListener.onRouteSelected(routePolyline.getRouteInfo());
                        }
                        continue;
                    }
                    routePolyline.setPrimary(false);
                }
            }
        }
    }

    /**
     * For each entry, finds the point of its geometry closest to the car with SpatialRelationUtil
     * and uses that index as the car's segment. Everything before the car's fractional offset is
     * then hidden. Entries without points or without a result are left as they are.
     */
    private void updateEntriesProgress(LatLng carLoc, boolean ignoreUserLoc) {
        if (routeEntries != null) {
            synchronized (routeEntries) {
                for (RoutePolyline routePolyline : routeEntries) {
                    if (routePolyline == null) {
                        continue;
                    }
                    List<LatLng> polylinePoints = routePolyline.getPoints();
                    if (polylinePoints == null) {
                        continue;
                    }
                    // The points are copied into a CopyOnWriteArrayList, the type calcShownRatio
                    // takes.
                    CopyOnWriteArrayList<LatLng> points = new CopyOnWriteArrayList<>();
                    for (LatLng latlng : polylinePoints) {
                        points.add(latlng.clone());
                    }
                    Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(points, carLoc);
                    if (pair == null) {
                        continue;
                    }
                    int carLinkIndex = pair.first;
                    int pointsSize = points.size();
                    if (carLinkIndex > pointsSize) {
                        continue;
                    }
                    float fromRouteOffsetRatio = 0f;
                    // Without ignoreUserLoc the offset stays 0, and the whole entry remains
                    // visible.
                    if (ignoreUserLoc && carLoc != null) {
                        fromRouteOffsetRatio = calcShownRatio(points, carLinkIndex, carLoc);
                    }
                    Polyline polyline = routePolyline.getPolyline();
                    if (polyline != null) {
                        polyline.setShownRange(fromRouteOffsetRatio, pointsSize - 1);
                    }
                }
            }
        }
    }

    /**
     * Returns index plus the car's fraction along the segment from points[index] to
     * points[index+1], measured on whichever axis changes more, so the divisor is the larger
     * delta. Example: longitudes 120.000 and 120.010, a latitude change of 0.004, a car longitude
     * of 120.004 and index 2 give 0.4 + 2 = 2.4. A zero-length segment returns index, an index at
     * or past the last point returns size - 1, and a null car location returns 0.
     */
    private float calcShownRatio(CopyOnWriteArrayList<LatLng> points, int index, LatLng carLoc) {
        if (carLoc != null) {
            int size = points.size();
            if (size > index + 1) {
                LatLng point1 = points.get(index);
                LatLng point2 = points.get(index + 1);
                double deltaLon = Math.abs(point1.longitude - point2.longitude);
                double deltaLat = Math.abs(point1.latitude - point2.latitude);
                if (deltaLon == 0 && deltaLat == 0) {
                    return index;
                }
                if (deltaLon >= deltaLat) {
                    return (float) (Math.abs(point1.longitude - carLoc.longitude) / deltaLon) + index;
                } else {
                    return (float) (Math.abs(point1.latitude - carLoc.latitude) / deltaLat) + index;
                }
            } else {
                return size - 1;
            }
        }
        return 0;
    }

    //按路况更新路线的纹理索引
    private void updateTextureIndex(List<CongestionSegment> segments, int pointsSize) {
        if (segments == null || segments.size() == 0) {
            return;
        }
        List<Integer> textureIndex = SCTXUtil.expandTrafficStatus(segments, pointsSize);
        if (routePolyline != null) {
            routePolyline.setCustemTextureIndex(textureIndex);
        }
    }

    /**
     * Each call replaces the trace with a fresh polyline built from the shared passedOptions, made
     * visible and given these points.
     */
    private void drawPassedLine(List<LatLng> points) {
        if (passedPolyline != null) {
            passedPolyline.remove();
        }
        if (points != null && map != null && passedOptions != null) {
            passedOptions.visible(true);
            passedOptions.setPoints(points);
            passedPolyline = map.addPolyline(passedOptions);
        }
    }

    /**
     * Replaces the single route line. The texture list is chosen by selected, the per-point
     * texture indexes are expanded from routeInfos, and the visible range runs from
     * fromRouteOffsetRatio to the last point. The passed trace's ratio is applied only after the
     * new line is added, and a negative ratio leaves it untouched.
     */
    private void drawRoutePolyline(CopyOnWriteArrayList<LatLng> points, List<CongestionSegment> routeInfos, float fromRouteOffsetRatio, float fromPassedOffsetRatio, boolean selected) {
        if (routePolyline != null) {
            routePolyline.remove();
        }
        if (points == null || points.size() == 0) {
            return;
        }
        PolylineOptions options = buildRoutePolylineOptions();
        if (options == null || style == null) {
            return;
        }
        if (selected) {
            options.setCustomTextureList(style.getSelectedTextures());
        } else {
            options.setCustomTextureList(style.getUnselectedTextures());
        }
        options.setPoints(points);
        int pointsSize = points.size();
        options.setCustomTextureIndex(SCTXUtil.expandTrafficStatus(routeInfos, pointsSize));
        options.setShownRange(fromRouteOffsetRatio, pointsSize - 1);
        if (map != null) {
            routePolyline = map.addPolyline(options);
            if (passedPolyline != null && fromPassedOffsetRatio >= 0) {
                passedPolyline.setShownRatio(fromPassedOffsetRatio);
            }
        }
    }

    /**
     * passed sets the visibility of every drive polyline. The passed trace is touched only when
     * routeVisible is true, and in read-only mode the route line and entries are left alone.
     */
    public void setVisibility(boolean passed, boolean routeVisible) {
        if (routeVisible) {
            if (passedPolyline != null) {
                passedPolyline.setVisible(passed);
            }
        }
        if (readOnly)
            return;
        if (routePolyline != null) {
            routePolyline.setVisible(passed);
        }
        //路线是否可见设置
        if (routeEntries != null) {
            synchronized (routeEntries) {
                if (routeEntries.size() > 0) {
                    for (RoutePolyline polyline : routeEntries) {
                        polyline.getPolyline().setVisible(passed);
                    }
                }
            }
        }
    }

    /**
     * Removes the single route line and all entries from the map and empties the list; the passed
     * trace is removed only when isRemovePassPolyline is set. Resetting lastRouteInfos makes the
     * next comparison treat any non-null segments as changed.
     */
    public void clearRoute(boolean isRemovePassPolyline, String from) {
        lastRouteInfos = null;
        if (isRemovePassPolyline) {
            if (passedPolyline != null) {
                passedPolyline.remove();
                passedPolyline = null;
            }
        }
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
        if (routeEntries != null) {
            synchronized (routeEntries) {
                if (routeEntries.size() > 0) {
                    for (RoutePolyline polyline : routeEntries) {
                        polyline.getPolyline().remove();
                    }
                }
                routeEntries.clear();
            }
        }
        SLog.i("sctxRoute", "removeRoute", "isRemovePassPolyline :" + isRemovePassPolyline + " | from :" + from);
    }

    /**
     * Uses TextUtils.equals, so a null routeId matches an entry whose id is null.
     */
    public boolean containsRoute(String routeId) {
        if (routeEntries != null) {
            synchronized (routeEntries) {
                if (routeEntries.size() > 0) {
                    for (RoutePolyline routePolyline : routeEntries) {
                        if (TextUtils.equals(routePolyline.getRouteId(), routeId)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fits the camera to the union of all entries' points, falling back to the single route line
     * when there are none. Nothing moves when both are empty or in read-only mode.
     */
    public void zoomToRoute(int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (readOnly)
            return;
        List<LatLng> latlngs = new ArrayList<>();
        if (routeEntries != null) {
            synchronized (routeEntries) {
                if (routeEntries.size() > 0) {
                    for (RoutePolyline routePolyline : routeEntries) {
                        List<LatLng> points = routePolyline.getPoints();
                        if (points.size() > 0) {
                            latlngs.addAll(points);
                        }
                    }
                }
            }
        }
        if (latlngs.isEmpty() && routePolyline != null) {
            List<LatLng> polygonPoints = routePolyline.getPoints();
            if (polygonPoints != null && polygonPoints.size() > 0) {
                latlngs.addAll(polygonPoints);
            }
        }
        if (latlngs.size() > 0) {
            SCTXUtil.moveCameraToBounds(this.map, latlngs, marginLeft, marginTop, marginRight, marginBottom);
        }
    }

    /**
     * Setting false returns updatePolylines to drawing the single route line.
     */
    public void setRoutesLoaded(boolean routesLoaded) {
        this.routesLoaded = routesLoaded;
    }
}
