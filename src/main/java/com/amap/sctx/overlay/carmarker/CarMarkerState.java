package com.amap.sctx.overlay.carmarker;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GL3DModelOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.core.LocationMatch2;
import com.amap.sctx.overlay.OverlayManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The car on the map: a marker (or the 3D model when the options turn 3D mode on) made on the
 * first placement. moveAlongRoute moves it to its match on the route, animated over the
 * animation interval unless the jump is longer than the ignore distance, and keeps the matched
 * route index for the line drawing and the camera; setPosition places it at a raw position. Each
 * move tells the overlay manager that the drawn lines need a redraw.
 */
public class CarMarkerState {
    private final AMap map;
    private final OverlayManager overlayManager;
    private final RouteOverlayOptions options;
    private BasePointOverlay overlay;
    private LatLng position;
    private float bearing;
    private int index;
    private boolean followingRoute;
    private boolean visible = true;
    private long animationInterval = 10000;
    private int ignoreAnimationDistance = 1000;

    public CarMarkerState(AMap map, OverlayManager overlayManager, RouteOverlayOptions options) {
        this.map = map;
        this.overlayManager = overlayManager;
        this.options = options;
    }

    /**
     * Moves the car to the match. An animation runs only when the car is already on the map, the
     * flag does not ask for a fixed placement and the jump is within the ignore distance.
     */
    public synchronized void moveAlongRoute(CopyOnWriteArrayList<LatLng> points, LocationMatch2 match, boolean fromServer,
                                            int status, boolean fixFlag) {
        if (match == null || match.getPosition() == null) {
            return;
        }
        index = Math.max(0, Math.min(match.getIndex(), points == null ? 0 : points.size() - 1));
        followingRoute = true;
        bearing = match.getBearing();
        boolean animate = overlay != null && !fixFlag && position != null
                && AMapUtils.calculateLineDistance(position, match.getPosition()) <= ignoreAnimationDistance;
        place(match.getPosition(), animate);
    }

    /** Places the car at a raw position; false as the flag animates the move like the route does. */
    public synchronized void setPosition(LatLng point, boolean fixFlag) {
        if (point == null) {
            return;
        }
        followingRoute = false;
        place(point, !fixFlag && overlay != null && position != null
                && AMapUtils.calculateLineDistance(position, point) <= ignoreAnimationDistance);
    }

    private void place(LatLng point, boolean animate) {
        position = point;
        if (overlay == null) {
            overlay = addOverlay(point);
            if (overlay == null) {
                return;
            }
        } else if (animate) {
            TranslateAnimation animation = new TranslateAnimation(point);
            animation.setDuration(animationInterval);
            overlay.setAnimation(animation);
            overlay.startAnimation();
        } else {
            overlay.setPosition(point);
        }
        overlay.setRotateAngle(360 - bearing);
        overlay.setVisible(visible);
        if (overlayManager != null) {
            overlayManager.setDataChanged(true);
        }
    }

    private BasePointOverlay addOverlay(LatLng point) {
        if (map == null) {
            return null;
        }
        GL3DModelOptions model = options == null ? null : options.getGl3DModelOptions();
        if (options != null && options.is3DModeOpen() && model != null) {
            return map.addGL3DModel(model.position(point).angle(360 - bearing));
        }
        return map.addMarker(new MarkerOptions().position(point).anchor(0.5f, 0.5f).zIndex(2)
                .icon(BitmapDescriptorFactory.fromAsset("amap_sctx_car.png")));
    }

    public synchronized void stopAnimation() {
        if (overlay != null) {
            overlay.setAnimation(null);
        }
    }

    /** Forgets the route progress: the next update starts matching from the route's start. */
    public synchronized void resetPosition() {
        stopAnimation();
        index = 0;
        followingRoute = false;
    }

    public synchronized void removeFromMap() {
        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }
    }

    public void destroy() {
        stopAnimation();
        removeFromMap();
        position = null;
    }

    public BasePointOverlay getOverlay() {
        return overlay;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Index of the route point the car has passed. */
    public int getCurrentIndex() {
        return index;
    }

    /** Index of the route link (from that point to the next) the car is on. */
    public int getLinkIndex() {
        return index;
    }

    public boolean isFollowingRoute() {
        return followingRoute;
    }

    /** True while the car shows its match on the route rather than the raw reported position. */
    public boolean isIgnoreUserLoc() {
        return followingRoute;
    }

    public boolean isVisible() {
        return visible;
    }

    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
        if (overlay != null) {
            overlay.setVisible(visible);
        }
    }

    public void setAnimationInterval(long interval) {
        this.animationInterval = interval;
    }

    public void setIgnoreAnimationDistance(int distance) {
        this.ignoreAnimationDistance = distance;
    }
}
