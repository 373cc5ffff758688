package com.amap.location.protocol;

/**
 * The request protocol a network locator speaks: the APS protocol unless set otherwise.
 */
public class LocationProtocol {
    public BaseRequestProtocol requestProtocol = new ApsRequestProtocol();
}
