/*
 * addMapView stores each view under its native map engine ID. onDestroyMapView passes the ID to a
 * main-looper Handler as the message what, and the handler removes that entry and calls onDestroy
 * on the view.
 */
package com.amap.api.navi.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.maps.TextureMapView;
import com.autonavi.amap.navicore.eyrie.AMapEyrieDestoryObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * 按地图引擎ID登记地图视图，引擎销毁时在主线程销毁对应视图
 */
public final class MapViewRegistry implements AMapEyrieDestoryObserver {
    private Map<Integer, TextureMapView> mapViews;

    /**
     * Bound to the main looper, so view destruction runs on the UI thread whatever thread reported
     * it; an unknown ID is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            int eid = msg.what;
            if (mapViews != null && mapViews.containsKey(eid)) {
                TextureMapView mapView = mapViews.remove(eid);
                if (mapView != null) {
                    mapView.onDestroy();
                }
            }
        }
    };

    @Override
    public final void onDestroyMapView(int eid) {
        handler.sendEmptyMessage(eid);
    }

    public final void addMapView(TextureMapView mapView) {
        if (mapView != null && mapView.getMap() != null) {
            int eid = mapView.getMap().getNativeMapEngineID();
            if (mapViews == null) {
                mapViews = new HashMap<Integer, TextureMapView>();
            }
            // The first view registered for an engine ID is kept; later views with the same ID are
            // not stored.
            if (!mapViews.containsKey(eid)) {
                mapViews.put(eid, mapView);
            }
        }
    }
}
