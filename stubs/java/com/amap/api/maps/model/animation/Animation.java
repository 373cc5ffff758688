// Stand-in for the map SDK's overlay animation: duration, listener and the position it ends at.
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

public abstract class Animation {
    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private long duration = 500;
    private AnimationListener listener;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    /** The position an overlay holds when the animation ends, or null when it does not move it. */
    public LatLng getTarget() {
        return null;
    }

    /** Tells the listener that the animation ran (called by the overlay that started it). */
    public void finish() {
        if (listener != null) {
            listener.onAnimationStart();
            listener.onAnimationEnd();
        }
    }
}
