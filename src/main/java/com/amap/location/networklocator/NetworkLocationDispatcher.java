/*
 * Delivers network location results to one NetworkLocationListener on the listener's looper, after
 * applying that listener's filters. A type 1 message carries an Object[] holding a location and a
 * fingerprint. The handler unpacks it and drops non-online results for online-only listeners. It
 * then throttles delivery by the listener's interval, measured in elapsed realtime. Results that
 * pass go to onLocationChanged, and a one-shot listener is then unregistered from the network
 * locator.
 */
package com.amap.location.networklocator;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.NetworkLocationListener;

public class NetworkLocationDispatcher extends ListenerWrapper<NetworkLocationListener> {

    public NetworkLocationDispatcher(NetworkLocationListener listener, AmapLooper looper) {
        super(listener, looper);
    }

    @Override
    public void handleMessage(int type, int what1, int what2, Object o) {

        switch (type) {
            // location callback: payload is {AmapLocationNetwork, AmapFps}
            case 1:
                if (o == null) {
                    return;
                }

                // The payload must be an Object[] here; any other type would raise a
                // ClassCastException at this cast.
                Object[] objs = (Object[]) o;
                if (objs.length < 2) {
                    ALLog.w("nl", "objs size:" + objs.length);
                    return;
                }
                // Either element may be null. A null location passes the online-only filter below,
                // because that check needs a non-null location.
                AmapLocationNetwork networkLocation =
                        objs[0] != null ? (AmapLocationNetwork) objs[0] : null;
                AmapFps fps = objs[1] != null ? (AmapFps) objs[1] : null;

                NetworkLocationListener listener = getListener();

                // listeners that only want online results skip any other location type
                if ((listener.getOnlyOnline()) && networkLocation != null
                    && networkLocation.getLocType() != 1) {
                    return;
                }

                long currentTime = AmapContext.getPlatformStatus().getElapsedRealtime();
                // One-shot listeners always pass. Otherwise, with interval 2000 and last time
                // 10000, a message at 11500 is skipped (1500 < 2000) and one at 12000 is
                // delivered.
                if (listener.isOnlyOnce() || (currentTime - listener.getLastLocatonTime() >= listener.getInterval())) {
                    // The time is stored before the callback, so the next interval counts from
                    // this delivery even if the callback throws.
                    listener.setLastLocationTime(currentTime);
                    listener.onLocationChanged(networkLocation, fps);
                    // A failure to unregister is only logged and never escapes handleMessage.
                    try {
                        if (listener.isOnlyOnce()) {
                            AmapContext.getNetworkLocator().removeUpdates(listener);
                        }
                    } catch (Exception e) {
                        ALLog.d(e);
                    }
                }

                break;
        }
    }
}
