/*
 * Delivers navigation dispatcher messages to one listener on its looper. The message ids must
 * match the ones the dispatcher posts.
 */
package com.amap.location.signal.gnss.navigation;

import com.amap.location.support.bean.gnss.AmapGnssNavigation;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapGnssNavigationListener;

public class GnssNavigationListenerWrapper extends ListenerWrapper<AmapGnssNavigationListener> {

    public GnssNavigationListenerWrapper(AmapGnssNavigationListener listener, AmapLooper amapLooper) {
        super(listener, amapLooper);
    }

    @Override
    public void handleMessage(int msgId, int arg1, int arg2, Object obj) {
        // obj is cast without a null check, so a null navigation message reaches the listener as
        // null.
        if (msgId == 1) {
            //GnssNavigationReceived
            getListener().onGnssNavigationMessageReceived((AmapGnssNavigation) obj);
        } else if (msgId == 2) {
            //status
            getListener().onStatusChanged(arg1);
        }
    }
}
