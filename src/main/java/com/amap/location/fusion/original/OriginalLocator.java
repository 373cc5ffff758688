/*
 * Abstract base for the original location sources. It holds the request interval and declares the
 * control and input calls that OriginalLocationProvider makes on each source.
 */
package com.amap.location.fusion.original;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.location.AbstractLocator;

import org.json.JSONObject;

public abstract class OriginalLocator extends AbstractLocator {

    /**
     * Defaults to 1000 ms; OriginalLocationProvider clamps values to at least 1000 before calling
     * setInterval.
     */
    private long interval = 1000L;

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return this.interval;
    }

    public abstract void setMode(int mode);

    public abstract void onLocation(AmapLocation location);

    public abstract void configure(JSONObject options);

    public abstract void setEnabled(boolean enable);

    public abstract void release();

    public abstract void setGpsEnabled(boolean enable);

    public abstract void setNetworkEnabled(boolean enable);

    public abstract void requestLocation();

}
