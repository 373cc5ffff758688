/*
 * Draws one route on an AMap as a textured polyline and can later switch it between primary and
 * non-primary styling. The constructor stores the route, map and style, then draws right away.
 * Drawing reads the primary flag and points from the route, picks selected or unselected textures
 * and a z-index from the style, and turns the route's texture segments into per-point texture
 * indices. setPrimary applies the same texture and z-index choice to the existing line without
 * touching its points. removePolyline takes the line off the map, and nothing here draws it again.
 */
package com.amap.sctx.overlay.routepolyline;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.utils.SCTXUtil;

import java.util.List;

public class RoutePolyline {

    /**
     * 聚焦
     */
    private boolean primary = true;

    /**
     * 导航body
     */
    private RouteInfo routeInfo;

    /**
     * polyline
     */
    private Polyline polyline;

    /**
     * 高德地图
     */
    private AMap map;

    /**
     * 绘制样式
     */
    private PolylineStyle style;

    public RoutePolyline(RouteInfo routeInfo,
                         AMap map, PolylineStyle style) {
        this.routeInfo = routeInfo;
        this.map = map;
        this.style = style;
        // Because drawing happens in the constructor, polyline stays null if any input is null or
        // the route has no points; the getters and setPrimary allow for that.
        drawPolyline();
    }

    /**
     * 绘制polyline
     */
    private void drawPolyline() {
        if (map == null || style == null || routeInfo == null) {
            return;
        }
        // The flag is copied from the route before the point check, so it matches the route even
        // when no line ends up drawn.
        primary = routeInfo.isPrimary();
        List<LatLng> points = routeInfo.getPoints();
        if (points == null || points.size() == 0) {
            return;
        }
        float zIndex = style.getRouteZIndex();
        List<BitmapDescriptor> textures = null;
        // A primary line keeps the route z-index, while a non-primary line uses the unselected
        // z-index instead. setPrimary applies the same rule.
        if (primary) {
            textures = style.getSelectedTextures();
        } else {
            textures = style.getUnselectedTextures();
            zIndex = style.getUnselectedZIndex();
        }
        // The expansion is sized by the point count, and its result goes to setCustomTextureIndex,
        // which picks entries from the textures list.
        List<Integer> list = SCTXUtil.expandTrafficStatus(routeInfo.getTextureSegments(), points.size());
        polyline = map.addPolyline(new PolylineOptions().
                lineJoinType(PolylineOptions.LineJoinType.LineJoinRound).
                lineCapType(PolylineOptions.LineCapType.LineCapRound).
                setCustomTextureList(textures).
                zIndex(zIndex).addAll(points).
                setCustomTextureIndex(list).width(style.getLineWidth()));
    }

    /**
     * 线的坐标点
     */
    public List<LatLng> getPoints() {
        if (routeInfo != null) {
            return routeInfo.getPoints();
        }
        return null;
    }

    /**
     * 获取算路结果
     */
    public RouteInfo getRouteInfo() {
        return routeInfo;
    }

    /**
     * 路线id
     */
    public String getRouteId() {
        if (routeInfo != null) {
            return routeInfo.getRouteId();
        }
        return null;
    }

    /**
     * 路线polylineid
     */
    public String getPolylineId() {
        if (polyline != null) {
            return polyline.getId();
        }
        return null;
    }

    /**
     * 获取Polyline
     */
    public Polyline getPolyline() {
        return polyline;
    }

    /**
     * 移除Polyline
     */
    public void removePolyline() {
        // Nulling the field makes getPolylineId return null and makes setPrimary skip the map
        // calls; a second call does nothing.
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    /**
     * 设置主路线
     */
    public void setPrimary(boolean primary) {
        // An unchanged flag returns early. Otherwise the flag is stored before the null check, so
        // it is kept even when no line exists.
        if (primary == this.primary) {
            return;
        }
        this.primary = primary;
        if (polyline == null) {
            return;
        }
        // style is not null-checked here because a polyline only exists if drawPolyline ran with a
        // non-null style.
        float zIndex = style.getRouteZIndex();
        List<BitmapDescriptor> textures = null;
        if (this.primary) {
            textures = style.getSelectedTextures();
        } else {
            textures = style.getUnselectedTextures();
            zIndex = style.getUnselectedZIndex();
        }
        polyline.setCustomTextureList(textures);
        polyline.setZIndex(zIndex);
    }

}
