package com.amap.api.navi;

/**
 * Callback of the packaged navigation page.
 */
public interface INaviInfoCallback {
}
