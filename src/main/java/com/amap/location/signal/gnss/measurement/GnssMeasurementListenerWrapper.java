/*
 * Delivers the measurement dispatcher's messages to one listener. Message 1 unpacks the posted
 * two-element array into the measurement list and the clock. Message 2 forwards the status carried
 * in arg1.
 */
package com.amap.location.signal.gnss.measurement;

import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;

import java.util.List;

public class GnssMeasurementListenerWrapper extends ListenerWrapper<AmapGnssMeasurementListener> {

    public GnssMeasurementListenerWrapper(AmapGnssMeasurementListener listener, AmapLooper amapLooper) {
        super(listener, amapLooper);
    }

    @Override
    public void handleMessage(int msgId, int arg1, int arg2, Object obj) {
        // A message 1 with a null obj is dropped, so the listener gets no call for it.
        if (msgId == 1) {//GnssMeasurementsReceived
            if (obj != null) {
                try {
                    Object[] values = (Object[]) obj;
                    List<AmapGnssMeasurement> measurements = values[0] != null ? (List<AmapGnssMeasurement>) values[0] : null;
                    AmapGnssClock clock = values[1] != null ? (AmapGnssClock) values[1] : null;
                    // Exceptions are only logged, so a bad cast or an exception thrown by the
                    // listener itself goes no further and the message is lost.
                    getListener().onGnssMeasurementsReceived(measurements, clock);
                } catch (Exception e) {
                    ALLog.d(e);
                }
            }
        } else if (msgId == 2) {//status
            getListener().onStatusChanged(arg1);
        }
    }
}
