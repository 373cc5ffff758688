/*
 * Delivers phone-state changes to a PhoneStatListener: a what-1 message carries a bit set of
 * changed actions split over two ints, plus a JSONObject payload.
 */
package com.amap.location.signal.status;

import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.support.util.DataTypeUtils;

import org.json.JSONObject;

/**
 * Hands a listener the changes it asked for: the changed bits masked with its own.
 */
public class PhoneStatListenerWrapper extends ListenerWrapper<PhoneStatListener> {
    public PhoneStatListenerWrapper(PhoneStatListener listener, AmapLooper looper) {
        super(listener, looper);
    }

    @Override
    public void handleMessage(int what, int high, int low, Object obj) {
        if (what != 1) {
            return;
        }
        // Example: changed bits 0b0110 masked with a listener mask of 0b0011 leave 0b0010; a
        // result of 0 means none of its actions changed, and it is not called.
        long actions = DataTypeUtils.toLong(high, low) & getListener().getAction();
        if (actions != 0) {
            getListener().onChange(actions, (JSONObject) obj);
        }
    }
}
