/*
 * Fans GNSS measurement batches out to wrapped listeners and caches the latest batch for polling.
 * While listeners exist, the dispatcher registers itself with SignalManager on the work looper.
 * When none remain, it unregisters. Each batch is stored and timestamped, then posted as message
 * 1; status changes go out as message 2.
 */
package com.amap.location.signal.gnss.measurement;

import com.amap.location.signal.system.SignalManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;

import java.util.List;

public class GnssMeasurementDispatcher extends Dispatcher implements AmapGnssMeasurementListener {

    /**
     * Slot 0 holds the measurement list and slot 1 the clock, and this same array is overwritten
     * in place on every batch.
     */
    private Object[] latestValues = new Object[2];
    private long lastUpdateTime;

    public ListenerWrapper<AmapGnssMeasurementListener> createWrapper(AmapGnssMeasurementListener listener, AmapLooper amapLooper) {
        return new GnssMeasurementListenerWrapper(listener, amapLooper);
    }

    @Override
    public ListenerWrapper newListenInstance(Object listener, AmapLooper amapLooper) {
        return createWrapper((AmapGnssMeasurementListener) listener, amapLooper);
    }

    @Override
    public void onGnssMeasurementsReceived(List<AmapGnssMeasurement> measurements, AmapGnssClock clock) {
        latestValues[0] = measurements;
        latestValues[1] = clock;
        lastUpdateTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        // A new array is posted so that messages still queued are not changed when latestValues is
        // overwritten by the next batch.
        callback(1, new Object[]{measurements, clock});
    }

    @Override
    public void onListenChanged() {
        if (getSize() > 0 && !mHasStart) {
            // mHasStart takes the registration result, so if registration fails it stays false and
            // the next call retries.
            mHasStart = SignalManager.getInstance().registerGnssMeasurementsCallback(this, AmapContext.getWorkLooper());
        } else if (getSize() == 0 && mHasStart) {
            mHasStart = false;
            SignalManager.getInstance().unregisterGnssMeasurementsCallback(this);
        }
    }

    @Override
    public void onStatusChanged(int status) {
        callback(2, status, 0, null);
    }

    public Object[] getFreshValues() {
        // Returns the shared cached array itself, not a copy, or null once more than 5000 ms have
        // passed since the last batch; for example, last update 6500 and now 12000 gives 5500, so
        // null.
        return AmapContext.getPlatformStatus().getElapsedRealtime() - lastUpdateTime > 5 * 1000L
                ? null
                : latestValues;
    }
}
