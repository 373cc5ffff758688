package com.amap.api.navi;

/**
 * Travel mode of the packaged navigation page.
 */
public enum AmapNaviType {
    DRIVER, WALK, RIDE, MOTORCYCLE
}
