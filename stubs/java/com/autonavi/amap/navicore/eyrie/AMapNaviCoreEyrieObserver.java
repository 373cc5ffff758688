// Stand-in for the map renderer's observer contract: resources it loads and camera changes it asks for.
package com.autonavi.amap.navicore.eyrie;

import com.amap.api.navi.view.AbstractNaviView;
import com.autonavi.ae.eyrie.ResourceWrapper;
import com.autonavi.ae.eyrie.TextureWrapper;
import com.autonavi.ae.maps.CoreMapOperatorStatus;

public interface AMapNaviCoreEyrieObserver {
    TextureWrapper loadTextureData(int type, int resId);
    ResourceWrapper loadAssetXmlData(String name);
    ResourceWrapper loadResourceData(int type, int id);
    void requireMapRefresh(int code);
    boolean isInAnimation();
    void removeAllAnimations(boolean isFinish);
    int getAnimCount();
    void setEyrieViewChangeListener(AbstractNaviView.OnViewChangeListener listener);
    void speedViewShowOrHideIntervalSegment(boolean show, float speedLimit);
    void showOrHideCrossImage(boolean show);
    void setMapStatus(CoreMapOperatorStatus status);
}
