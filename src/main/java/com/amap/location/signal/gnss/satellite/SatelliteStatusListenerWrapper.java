/*
 * Turns satellite dispatcher messages back into listener calls on the listener's looper. The ids 1
 * to 4 map to start, stop, first fix and satellite change.
 */
package com.amap.location.signal.gnss.satellite;

import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;

import java.util.List;

public class SatelliteStatusListenerWrapper extends ListenerWrapper<AmapSatelliteStatusListener> {

    public SatelliteStatusListenerWrapper(AmapSatelliteStatusListener satelliteListener, AmapLooper looper) {
        super(satelliteListener, looper);
    }

    @Override
    public void handleMessage(int msgId, int arg1, int arg2, Object obj) {
        if (msgId == 1) {
            getListener().onStarted();
        } else if (msgId == 2) {
            getListener().onStopped();
        } else if (msgId == 3) {
            getListener().onFirstFix(arg1);
        } else if (msgId == 4) {
            // A satellite update whose list is null is dropped rather than delivered.
            if (obj != null) {
                // arg2 is divided by 100 to undo the dispatcher's scaling of the average Cn0.
                getListener().onSatelliteChanged(arg1, arg2 / 100f, (List<AmapSatellite>) obj);
            }
        }
    }
}
