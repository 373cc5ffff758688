/*
 * Declares a network locator that can be started, fill a network location and fps data from a
 * request, and report timing and signal figures.
 */
package com.amap.location.networklocator;

import com.amap.location.protocol.ProtocolRequest;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;

public interface NetworkLocator {

    void start();

    void locate(ProtocolRequest request, AmapLocationNetwork networkLocation, AmapFps fps);

    long getElapsedTime();

    int getSignalCount();

    int getSignalStrength();
}
