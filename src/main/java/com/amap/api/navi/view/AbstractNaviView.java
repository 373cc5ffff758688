package com.amap.api.navi.view;

/**
 * Base of the navigation views; the renderer reports view changes through its listener.
 */
public abstract class AbstractNaviView {
    public interface OnViewChangeListener {
        void speedViewShowOrHideIntervalSegment(boolean show, float speedLimit);

        void showOrHideCrossImage(boolean show);
    }
}
