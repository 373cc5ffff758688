package com.amap.api.navi.model;

/**
 * Navigation data record handed to the app as it is.
 */
public class AMapNaviCameraInfo {
}
