/*
 * Forwards GNSS navigation messages from SignalManager to wrapped listeners. Each message is
 * posted as message 1 with the navigation object as obj, and status changes go out as message 2
 * with the status in arg1. The dispatcher registers itself with SignalManager on the work looper
 * when the first listener arrives and unregisters when the count drops to zero.
 */
package com.amap.location.signal.gnss.navigation;

import com.amap.location.signal.system.SignalManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssNavigation;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapGnssNavigationListener;

public class GnssNavigationDispatcher extends Dispatcher implements AmapGnssNavigationListener {

    public ListenerWrapper<AmapGnssNavigationListener> createWrapper(AmapGnssNavigationListener listener, AmapLooper amapLooper) {
        return new GnssNavigationListenerWrapper(listener, amapLooper);
    }

    @Override
    public ListenerWrapper newListenInstance(Object listener, AmapLooper amapLooper) {
        return createWrapper((AmapGnssNavigationListener) listener, amapLooper);
    }

    @Override
    public void onGnssNavigationMessageReceived(AmapGnssNavigation gnssNavigationMessage) {
        callback(1, gnssNavigationMessage);
    }

    @Override
    public void onListenChanged() {
        if (getSize() > 0 && !mHasStart) {
            // mHasStart keeps the registration result, so a failed registration is retried on the
            // next listener change.
            mHasStart = SignalManager.getInstance().registerGnssNavigationMessageCallback(this, AmapContext.getWorkLooper());
        } else if (getSize() == 0 && mHasStart) {
            mHasStart = false;
            SignalManager.getInstance().unregisterGnssNavigationMessageCallback(this);
        }
    }

    @Override
    public void onStatusChanged(int status) {
        // arg2 is unused and set to 0; the wrapper reads only arg1.
        callback(2, status, 0, null);
    }
}
