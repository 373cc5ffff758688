package com.amap.location.uplink;

import com.amap.location.support.AmapContext;

import java.util.HashMap;
import java.util.Map;

/**
 * State of the up-tunnel: 0 closed, 1 screen on, 2 screen off; and when each channel type last delivered.
 */
public class TunnelState {
    private volatile boolean closed;
    private final Map<Integer, Long> delivered = new HashMap<Integer, Long>();

    public int currentState() {
        if (closed) {
            return 0;
        }
        return AmapContext.getSignalManager().getPhoneStat().isScreenOn() ? 1 : 2;
    }

    public void close() {
        closed = true;
    }

    public synchronized void markDelivered(int type) {
        delivered.put(type, AmapContext.getPlatformStatus().getElapsedRealtime());
    }

    /** Milliseconds since the channel type last delivered, -1 when it never did. */
    public synchronized long elapsed(int type) {
        Long at = delivered.get(type);
        return at == null ? -1 : AmapContext.getPlatformStatus().getElapsedRealtime() - at;
    }
}
