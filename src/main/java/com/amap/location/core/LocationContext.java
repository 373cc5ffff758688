package com.amap.location.core;

import com.amap.location.support.bean.AmapFps;

/**
 * The cell and Wi-Fi snapshot of the network locator's last request.
 */
public class LocationContext {
    public AmapFps fps;
}
