package com.amap.location.networklocator;

import com.amap.location.support.bean.location.AmapLocationNetwork;

/**
 * The last network fix the locator delivered.
 */
public class LocationRecord {
    public AmapLocationNetwork location;
}
