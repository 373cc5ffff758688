package com.amap.location.gnss.algo;

import com.amap.location.support.bean.location.AmapLocation;

/**
 * What a GNSS algorithm hands back: a solved fix, or an event of its state; each user takes the one it needs.
 */
public abstract class AlgoCallback {
    public void onLocationResult(int type, AmapLocation location) {
    }

    public void onEvent(int type, AmapLocation location) {
    }
}
