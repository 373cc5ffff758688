// Stand-in for the map SDK's point overlay base (markers): keeps position, visibility and icon; draws nothing.
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

public abstract class BasePointOverlay {
    protected LatLng position;
    protected boolean visible = true;
    protected boolean removed;
    protected BitmapDescriptor icon;
    protected float anchorU = 0.5f;
    protected float anchorV = 1.0f;
    protected float zIndex;
    protected float rotateAngle;
    protected Object object;
    protected Animation animation;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
        visible = false;
    }

    public void destroy() {
        remove();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setRotateAngle(float angle) {
        this.rotateAngle = angle;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** Runs the set animation to its end at once: the renderer's frames are not drawn here. */
    public boolean startAnimation() {
        if (animation == null) {
            return false;
        }
        LatLng target = animation.getTarget();
        if (target != null) {
            position = target;
        }
        animation.finish();
        return true;
    }
}
