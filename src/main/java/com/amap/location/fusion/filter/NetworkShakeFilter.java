package com.amap.location.fusion.filter;

import com.amap.location.support.bean.location.AmapLocationNetwork;

/**
 * Keeps a network fix from jumping about while the phone stays put: a new fix that lies within the
 * last fix's accuracy but is less accurate (code 1), or a cell fix within 30 s of a better Wi-Fi fix
 * that lies within its own accuracy of it (code 2), is replaced by the last fix; others pass (code 0).
 */
public class NetworkShakeFilter {
    private AmapLocationNetwork last;
    private int filterCode;

    public AmapLocationNetwork filter(AmapLocationNetwork location) {
        filterCode = 0;
        if (location == null) {
            return null;
        }
        if (last != null) {
            double distance = last.distanceTo(location);
            long age = Math.abs(location.getLocationUtcTime() - last.getLocationUtcTime());
            if (distance <= last.getAccuracy() && location.getAccuracy() > last.getAccuracy()) {
                filterCode = 1;
            } else if (location.getLocType() != 1 && last.getLocType() == 1 && age < 30000
                    && distance <= location.getAccuracy()) {
                filterCode = 2;
            }
            if (filterCode != 0) {
                return last;
            }
        }
        last = location;
        return location;
    }

    public int getFilterCode() {
        return filterCode;
    }

    public void record(AmapLocationNetwork location) {
        last = location;
    }

    public void reset() {
        last = null;
        filterCode = 0;
    }
}
