package com.amap.location.offline.core.model;

import com.amap.location.support.bean.location.AmapLocationNetwork;

/**
 * A cached cell: its key, whether the cache holds it, confidence and position (encoded, times 1e6), and the
 * fix resolved from it.
 */
public class CellCacheEntry {
    public String key;
    public boolean found;
    public int confidence;
    public int lng;
    public int lat;
    public int accuracy;
    public AmapLocationNetwork location;

    @Override
    public String toString() {
        return key + "," + found + "," + confidence + "," + lng + "," + lat + "," + accuracy;
    }
}
