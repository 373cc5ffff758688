/*
 * Shows the user's position as a single marker on an AMap. The first updatePosition call adds a
 * marker at that point, using options built in the constructor. Later calls slide the existing
 * marker with a two-second translate animation instead of moving it instantly. Both public methods
 * are synchronized on the instance, so adding and removing the marker don't interleave, and after
 * removal the next update adds a fresh marker.
 */
package com.amap.sctx.overlay.userlocation;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.sctx.utils.SCTXUtil;

public class UserLocationOverlay {


    /**
     * 动画marker
     */
    private Marker marker = null;
    private MarkerOptions markerOptions = null;
    /**
     * 高德地图
     */
    private AMap map = null;

    public UserLocationOverlay(AMap map, BitmapDescriptor descriptor) {
        // Falls back to the bundled asset icon when the given descriptor fails
        // SCTXUtil.isBitmapValid.
        BitmapDescriptor bitmapDescriptor =
                SCTXUtil.isBitmapValid(descriptor) ? descriptor
                        : BitmapDescriptorFactory.fromAsset("amap_sctx_userlocation.png");
        this.map = map;
        markerOptions = new MarkerOptions().zIndex(3).icon(bitmapDescriptor).anchor(0.5f, 0.5f);
    }

    private void animateTo(LatLng targetPoint) {
        try {
            if (marker != null) {
                // Clears any running animation before starting the new one, so the marker heads
                // for the latest target.
                marker.setAnimation(null);
                //移动动画
                Animation translateAnimation = new TranslateAnimation(targetPoint);
                //动画设置2秒
                translateAnimation.setDuration(2000);
                marker.setAnimation(translateAnimation);
                marker.startAnimation();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新用户位置点
     */
    public synchronized void updatePosition(LatLng latLng) {
        if (latLng == null || map == null) {
            return;
        }

        if (marker == null) {
            markerOptions.position(latLng);
            // markerOptions keeps this position, and the same options object is reused if the
            // marker is removed and added again.
            marker = map.addMarker(markerOptions);
        } else {
            animateTo(latLng);
        }
    }


    /**
     * 移除marker
     */
    public synchronized void removeMarker() {
        try {
            if (marker != null) {
                marker.remove();
                marker = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
