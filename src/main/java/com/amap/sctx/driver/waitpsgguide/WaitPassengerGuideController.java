/*
 * Shows a single guide bubble marker on the driver's map when the vehicle is near a pickup point,
 * pointing along the first step of the current navigation path. Callers feed it a POI coordinate
 * and location updates, switch it on with updateState(2), and call start() to snapshot the route's
 * last link. On each route task in that state, if started and within 30 m of the POI, it records
 * the new path's first link, notifies the pickup callback and shows the bubble. A two-way bubble
 * is chosen when the new path begins by retracing the old route's final segment, otherwise a
 * normal bubble if the first step is short enough. The bubble view is rendered to a bitmap on one
 * reused marker, and a camera listener redraws it after each camera move.
 */
package com.amap.sctx.driver.waitpsgguide;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.WaitPassengerGuideOverlayOptions;
import com.amap.sctx.WaitPassengerGuideOverlayOptions.GuideBubbleBackgroundType;
import com.amap.sctx.WaitPassengerGuideOverlayOptions.GuideBubbleIconType;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.waitpsgguide.ui.GuideBubbleView;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.utils.ResourceLoader;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.List;

public class WaitPassengerGuideController {
    /**
     * Supplies the AMap instance and the route-task registry that drives the bubble logic.
     */
    private DriverRouteController driverMap = null;
    /**
     * Only the value 2 keeps the route-task listener registered and lets bubbles be shown; any
     * other value tears them down.
     */
    private volatile int state;
    /**
     * Set by start() and cleared by reset(); bubbles are only shown while true.
     */
    private boolean started;
    private LatLng poiCoordinate;
    private LatLng currentLocation;
    /**
     * Coordinates of the last link of the last step, captured in start(); isRouteMatched compares
     * them with firstLinkCoords.
     */
    private List<NaviLatLng> lastLinkCoords;
    /**
     * Coordinates of the first link of the first step, refreshed on each route task that passes
     * the distance check.
     */
    private List<NaviLatLng> firstLinkCoords;
    /**
     * Records which kind of bubble is on screen so the camera listener can rebuild the same kind;
     * at most one of the two flags ends up true per show.
     */
    private boolean normalBubbleShown;
    private boolean twoWayBubbleShown;
    private WaitPassengerGuideOverlayOptions options;
    private AMapNavi navi;
    /**
     * Maps step icon types to asset names; a step whose icon type has no entry gets no bubble at
     * all.
     */
    private HashMap<Integer, String> arrowIconNames;
    private HashMap<Integer, String> backgroundNames;
    /**
     * Created on first show and reused for every later bubble; destroyed by removeGuideMarker.
     */
    private Marker guideMarker;
    private AMap.OnCameraChangeListener cameraListener;
    private DriverRouteController.RouteTaskCallback driveListener;
    private DriverRouteManager.DriverOnPickUpPointCallback pickUpCallback;
    private Context context;

    /**
     * Navigation and icon maps are only set up when options exist and are enabled; otherwise navi
     * stays null and the public methods that check options do nothing.
     */
    public WaitPassengerGuideController(Context context, WaitPassengerGuideOverlayOptions options, DriverRouteController driverMap) {
        this.options = null;
        this.arrowIconNames = new HashMap();
        this.backgroundNames = new HashMap();
        this.normalBubbleShown = false;
        this.twoWayBubbleShown = false;
        this.options = options;
        this.driverMap = driverMap;
        this.context = context;
        this.initialize();
    }

    /**
     * Reached only from removeGuideMarker, so the listener goes away together with the marker.
     */
    private void removeCameraListener() {
        if (this.cameraListener != null) {
            this.driverMap.getAMap().removeOnCameraChangeListener(this.cameraListener);
        }

    }

    private void unregisterDriveListener() {
        if (this.driveListener != null) {
            this.driverMap.removeRouteTask(this.driveListener);
        }

    }

    /**
     * The listener instance is created once and kept, so re-adding it after a marker is recreated
     * uses the same object.
     */
    private void registerCameraListener() {
        if (this.cameraListener == null) {
            this.cameraListener = new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                }

                // The quadrant and anchor depend on where the point lands on screen, so after the
                // camera stops the bubble is rebuilt for the new view.
                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // The normal flag is checked first; if both were set only the normal bubble is
                    // redrawn.
                    if (WaitPassengerGuideController.this.normalBubbleShown) {
                        WaitPassengerGuideController.this.showNormalWayBubble();
                    } else if (WaitPassengerGuideController.this.twoWayBubbleShown) {
                        WaitPassengerGuideController.this.showSingleTwoWayBubble();
                    }

                }
            };
        }

        this.driverMap.getAMap().addOnCameraChangeListener(this.cameraListener);
    }

    private void registerDriveListener() {
        if (this.driveListener == null) {
            this.driveListener = new DriverRouteController.RouteTaskCallback() {
                @Override
                public void onRouteTask() {
                    if (WaitPassengerGuideController.this.state == 2) {
                        // calculateLineDistance returns metres, so the bubble is only considered
                        // within 30 m of the POI; farther away, or before start(), callback state
                        // 2 is sent instead.
                        if (WaitPassengerGuideController.this.started && AMapUtils.calculateLineDistance(WaitPassengerGuideController.this.poiCoordinate, WaitPassengerGuideController.this.currentLocation) <= 30.0F) {
                            WaitPassengerGuideController.this.updateFirstLinkCoords();
                            // The callback hears state 1 before the bubble is drawn, so a callback
                            // exception cannot stop it (notifyPickUpPoint swallows it).
                            WaitPassengerGuideController.this.notifyPickUpPoint(1);
                            WaitPassengerGuideController.this.showGuideBubble();
                        } else {
                            WaitPassengerGuideController.this.notifyPickUpPoint(2);
                        }

                    }
                }
            };
        }

        this.driverMap.addRouteTask(this.driveListener);
    }

    /**
     * Must run while the navigation path is still the original route, because the captured last
     * link is what later paths are compared with.
     */
    public void start() {
        this.started = true;
        this.updateLastLinkCoords();
    }

    /**
     * Any exception thrown by the callback is swallowed so route-task processing continues.
     */
    private void notifyPickUpPoint(int state) {
        try {
            if (this.pickUpCallback != null) {
                this.pickUpCallback.driverOnPickUpPoint(state);
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Two-way is preferred; the normal bubble needs the first step no longer than the configured
     * limit. If neither applies, nothing is drawn and any existing marker stays as it was.
     */
    private void showGuideBubble() {
        try {
            if (this.isRouteMatched()) {
                this.showSingleTwoWayBubble();
            } else if (this.isStepWithinLimit(this.options.getDistanceLimit())) {
                this.showNormalWayBubble();
            }
        } catch (Throwable e) {
        }

    }

    private void showNormalWayBubble() {
        try {
            // The normal bubble sits at the end point of the first step, taken from the step's
            // coordinates at its end index.
            AMapNaviStep step = this.navi.getNaviPath().getSteps().get(0);
            NaviLatLng naviLatLng = step.getCoords().get(step.getEndIndex());
            LatLng latLng = new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());
            WaitPsgGuideInfo guideInfo = this.createBubble(latLng);
            if (guideInfo != null) {
                guideInfo.setSubtitle("NORMAL_WAY");
                GuideBubbleView guideBubbleView = new GuideBubbleView(this.context);
                guideBubbleView.setBubblePosition(guideInfo.getIndex());
                guideBubbleView.updateGuideBubble(guideInfo);
                // The view is rendered into a bitmap after updateGuideBubble, and its anchor array
                // is read afterwards so it matches the laid-out bubble.
                BitmapDescriptor icon = BitmapDescriptorFactory.fromView(guideBubbleView);
                latLng = guideInfo.getLocation();
                this.showMarker(latLng, guideBubbleView.anchor[0], guideBubbleView.anchor[1], icon);
                this.normalBubbleShown = true;
            }
        } catch (Throwable e) {
            SdkLogger.logError(true, "dngo e", LogRecord.create(null, new CallLog(false, "wpgm", "dngo")), e);
        }

    }

    private void showSingleTwoWayBubble() {
        try {
            // The two-way bubble sits at the very first coordinate of the path.
            AMapNaviLink link = this.navi.getNaviPath().getSteps().get(0).getLinks().get(0);
            NaviLatLng naviLatLng = link.getCoords().get(0);
            LatLng latLng = new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());
            WaitPsgGuideInfo guideInfo = this.createBubble(latLng);
            if (guideInfo != null) {
                // The arrow chosen in createBubble is replaced with icon type 8, but createBubble
                // still returns null when the first step's own icon type is not mapped.
                BitmapDescriptor icon = this.getArrowIcon(8, this.options.getGuideOverlaySourceProvider());
                guideInfo.setIcon(icon);
                guideInfo.setSubtitle("SINGLE_TWO_WAY");
                GuideBubbleView guideBubbleView = new GuideBubbleView(this.context);
                guideBubbleView.setBubblePosition(guideInfo.getIndex());
                guideBubbleView.updateGuideBubble(guideInfo);
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(guideBubbleView);
                latLng = guideInfo.getLocation();
                this.showMarker(latLng, guideBubbleView.anchor[0], guideBubbleView.anchor[1], descriptor);
                this.twoWayBubbleShown = true;
            }
        } catch (Throwable e) {
            SdkLogger.logError(true, "dsltwo e", LogRecord.create(null, new CallLog(false, "wpgm", "dsltwo")), e);
        }

    }

    private void updateFirstLinkCoords() {
        try {
            if (this.state == 2) {
                // Only refreshed while state is 2; any failure leaves the previous coordinates in
                // place.
                this.firstLinkCoords = this.navi.getNaviPath().getSteps().get(0).getLinks().get(0).getCoords();
            }
        } catch (Throwable e) {
        }

    }

    private void updateLastLinkCoords() {
        try {
            // With three steps the last step is index 2; an empty path gives index -1, which
            // throws and is swallowed, leaving lastLinkCoords unchanged.
            int stepsSize = this.navi.getNaviPath().getStepsCount();
            AMapNaviStep step = this.navi.getNaviPath().getSteps().get(stepsSize - 1);
            AMapNaviLink lastLink = step.getLinks().get(step.getLinks().size() - 1);
            this.lastLinkCoords = lastLink.getCoords();
        } catch (Throwable e) {
        }

    }

    private void initialize() {
        try {
            if (this.options != null && this.options.isEnable()) {
                this.navi = AMapNavi.getInstance(this.context);
                this.initIconMaps();
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Either map may have been nulled by reset(), so it is recreated rather than assumed present.
     */
    private void initIconMaps() {
        if (this.arrowIconNames != null) {
            this.arrowIconNames.clear();
        } else {
            this.arrowIconNames = new HashMap();
        }

        this.arrowIconNames.put(GuideBubbleIconType.LEFT, "amap_sctx_navi_lbs_sou2.png");
        this.arrowIconNames.put(GuideBubbleIconType.RIGHT, "amap_sctx_navi_lbs_sou3.png");
        this.arrowIconNames.put(GuideBubbleIconType.LEFT_FRONT, "amap_sctx_navi_lbs_sou4.png");
        this.arrowIconNames.put(GuideBubbleIconType.RIGHT_FRONT, "amap_sctx_navi_lbs_sou5.png");
        this.arrowIconNames.put(GuideBubbleIconType.LEFT_BACK, "amap_sctx_navi_lbs_sou6.png");
        this.arrowIconNames.put(GuideBubbleIconType.RIGHT_BACK, "amap_sctx_navi_lbs_sou7.png");
        this.arrowIconNames.put(GuideBubbleIconType.LEFT_TURN_AROUND, "amap_sctx_navi_lbs_sou8.png");
        this.arrowIconNames.put(GuideBubbleIconType.STRAIGHT, "amap_sctx_navi_lbs_sou9.png");
        this.arrowIconNames.put(GuideBubbleIconType.ARRIVED_TOLLGATE, "amap_sctx_navi_lbs_sou14.png");
        this.arrowIconNames.put(GuideBubbleIconType.ARRIVED_TUNNEL, "amap_sctx_navi_lbs_sou16.png");
        if (this.backgroundNames != null) {
            this.backgroundNames.clear();
        } else {
            this.backgroundNames = new HashMap();
        }

        this.backgroundNames.put(GuideBubbleBackgroundType.LEFT_TOP, "amap_sctx_wait_psg_guide_left_top.9.png");
        this.backgroundNames.put(GuideBubbleBackgroundType.LEFT_BOTTOM, "amap_sctx_wait_psg_guide_left_bottom.9.png");
        this.backgroundNames.put(GuideBubbleBackgroundType.RIGHT_TOP, "amap_sctx_wait_psg_guide_right_top.9.png");
        this.backgroundNames.put(GuideBubbleBackgroundType.RIGHT_BOTTOM, "amap_sctx_wait_psg_guide_right_bottom.9.png");
    }

    /**
     * After reset() options is null, so this becomes a no-op. Any state other than 2 unregisters
     * the route task and removes the marker.
     */
    public void updateState(int state) {
        try {
            if (this.options != null && this.options.isEnable()) {
                this.state = state;
                if (this.state == 2) {
                    this.registerDriveListener();
                } else {
                    this.unregisterDriveListener();
                    this.removeGuideMarker();
                }
            }
        } catch (Throwable e) {
        }

    }

    public void setPickUpCallback(DriverRouteManager.DriverOnPickUpPointCallback pickUpCallback) {
        this.pickUpCallback = pickUpCallback;
    }

    /**
     * A provider icon wins; the bundled asset for the same type is used only when the provider is
     * absent or returns null.
     */
    private BitmapDescriptor getArrowIcon(int iconType, WaitPassengerGuideOverlayOptions.GuideOverlaySourceProvider provider) {
        BitmapDescriptor descriptor = null;
        if (provider != null) {
            descriptor = provider.getGuideArrowIconDescriptor(iconType);
        }

        if (descriptor == null) {
            descriptor = BitmapDescriptorFactory.fromAsset(this.arrowIconNames.get(Integer.valueOf(iconType)));
        }

        return descriptor;
    }

    /**
     * A null POI is ignored and the previous coordinate is kept.
     */
    public void setPoi(Poi poi) {
        if (poi != null) {
            this.poiCoordinate = poi.getCoordinate();
        }

    }

    /**
     * Null locations are ignored, so the distance check keeps using the last known position.
     */
    public void updateCurrentLocation(AMapNaviLocation location) {
        if (location != null) {
            NaviLatLng naviLatLng = location.getCoord();
            this.currentLocation = new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());
        }

    }

    /**
     * Leaves the controller unusable: options becomes null, so updateState no longer re-enables
     * it.
     */
    public void reset() {
        if (this.arrowIconNames != null) {
            this.arrowIconNames.clear();
            this.arrowIconNames = null;
        }

        if (this.backgroundNames != null) {
            this.backgroundNames.clear();
            this.backgroundNames = null;
        }

        if (this.lastLinkCoords != null) {
            this.lastLinkCoords = null;
        }

        if (this.firstLinkCoords != null) {
            this.firstLinkCoords = null;
        }

        this.state = 0;
        this.started = false;
        this.options = null;
        this.poiCoordinate = null;
        this.pickUpCallback = null;
        // The listener is unregistered before its reference is dropped, since unregistering needs
        // it; likewise removeGuideMarker uses cameraListener before it is nulled.
        this.unregisterDriveListener();
        this.removeGuideMarker();
        this.driveListener = null;
        this.cameraListener = null;
        this.currentLocation = null;
        this.normalBubbleShown = false;
        this.twoWayBubbleShown = false;
    }

    /**
     * Both lists need at least two points. Example: if the old route ends with points A then B and
     * the new path starts with B then A, the new path begins by driving back over the final
     * segment, and the method returns true.
     */
    private boolean isRouteMatched() {
        if (this.lastLinkCoords != null && this.lastLinkCoords.size() > 1 && this.firstLinkCoords != null && this.firstLinkCoords.size() > 1) {
            NaviLatLng lastNaviLatLng = this.lastLinkCoords.get(this.lastLinkCoords.size() - 1);
            NaviLatLng startNaviLatLng = this.firstLinkCoords.get(0);
            NaviLatLng secondLastNaviLatLng = this.lastLinkCoords.get(this.lastLinkCoords.size() - 2);
            NaviLatLng secondStartNaviLatLng = this.firstLinkCoords.get(1);
            return lastNaviLatLng.equals(startNaviLatLng) && secondLastNaviLatLng.equals(secondStartNaviLatLng);
        } else {
            return false;
        }
    }

    /**
     * Both flags are cleared even when there is no marker; the camera listener is removed only
     * when a marker existed.
     */
    private void removeGuideMarker() {
        this.normalBubbleShown = false;
        this.twoWayBubbleShown = false;
        if (this.guideMarker != null) {
            this.guideMarker.destroy();
            this.guideMarker = null;
            this.removeCameraListener();
        }

    }

    /**
     * Example: a 120 m first step with a 150 m limit returns true. Any failure reading the path
     * counts as not within the limit.
     */
    private boolean isStepWithinLimit(int distanceLimit) {
        try {
            AMapNaviStep step = this.navi.getNaviPath().getSteps().get(0);
            return step.getLength() <= distanceLimit;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns null when the first step's icon type is not in the arrow map or when any step
     * throws. The quadrant must be set before the background is fetched, because the background is
     * chosen by that index.
     */
    private WaitPsgGuideInfo createBubble(LatLng location) {
        WaitPsgGuideInfo guideInfo = null;
        try {
            AMapNaviStep step = this.navi.getNaviPath().getSteps().get(0);
            int iconType = step.getIconType();
            if (!this.arrowIconNames.containsKey(iconType)) {
                return null;
            }

            guideInfo = new WaitPsgGuideInfo();
            WaitPassengerGuideOverlayOptions.GuideOverlaySourceProvider provider = this.options.getGuideOverlaySourceProvider();
            BitmapDescriptor icon = this.getArrowIcon(iconType, provider);
            guideInfo.setIcon(icon);
            guideInfo.setLocation(location);
            this.updateBubbleQuadrant(guideInfo, location);
            Drawable background = this.getBackgroundDrawable(guideInfo.getIndex(), provider);
            guideInfo.setDrawable(background);
            guideInfo.setHighlightColor(this.options.getTextColor());
            guideInfo.setTextColor(this.options.getEnterTextColor());
            List steps = this.navi.getNaviPath().getSteps();
            // The road name comes from the first link of the second step, so a one-step path
            // leaves the text unset.
            if (steps != null && steps.size() > 1) {
                AMapNaviLink link = this.navi.getNaviPath().getSteps().get(1).getLinks().get(0);
                String text = link.getRoadName();
                guideInfo.setText(text);
            }

            // The extra text is the first step's length, formatted by SCTXUtil.
            String extra = SCTXUtil.formatDistance(this.navi.getNaviPath().getSteps().get(0).getLength());
            guideInfo.setExtra(extra);
        } catch (Throwable e) {
            return null;
        }

        return guideInfo;
    }

    /**
     * A provider drawable wins; otherwise the nine-patch asset for the quadrant index is loaded.
     */
    private Drawable getBackgroundDrawable(int index, WaitPassengerGuideOverlayOptions.GuideOverlaySourceProvider provider) throws Exception {
        Drawable drawable = null;
        if (provider != null) {
            drawable = provider.getGuideBackgroundDrawable(index);
        }

        if (drawable == null) {
            drawable = ResourceLoader.loadDrawable(this.context, this.backgroundNames.get(index));
        }

        return drawable;
    }

    /**
     * The marker is added once with zIndex 1 and made non-clickable; the camera listener is
     * registered at that moment so later camera moves redraw it.
     */
    public void showMarker(LatLng location, float anchorU, float anchorV, BitmapDescriptor icon) {
        try {
            AMap amap = this.driverMap.getAMap();
            if (this.guideMarker == null) {
                MarkerOptions markerOptions = (new MarkerOptions()).zIndex(1.0F);
                this.guideMarker = amap.addMarker(markerOptions);
                this.guideMarker.setClickable(false);
                this.registerCameraListener();
            }

            // Visibility is re-evaluated on every show: zoom 8.5 hides it, zoom 9 shows it.
            this.guideMarker.setVisible(amap.getCameraPosition().zoom > 8.5D);
            this.guideMarker.setPosition(location);
            this.guideMarker.setAnchor(anchorU, anchorV);
            this.guideMarker.setIcon(icon);
        } catch (Throwable e) {
            SdkLogger.logError(true, "dbm e", LogRecord.create(null, new CallLog(false, "wpgm", "dbm")), e);
        }

    }

    // Picks the bubble quadrant (0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom) from the point's screen position
    private void updateBubbleQuadrant(WaitPsgGuideInfo guideInfo, LatLng position) {
        try {
            AMap amap = this.driverMap.getAMap();
            Projection projection = amap.getProjection();
            VisibleRegion visibleRegion = amap.getProjection().getVisibleRegion();
            Point screenLeftTop = projection.toScreenLocation(visibleRegion.farLeft);
            Point screenLeftBottom = projection.toScreenLocation(visibleRegion.nearLeft);
            Point screenRightTop = projection.toScreenLocation(visibleRegion.farRight);
            // Width is measured between the two far corners and height between the far-left and
            // near-left corners, in screen pixels.
            int width = screenRightTop.x - screenLeftTop.x;
            int height = screenLeftBottom.y - screenLeftTop.y;
            Point screenPoint = projection.toScreenLocation(position);
            // The point must lie strictly inside the view and more than 100 px below its top edge;
            // otherwise the index keeps whatever value guideInfo already had.
            if (screenPoint.x > 0 && screenPoint.x < width && screenPoint.y > 100 && screenPoint.y < height) {
                // Example with width 1080 and height 1920: a point at (300, 500) is left-top and
                // (800, 1500) is right-bottom. A point exactly on a half line, such as x = 540,
                // matches none of the four branches.
                int halfWidth = width / 2;
                int halfHeight = height / 2;
                if (screenPoint.x < halfWidth && screenPoint.y < halfHeight) {
                    guideInfo.setIndex(GuideBubbleBackgroundType.LEFT_TOP);
                }

                if (screenPoint.x > halfWidth && screenPoint.y < halfHeight) {
                    guideInfo.setIndex(GuideBubbleBackgroundType.RIGHT_TOP);
                }

                if (screenPoint.x < halfWidth && screenPoint.y > halfHeight) {
                    guideInfo.setIndex(GuideBubbleBackgroundType.LEFT_BOTTOM);
                }

                if (screenPoint.x > halfWidth && screenPoint.y > halfHeight) {
                    guideInfo.setIndex(GuideBubbleBackgroundType.RIGHT_BOTTOM);
                }
            }

            if (guideInfo.getIndex() == 0) {
                guideInfo.setIndex(0);
            }
        } catch (Throwable e) {
            // A failure here leaves the index unchanged, and createBubble goes on to pick a
            // background for it.
            e.printStackTrace();
            SdkLogger.logError(true, "sgpc e", LogRecord.create(null, new CallLog(false, "wpgm", "sgps")), e);
        }

    }

}
