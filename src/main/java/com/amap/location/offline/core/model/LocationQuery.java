package com.amap.location.offline.core.model;

import com.amap.location.support.bean.location.AmapLocationNetwork;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The access points of one offline lookup: how many were asked, how many the cache holds (their keys, comma
 * separated), and the fix resolved from them.
 */
public class LocationQuery {
    public int wifiCount;
    public int hitCount;
    public Map<Long, WifiCacheEntry> wifis = new LinkedHashMap<Long, WifiCacheEntry>();
    public StringBuilder hitKeys = new StringBuilder();
    public AmapLocationNetwork location;
}
