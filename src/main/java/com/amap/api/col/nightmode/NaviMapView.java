/*
 * Wraps a TextureMapView in a frame layout. When it is built while a navigation core exists, it
 * registers itself with that core so the core can drive it. The other members only store state
 * that the core reads back: the show mode, the lock zoom, the view options and whether a camera
 * animation is running. Setting them does not move the map from this class.
 */
package com.amap.api.col.nightmode;

import android.content.Context;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.core.AMapNaviSupport;

/**
 * The navigation map view: a map the engine moves the camera of, with its show mode (1 = locked
 * on the car, 2 = overview, 3 = free) and view options. It shows the running session, if any.
 */
public class NaviMapView extends FrameLayout {
    private final TextureMapView mapView;
    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
    private int mapShowMode = 1;
    /**
     * Zoom used for the car-locked mode; it is 18 unless setLockZoom changes it.
     */
    private float lockZoom = 18f;
    private boolean cameraAnimating;

    public NaviMapView(Context context) {
        super(context);
        mapView = new TextureMapView(context);
        addView(mapView);
        // A view built before the core exists is not registered, and this class never registers it
        // later.
        if (AMapNaviSupport.mAMapNaviCore != null) {
            AMapNaviSupport.mAMapNaviCore.setNaviMapView(this);
        }
    }

    public AMap getMap() {
        return mapView.getMap();
    }

    public TextureMapView getMapView() {
        return mapView;
    }

    public int getMapShowMode() {
        return mapShowMode;
    }

    public void setMapShowMode(int mode) {
        mapShowMode = mode;
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        viewOptions = options;
    }

    public float getLockZoom() {
        return lockZoom;
    }

    public void setLockZoom(float zoom) {
        lockZoom = zoom;
    }

    public void startCameraAnimation() {
        cameraAnimating = true;
    }

    public void stopCameraAnimation() {
        cameraAnimating = false;
    }

    public boolean isCameraAnimating() {
        // This only reflects the last start or stop call; the view does not track any real
        // animation itself.
        return cameraAnimating;
    }
}
