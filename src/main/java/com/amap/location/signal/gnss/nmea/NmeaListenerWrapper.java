/*
 * Forwards NMEA sentences to an AmapNmeaListener: a what-1 message carries the long first argument
 * split over two ints and the sentence as its object.
 */
package com.amap.location.signal.gnss.nmea;

import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapNmeaListener;
import com.amap.location.support.util.DataTypeUtils;

public class NmeaListenerWrapper extends ListenerWrapper<AmapNmeaListener> {
    public NmeaListenerWrapper(AmapNmeaListener listener, AmapLooper looper) {
        super(listener, looper);
    }

    @Override
    public void handleMessage(int what, int high, int low, Object obj) {
        if (what == 1) {
            // The long is rebuilt from high and low by DataTypeUtils.toLong; the object is cast to
            // String unchecked, so null passes through.
            getListener().onNmeaReceived(DataTypeUtils.toLong(high, low), (String) obj);
        }
    }
}
