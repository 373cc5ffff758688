package com.amap.api.navi;

/**
 * Which page the packaged navigation UI opens on: route choice or guidance.
 */
public enum AmapPageType {
    ROUTE, NAVI
}
