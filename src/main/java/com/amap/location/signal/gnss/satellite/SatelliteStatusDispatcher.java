/*
 * Relays satellite status events to wrapped listeners and caches the latest satellite list for
 * polling. Start, stop, first fix and satellite updates become messages 1 to 4. Updates also store
 * the list and its elapsed-realtime timestamp, which getFreshSatellites and countSatellitesAbove
 * read. Registration with SignalManager follows the same rule as the other dispatchers: on while
 * listeners exist, off at zero.
 */
package com.amap.location.signal.gnss.satellite;

import com.amap.location.signal.system.SignalManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;

import java.util.List;

public class SatelliteStatusDispatcher extends Dispatcher implements AmapSatelliteStatusListener {

    private List<AmapSatellite> satellites;
    /**
     * Stays 0 until the first update, so both fresh checks compare against 0 before any data
     * arrives.
     */
    private long lastUpdateTime = 0;

    public ListenerWrapper<AmapSatelliteStatusListener> createWrapper(AmapSatelliteStatusListener listener, AmapLooper amapLooper) {
        return new SatelliteStatusListenerWrapper(listener, amapLooper);
    }

    @Override
    public ListenerWrapper newListenInstance(Object listener, AmapLooper amapLooper) {
        return createWrapper((AmapSatelliteStatusListener) listener, amapLooper);
    }

    @Override
    public void onStarted() {
        callback(1,null);
    }

    @Override
    public void onStopped() {
        callback(2, null);
    }

    @Override
    public void onFirstFix(int ttffMillis) {
        // The time to first fix travels in arg1.
        callback(3, ttffMillis, 0, null);
    }

    @Override
    public void onSatelliteChanged(int totalSatellites, float avgCn0DbHz,List<AmapSatellite> satellites) {
        this.satellites = satellites;
        lastUpdateTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        // The average is scaled by 100 and truncated to fit an int argument; for example, 35.678
        // becomes 3567, which the wrapper turns back into 35.67.
        callback(4, totalSatellites, (int)(avgCn0DbHz*100), satellites);
    }

    @Override
    public void onListenChanged() {
        if (getSize() > 0 && !mHasStart) {
            mHasStart = SignalManager.getInstance().registerSatelliteStatusCallback(this, AmapContext.getWorkLooper());
        } else if (getSize() == 0 && mHasStart) {
            mHasStart = false;
            SignalManager.getInstance().unregisterSatelliteStatusCallback(this);
        }
    }

    public List<AmapSatellite> getFreshSatellites(){
        // Uses a fixed 5000 ms window and returns the cached list itself.
        if (AmapContext.getPlatformStatus().getElapsedRealtime() - lastUpdateTime > 5 * 1000) {
            return null;
        }
        return satellites;
    }

    /**
     * 卫星数：载噪比高于 cn0Threshold 的卫星个数，数据超过 freshTimeMillis 未更新时返回 0
     */
    public int countSatellitesAbove(int cn0Threshold, int freshTimeMillis) {
        // Math.abs also treats a timestamp ahead of now as stale once the gap exceeds
        // freshTimeMillis.
        if (Math.abs(AmapContext.getPlatformStatus().getElapsedRealtime() - lastUpdateTime) > freshTimeMillis) {
            return 0;
        }
        int satellitesCount = 0;
        if (satellites != null) {
            for (AmapSatellite satellite : satellites) {
                // The comparison is strict; for example, with threshold 30 and Cn0 values 25, 30
                // and 31, only one satellite is counted.
                if (satellite.getCn0() > cn0Threshold) {
                    satellitesCount++;
                }
            }
        }
        return satellitesCount;
    }
}
