// Stand-in for the navigation engine's observer of restricted-area checks.
package com.autonavi.amap.navicore;

public interface RestrictAreaInfoObserver {
    void onRestrictAreaInfoResult(boolean success, String lastErrorDetail, String trafficInfo);
}
