/*
 * Collects the drawing settings that whatever draws the trip reads through getters. Only the
 * passed-trace switch and the 3D model options have setters here, and both return this for
 * chaining. Every other field keeps its initial value. That includes the null descriptors, the -1
 * margins and the numeric defaults below.
 */
package com.amap.sctx;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.GL3DModelOptions;

/**
 * How the trip is drawn: icons and line textures (null = the bundled asset), line width, camera
 * margins (-1 = unset) and zoom cap, car refresh and upload intervals, and the switches for the
 * passed trace, way points, passenger locations, auto zoom and the 3D car model.
 */
public class RouteOverlayOptions {
    /**
     * The route textures come in two sets of five traffic states: the plain names for the selected
     * route and the UnSelect names for the others, with defaultRouteDescriptor apart from both.
     */
    private BitmapDescriptor defaultRouteDescriptor = null;
    private BitmapDescriptor smoothDescriptor = null;
    private BitmapDescriptor unknownDescriptor = null;
    private BitmapDescriptor slowDescriptor = null;
    private BitmapDescriptor jamDescriptor = null;
    private BitmapDescriptor veryJamDescriptor = null;
    private BitmapDescriptor smoothUnSelectDescriptor = null;
    private BitmapDescriptor unknownUnSelectDescriptor = null;
    private BitmapDescriptor slowUnSelectDescriptor = null;
    private BitmapDescriptor jamUnSelectDescriptor = null;
    private BitmapDescriptor veryJamUnSelectDescriptor = null;
    private BitmapDescriptor passedTraceDescriptor = null;
    private BitmapDescriptor walkRouteDescriptor = null;
    private BitmapDescriptor startPointDescriptor = null;
    private BitmapDescriptor endPointDescriptor = null;
    /**
     * The start, end and normal way-point icons, with the user location icon after them, are all
     * null by default, like the textures above.
     */
    private BitmapDescriptor startWayPointDescriptor = null;
    private BitmapDescriptor endWayPointDescriptor = null;
    private BitmapDescriptor normalWayPointDescriptor = null;
    private BitmapDescriptor userLocationIcon = null;
    /**
     * The line width is 40 and the auto zoom-to-span cap is 17 by default; no setter here changes
     * either.
     */
    private float lineWidth = 40.0f;
    private float maxZoomLevelForAutoZoomToSpan = 17.0f;
    /**
     * Way-point icon anchor as fractions of the icon's width and height: 0.5 and 1.0 put the
     * icon's bottom centre on the point.
     */
    private float wayPointAnchorX = 0.5f;
    private float wayPointAnchorY = 1.0f;
    /**
     * All four margins start at -1, and this class has no setter that changes them.
     */
    private int marginLeft = -1;
    private int marginTop = -1;
    private int marginRight = -1;
    private int marginBottom = -1;
    /**
     * The refresh and upload intervals both start at 10000, and no unit is given here.
     */
    private int intervalRefreshDriverPosition = 10000;
    private int intervalUploadDriverPosition = 10000;
    private int ignoreCarAnimationDistance = 0;
    private int verMixPassengerPositionDisplayRule = 0;
    /**
     * Read through is3DModeOpen, whose name differs from the field's.
     */
    private boolean modeOpen3D = false;
    /**
     * Auto zoom, forced zoom on route update, passenger location in the zoom, way points and user
     * location start on; the passed trace and drawing the route line above map labels start off.
     */
    private boolean autoZoomToSpanEnable = true;
    private boolean drawPassedTrace = false;
    private boolean driveRoutePolylineDisplayAboveMapLabel = false;
    private boolean forceZoomToSpanWhenRouteUpdate = true;
    private boolean passengerLocationCalcMapZoom = true;
    private boolean wayPointVisible = true;
    private boolean userLocationVisible = true;
    /**
     * Has no initial value, so it stays null until setGL3DModelOptions is called.
     */
    private GL3DModelOptions gl3DModelOptions;

    public BitmapDescriptor getDefaultRouteDescriptor() {
        return defaultRouteDescriptor;
    }

    public BitmapDescriptor getSmoothDescriptor() {
        return smoothDescriptor;
    }

    public BitmapDescriptor getUnknownDescriptor() {
        return unknownDescriptor;
    }

    public BitmapDescriptor getSlowDescriptor() {
        return slowDescriptor;
    }

    public BitmapDescriptor getJamDescriptor() {
        return jamDescriptor;
    }

    public BitmapDescriptor getVeryJamDescriptor() {
        return veryJamDescriptor;
    }

    public BitmapDescriptor getSmoothUnSelectDescriptor() {
        return smoothUnSelectDescriptor;
    }

    public BitmapDescriptor getUnknownUnSelectDescriptor() {
        return unknownUnSelectDescriptor;
    }

    public BitmapDescriptor getSlowUnSelectDescriptor() {
        return slowUnSelectDescriptor;
    }

    public BitmapDescriptor getJamUnSelectDescriptor() {
        return jamUnSelectDescriptor;
    }

    public BitmapDescriptor getVeryJamUnSelectDescriptor() {
        return veryJamUnSelectDescriptor;
    }

    public BitmapDescriptor getPassedTraceDescriptor() {
        return passedTraceDescriptor;
    }

    public BitmapDescriptor getWalkRouteDescriptor() {
        return walkRouteDescriptor;
    }

    public BitmapDescriptor getStartPointDescriptor() {
        return startPointDescriptor;
    }

    public BitmapDescriptor getEndPointDescriptor() {
        return endPointDescriptor;
    }

    public BitmapDescriptor getStartWayPointDescriptor() {
        return startWayPointDescriptor;
    }

    public BitmapDescriptor getEndWayPointDescriptor() {
        return endWayPointDescriptor;
    }

    public BitmapDescriptor getNormalWayPointDescriptor() {
        return normalWayPointDescriptor;
    }

    public BitmapDescriptor getUserLocationIcon() {
        return userLocationIcon;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getMaxZoomLevelForAutoZoomToSpan() {
        return maxZoomLevelForAutoZoomToSpan;
    }

    public float getWayPointAnchorX() {
        return wayPointAnchorX;
    }

    public float getWayPointAnchorY() {
        return wayPointAnchorY;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getIntervalRefreshDriverPosition() {
        return intervalRefreshDriverPosition;
    }

    public int getIntervalUploadDriverPosition() {
        return intervalUploadDriverPosition;
    }

    public int getIgnoreCarAnimationDistance() {
        return ignoreCarAnimationDistance;
    }

    public int getVerMixPassengerPositionDisplayRule() {
        return verMixPassengerPositionDisplayRule;
    }

    /**
     * Returns modeOpen3D, which starts false and has no setter in this class.
     */
    public boolean is3DModeOpen() {
        return modeOpen3D;
    }

    public boolean isAutoZoomToSpanEnable() {
        return autoZoomToSpanEnable;
    }

    public boolean isDrawPassedTrace() {
        return drawPassedTrace;
    }

    public boolean isDriveRoutePolylineDisplayAboveMapLabel() {
        return driveRoutePolylineDisplayAboveMapLabel;
    }

    public boolean isForceZoomToSpanWhenRouteUpdate() {
        return forceZoomToSpanWhenRouteUpdate;
    }

    public boolean isPassengerLocationCalcMapZoom() {
        return passengerLocationCalcMapZoom;
    }

    public boolean isWayPointVisible() {
        return wayPointVisible;
    }

    public boolean isUserLocationVisible() {
        return userLocationVisible;
    }

    public GL3DModelOptions getGl3DModelOptions() {
        return gl3DModelOptions;
    }

    /** Whether the trip draws the way the driver has already gone (queried from the service on the trip). */
    public RouteOverlayOptions setDrawPassedTrace(boolean draw) {
        // Returns this so settings chain, as in new
        // RouteOverlayOptions().setDrawPassedTrace(true).setGL3DModelOptions(options).
        this.drawPassedTrace = draw;
        return this;
    }

    public RouteOverlayOptions setGL3DModelOptions(GL3DModelOptions options) {
        // Stores the options as given, not copied; passing null sets the field back to null.
        this.gl3DModelOptions = options;
        return this;
    }
}
