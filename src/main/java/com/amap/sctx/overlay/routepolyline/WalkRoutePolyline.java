/*
 * Draws a walking path as a single polyline on an AMap and reuses that polyline on later calls.
 * When a style is given, the constructor takes its walk texture and line width. drawPoints copies
 * the incoming points into its own list and either updates the existing line or creates one at
 * z-index 8. The new line is textured when a texture is set and otherwise drawn as a colored
 * dotted line. Texture and width only apply when the line is created, so changing them after the
 * first draw has no effect until removePolyline clears it.
 */
package com.amap.sctx.overlay.routepolyline;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.CallLog;

import java.util.ArrayList;
import java.util.List;

public class WalkRoutePolyline {

    /**
     * Polyline
     */
    private Polyline polyline;

    /**
     * 路径坐标点
     */
    private List<LatLng> points = new ArrayList<LatLng>();

    /**
     * 地图
     */
    private AMap map;

    /**
     * polyline样式
     */
    private PolylineStyle style;
    /**
     * 宽度
     */
    private float width = 40;
    /**
     * Read only when the polyline is first created; when null, the dotted color line is drawn
     * instead.
     */
    private BitmapDescriptor customTexture;
    /**
     * Passed as the enable flag to every SdkLogger call in this class.
     */
    private boolean logEnabled;

    public WalkRoutePolyline(AMap map,
                             PolylineStyle polylineStyle, boolean needLog) {
        this.logEnabled = needLog;
        this.map = map;
        this.style = polylineStyle;
        // Without a style, the default width of 40 and a null texture remain, which gives the
        // dotted line.
        if (style != null) {
            setCustomTexture2(style.getWalkDescriptor());
            setWidth(style.getLineWidth());
        }
    }

    /**
     * 添加步行polyline
     */
    public void drawPoints(List<LatLng> points) {
        if (points == null || points.size() == 0) {
            return;
        }
        SdkLogger.logInfo(logEnabled, "绘制步行路线", LogRecord.create(null, new CallLog(false, "WalkRoutePolyline", "addPolyline")));
        // The points are copied into the owned list, so later changes to the caller's list don't
        // affect it. A null or empty list returns above and leaves the current line unchanged.
        this.points.clear();
        this.points.addAll(points);
        // An existing line only receives the new points; width or texture set after creation is
        // not applied here.
        if (polyline != null) {
            polyline.setPoints(this.points);
        } else {
            if (customTexture == null) {
                // map must be non-null here, since neither the constructor nor this method checks
                // it.
                polyline = map.addPolyline(new PolylineOptions().zIndex(8)
                        .addAll(this.points).width(width).color(0xff6699ff).setDottedLine(true).setDottedLineType(1));
            } else {
                polyline = map.addPolyline(new PolylineOptions().zIndex(8)
                        .addAll(this.points).width(width).setCustomTexture(customTexture));
            }
        }
    }

    /**
     * 删除步行polyline
     */
    public void removePolyline() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
            SdkLogger.logInfo(logEnabled, "移除步行路线", LogRecord.create(null, new CallLog(false, "WalkRoutePolyline", "remove")));
        }
    }

    /**
     * Takes effect only for a polyline created after this call, that is, before the first
     * drawPoints or after removePolyline.
     */
    public void setCustomTexture2(BitmapDescriptor customTexture) {
        this.customTexture = customTexture;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setVisible(boolean visible) {
        if (polyline != null) {
            polyline.setVisible(visible);
        }
    }

    /**
     * Returns false when nothing has been drawn yet or the line was removed.
     */
    public boolean isVisible() {
        if (polyline != null) {
            return polyline.isVisible();
        }
        return false;
    }
}
