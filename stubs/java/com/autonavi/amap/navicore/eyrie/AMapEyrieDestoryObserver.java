// Stand-in for the map renderer's observer of map views it has released.
package com.autonavi.amap.navicore.eyrie;

public interface AMapEyrieDestoryObserver {
    void onDestroyMapView(int engineId);
}
