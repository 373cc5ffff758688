// Stand-in for the map SDK's map controller: keeps overlays, listeners and the camera; fits boxes with Mercator; draws nothing.
package com.amap.api.maps;

import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GL3DModel;
import com.amap.api.maps.model.GL3DModelOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.amap.mapcore.MapProjection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    public static final float MIN_ZOOM = 3f;
    public static final float MAX_ZOOM = 20f;
    private static int nextEngineId = 1;

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final int engineId;
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<OnMapTouchListener> touchListeners = new CopyOnWriteArrayList<>();
    private final List<OnPolylineClickListener> polylineClickListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraChangeListener> cameraListeners = new CopyOnWriteArrayList<>();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.908692, 116.397477), 10f, 0f, 0f);
    private int centerX = -1;
    private int centerY = -1;
    private int renderFps = 15;

    public AMap() {
        this(null);
    }

    /** A map shown in the given view: its size is the view's once laid out. */
    public AMap(View view) {
        this.view = view;
        synchronized (AMap.class) {
            engineId = nextEngineId++;
        }
    }

    public int getViewWidth() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : 1080;
    }

    public int getViewHeight() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : 1920;
    }

    int getCenterX() {
        return centerX >= 0 ? centerX : getViewWidth() / 2;
    }

    int getCenterY() {
        return centerY >= 0 ? centerY : getViewHeight() / 2;
    }

    public int getNativeMapEngineID() {
        return engineId;
    }

    public void setPointToCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    /**
     * The rate is only stored, and since nothing is drawn it changes nothing here, whereas the SDK
     * renders at it.
     */
    public void setRenderFps(int fps) {
        renderFps = fps;
    }

    public int getRenderFps() {
        return renderFps;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public GL3DModel addGL3DModel(GL3DModelOptions options) {
        return new GL3DModel(options);
    }

    /** Markers added and not removed. */
    public List<Marker> getMapScreenMarkers() {
        // Nothing is checked against the camera or the view, whereas the SDK returns only the
        // markers in the visible area.
        List<Marker> list = new ArrayList<>();
        for (Marker m : markers) {
            if (!m.isRemoved()) {
                list.add(m);
            }
        }
        return list;
    }

    /** Polylines added and not removed. */
    public List<Polyline> getPolylines() {
        List<Polyline> list = new ArrayList<>();
        for (Polyline p : polylines) {
            if (!p.isRemoved()) {
                list.add(p);
            }
        }
        return list;
    }

    public void clear() {
        for (Marker m : markers) {
            m.remove();
        }
        for (Polyline p : polylines) {
            p.remove();
        }
        markers.clear();
        polylines.clear();
    }

    public void addOnMapTouchListener(OnMapTouchListener l) {
        touchListeners.add(l);
    }

    public void removeOnMapTouchListener(OnMapTouchListener l) {
        touchListeners.remove(l);
    }

    public void addOnPolylineClickListener(OnPolylineClickListener l) {
        polylineClickListeners.add(l);
    }

    public void removeOnPolylineClickListener(OnPolylineClickListener l) {
        polylineClickListeners.remove(l);
    }

    public void addOnCameraChangeListener(OnCameraChangeListener l) {
        cameraListeners.add(l);
    }

    public void removeOnCameraChangeListener(OnCameraChangeListener l) {
        cameraListeners.remove(l);
    }

    /** What the renderer does on a touch of the map: tells the touch listeners. */
    public void dispatchTouch(MotionEvent event) {
        for (OnMapTouchListener l : touchListeners) {
            l.onTouch(event);
        }
    }

    /** What the renderer does on a tap on a polyline: tells the click listeners. */
    public void dispatchPolylineClick(Polyline polyline) {
        for (OnPolylineClickListener l : polylineClickListeners) {
            l.onPolylineClick(polyline);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /**
     * The zoom level and centre at which the box sw..ne fits the view less the paddings (Mercator at 256-px tiles),
     * between MIN_ZOOM and MAX_ZOOM.
     */
    public Pair<Float, LatLng> calculateZoomToSpanLevel(int left, int right, int top, int bottom, LatLng sw, LatLng ne) {
        if (sw == null || ne == null) {
            return null;
        }
        double[] a = MapProjection.toWorld(sw.longitude, sw.latitude);
        double[] b = MapProjection.toWorld(ne.longitude, ne.latitude);
        double spanX = Math.abs(b[0] - a[0]);
        double spanY = Math.abs(b[1] - a[1]);
        double w = Math.max(1, getViewWidth() - left - right);
        double h = Math.max(1, getViewHeight() - top - bottom);
        double zoom = MAX_ZOOM;
        if (spanX > 0) {
            zoom = Math.min(zoom, 20 - Math.log(spanX / w) / Math.log(2));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, 20 - Math.log(spanY / h) / Math.log(2));
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        double scale = Math.pow(2, 20 - zoom);
        // the box centre sits in the middle of the padded area; shift the camera target to match
        double cx = (a[0] + b[0]) / 2 - ((left - right) / 2.0) * scale;
        double cy = (a[1] + b[1]) / 2 - ((top - bottom) / 2.0) * scale;
        double[] c = MapProjection.fromWorld(cx, cy);
        return new Pair<>((float) zoom, new LatLng(c[1], c[0]));
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /**
     * This jumps straight to the new camera like moveCamera, whereas the SDK animates the change
     * over several frames.
     */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 250L, callback);
    }

    /** Applies the change at once (no frames are drawn) and reports the animation finished. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        apply(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * The body is empty because every camera change here is already complete when the call
     * returns; in the SDK this halts a running animation.
     */
    public void stopAnimation() {
    }

    private void apply(CameraUpdate update) {
        if (update == null) {
            return;
        }
        CameraPosition next = update.position;
        if (update.bounds != null) {
            Pair<Float, LatLng> fit = calculateZoomToSpanLevel(update.left, update.right, update.top, update.bottom,
                    update.bounds.southwest, update.bounds.northeast);
            next = new CameraPosition(fit.second, fit.first, camera.tilt, camera.bearing);
        }
        if (next == null) {
            return;
        }
        if (next.target == null) {
            next = new CameraPosition(camera.target, next.zoom, next.tilt, next.bearing);
        }
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
        for (OnCameraChangeListener l : cameraListeners) {
            // Each listener hears one change and its finish back to back, whereas an animated move
            // in the SDK reports a series of changes before the finish.
            l.onCameraChange(camera);
            l.onCameraChangeFinish(camera);
        }
    }
}
