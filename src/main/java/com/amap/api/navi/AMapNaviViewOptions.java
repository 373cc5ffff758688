package com.amap.api.navi;

/**
 * Display options of a navigation map view.
 */
public class AMapNaviViewOptions {
    private boolean autoChangeZoom = true;

    public boolean isAutoChangeZoom() {
        return autoChangeZoom;
    }

    public void setAutoChangeZoom(boolean autoChangeZoom) {
        this.autoChangeZoom = autoChangeZoom;
    }
}
