/*
 * Places markers for route way points on an AMap and keeps them in one list so they can be cleared
 * together. The constructor resolves start, end and intermediate icons from the options, falling
 * back to bundled assets when a descriptor fails SCTXUtil.isBitmapValid. addMarkers filters
 * WayPoint entries and uses either a per-point custom style or an icon chosen by type.
 * addWayPoints places every WayPointInfo2 with the intermediate icon. Both methods append to the
 * shared list, which clearMarkers empties; recycle also calls recycle on the three icons.
 */
package com.amap.sctx.overlay.waypoint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.core.waypoint.WayPointInfo2;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.List;

public class WayPointOverlay {

    /**
     * marker对象
     */
    private List<Marker> markers = new ArrayList<Marker>();

    /**
     * 起点marker
     */
    private BitmapDescriptor startIcon;

    /**
     * 终点marker
     */
    private BitmapDescriptor endIcon;

    /**
     * 中途点marker
     */
    private BitmapDescriptor normalIcon;
    /**
     * 地图对象
     */
    private AMap map;

    /**
     * 配置参数
     */
    private RouteOverlayOptions options;

    public WayPointOverlay(AMap map, RouteOverlayOptions options) {
        this.map = map;
        this.options = options;
        // With null options all three icons stay null, and both add methods read options without a
        // check, so they need it non-null.
        if (options != null) {
            startIcon = options.getStartWayPointDescriptor();
            if (!SCTXUtil.isBitmapValid(startIcon)) {
                startIcon = BitmapDescriptorFactory.fromAsset("kstart.png");
            }
            endIcon = options.getEndWayPointDescriptor();
            if (!SCTXUtil.isBitmapValid(endIcon)) {
                endIcon = BitmapDescriptorFactory.fromAsset("kend.png");
            }
            normalIcon = options.getNormalWayPointDescriptor();
            if (!SCTXUtil.isBitmapValid(normalIcon)) {
                normalIcon = BitmapDescriptorFactory.fromAsset("amap_sctx_waypoint.png");
            }
        }
    }

    /**
     * 添加marker
     */
    public void addMarkers(List<WayPoint> list, boolean isRecommendRoute) {
        // When way points are turned off, nothing is added and existing markers are left as they
        // are.
        if (!options.isWayPointVisible()) {
            return;
        }
        if (list == null || list.size() <= 0) {
            return;
        }
        // Markers are appended rather than replaced, so calling this twice without clearMarkers
        // places each point twice.
        for (int i = 0; i < list.size(); i++) {
            WayPoint info = list.get(i);
            // Hidden and ignored points are skipped unless a recommended route is being drawn.
            // Points with state 0 and removed points are skipped in every case.
            if (info.isHidden() && !isRecommendRoute) {
                continue;
            }
            if (info.isIgnored() && !isRecommendRoute) {
                continue;
            }
            if(info.getState() == 0){
                continue;
            }
            if(info.isRemoved()){
                continue;
            }
            // The option anchors are the defaults; a custom style replaces the icon and both
            // anchor values together.
            float anchorX = options.getWayPointAnchorX();
            float anchorY = options.getWayPointAnchorY();
            BitmapDescriptor descriptor;
            if (info.hasCustomStyle()) {
                descriptor = info.getStyle().getIcon();
                anchorX = info.getStyle().getAnchorX();
                anchorY = info.getStyle().getAnchorY();
            } else {
                // Any type other than TYPE_START or TYPE_END gets normalIcon.
                descriptor = info.getType() == WayPointInfo.TYPE_START ? startIcon
                        : (info.getType() == WayPointInfo.TYPE_END ? endIcon : normalIcon);
            }
            MarkerOptions markerOptions = new MarkerOptions().icon(descriptor).position(info.getPosition()).anchor(anchorX, anchorY);
            Marker marker = map.addMarker(markerOptions);
            // Stores the point's marker tag as the marker's object, so it can be read back from
            // the Marker later.
            marker.setObject(info.getMarkerTag());
            markers.add(marker);
        }
    }

    public void recycle() {
        clearMarkers();
        // The icons are recycled after the markers are removed. The null checks cover the case
        // where options was null at construction.
        if (startIcon != null) {
            startIcon.recycle();
        }
        if (endIcon != null) {
            endIcon.recycle();
        }
        if (normalIcon != null) {
            normalIcon.recycle();
        }
    }

    public void addWayPoints(List<WayPointInfo2> list) {
        if (!options.isWayPointVisible()) {
            return;
        }
        if (list == null || list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            WayPointInfo2 info = list.get(i);
            float anchorX = options.getWayPointAnchorX();
            float anchorY = options.getWayPointAnchorY();
            // Unlike addMarkers, no entry is filtered out, the icon is always normalIcon, and the
            // whole WayPointInfo2 is stored as the marker's object.
            MarkerOptions markerOptions = new MarkerOptions().icon(normalIcon).position(info.getLocation()).anchor(anchorX, anchorY);
            Marker marker = map.addMarker(markerOptions);
            marker.setObject(info);
            markers.add(marker);
        }
    }

    public void clearMarkers() {
        if (markers == null || markers.size() <= 0) {
            return;
        }
        for (Marker marker : markers) {
            marker.remove();
        }
        // Emptying the list after removal makes a second call a no-op.
        markers.clear();
    }

}
