package com.amap.location.support.nl;

import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.handler.AmapLooper;

import java.util.Map;

/**
 * The network (APS) locator as the rest of the SDK requests fixes from it.
 */
public interface INetworkLocator {
    boolean requestLocationUpdates(NetworkLocationListener listener, boolean reverseGeo, AmapLooper looper);

    boolean requestLocationOnce(NetworkLocationListener listener, AmapLooper looper, Map<String, String> extra);

    boolean removeUpdates(NetworkLocationListener listener);

    AmapLocationNetwork getLastAmapLocationNetwork();
}
