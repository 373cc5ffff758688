// Stand-in for the map SDK's screen projection: Mercator between coordinates and view pixels for the current camera.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;
import com.autonavi.amap.mapcore.MapProjection;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    private double scale() {
        CameraPosition c = map.getCameraPosition();
        return Math.pow(2, 20 - c.zoom);
    }

    /**
     * The camera's tilt and bearing are ignored in this stub, so on a rotated or tilted map its
     * pixels differ from the SDK's, whose projection follows the rendered view.
     */
    public Point toScreenLocation(LatLng p) {
        CameraPosition c = map.getCameraPosition();
        double[] w = MapProjection.toWorld(p.longitude, p.latitude);
        double[] t = MapProjection.toWorld(c.target.longitude, c.target.latitude);
        double s = scale();
        return new Point((int) Math.round(map.getCenterX() + (w[0] - t[0]) / s),
                (int) Math.round(map.getCenterY() + (w[1] - t[1]) / s));
    }

    public LatLng fromScreenLocation(Point p) {
        CameraPosition c = map.getCameraPosition();
        double[] t = MapProjection.toWorld(c.target.longitude, c.target.latitude);
        double s = scale();
        double[] r = MapProjection.fromWorld(t[0] + (p.x - map.getCenterX()) * s, t[1] + (p.y - map.getCenterY()) * s);
        return new LatLng(r[1], r[0]);
    }

    public VisibleRegion getVisibleRegion() {
        int w = map.getViewWidth();
        int h = map.getViewHeight();
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(w, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, h));
        LatLng nearRight = fromScreenLocation(new Point(w, h));
        LatLngBounds bounds = LatLngBounds.builder().include(farLeft).include(farRight).include(nearLeft)
                .include(nearRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
