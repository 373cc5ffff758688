/*
 * Forwards NMEA sentences from SignalManager to wrapped listeners. The long timestamp does not fit
 * one int message argument, so DataTypeUtils.parseInt turns it into two ints sent as arg1 and arg2
 * with the sentence as obj. The dispatcher adds itself as an NMEA listener on the work looper
 * while it has listeners and removes itself when none remain.
 */
package com.amap.location.signal.gnss.nmea;

import com.amap.location.signal.system.SignalManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapNmeaListener;
import com.amap.location.support.util.DataTypeUtils;

public class NmeaDispatcher extends Dispatcher implements AmapNmeaListener {

    private String managerTag = "nmeamgr";

    public ListenerWrapper<AmapNmeaListener> createWrapper(AmapNmeaListener listener, AmapLooper amapLooper) {
        return new NmeaListenerWrapper(listener, amapLooper);
    }

    @Override
    public ListenerWrapper newListenInstance(Object listener, AmapLooper amapLooper) {
        return createWrapper((AmapNmeaListener) listener, amapLooper);
    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        int[] values = DataTypeUtils.parseInt(timestamp);
        // The wrapper must recombine values[0] and values[1] to recover the timestamp.
        callback(1, values[0], values[1], nmea);
    }

    @Override
    public void onListenChanged() {
        if (getSize() > 0 && !mHasStart) {
            // A false result leaves mHasStart unset, so the next listener change tries again.
            mHasStart = SignalManager.getInstance().addNmeaListener(this, AmapContext.getWorkLooper());
        } else if (getSize() == 0 && mHasStart) {
            mHasStart = false;
            SignalManager.getInstance().removeNmeaListener(this);
        }
    }
}
