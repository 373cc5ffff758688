/*
 * Combines up to three original sources through the priority filter it extends: an optional
 * specific locator, a satellite locator and a network JSON locator. Each source reports through
 * its own LocationFilterCallback to this filter, which hands the chosen fix to onLocationReport.
 * That fix goes to the listener and is then posted on the looper back to every source's
 * onLocation. startLocators and stopAll switch sources by bit mask, restart everything when the
 * interval changes, and are synchronized with each other.
 */
package com.amap.location.fusion.original;

import com.amap.location.api.listener.IGnssSatelliteListener;
import com.amap.location.fusion.original.gnss.GnssLocationProvider;
import com.amap.location.fusion.original.network.NetworkFusionLocator;
import com.amap.location.fusion.original.specific.SpecificOriginalLocator;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.fusion.RemoteProcessHelper;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.location.AbstractPriorityLocationFilter;
import com.amap.location.support.location.LocationFilterCallback;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.overhead.OverheadStatusListener;
import com.amap.location.support.signal.gnss.AmapLocationListener;

import org.json.JSONObject;

/**
 * 按优先级汇总各原始定位源的结果
 */
public class OriginalLocationProvider extends AbstractPriorityLocationFilter {

    private final AmapLocationListener locationListener;
    private final AmapHandler handler;
    private final OriginalLocator satelliteLocator;
    private final OriginalLocator jsonLocator;
    /**
     * Null unless enableOriginal was true and SpecificOriginalLocator.create returned a locator,
     * so every use checks for null first.
     */
    private OriginalLocator specificLocator;

    /**
     * 请求间隔，最小1000ms
     */
    private long interval = 1000L;

    /**
     * Runs on the looper. Message 1 carries the reported fix, which is fed back to the specific,
     * satellite and network locators in that order.
     */
    private OnHandleMessage messageHandler = new OnHandleMessage() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            if (what != 1 || obj == null) {
                return;
            }
            AmapLocation location = (AmapLocation) obj;
            if (specificLocator != null) {
                specificLocator.onLocation(location);
            }
            satelliteLocator.onLocation(location);

            jsonLocator.onLocation(location);
        }
    };

    public OriginalLocationProvider(boolean enableOriginal,
                                    AmapLocationListener listener, JSONObject configJson,
                                    JSONObject satelliteConfig, AmapLooper looper) {
        super(5000, looper);
        locationListener = listener;
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, messageHandler);

        if (enableOriginal) {
            specificLocator = SpecificOriginalLocator.create(satelliteConfig, looper);
            if (specificLocator != null) {
                // Each source gets its own callback bound to this filter, with 500 for the
                // specific locator, 300 for satellite and 100 for network.
                specificLocator.setCallback(new LocationFilterCallback(500,
                        OriginalLocationProvider.this));
            }
        }
        satelliteLocator = new GnssLocationProvider(enableOriginal, satelliteConfig, looper);
        satelliteLocator.setCallback(new LocationFilterCallback(300, this));

        jsonLocator = new NetworkFusionLocator(enableOriginal, configJson, looper);
        jsonLocator.setCallback(new LocationFilterCallback(100, this));
    }


    @Override
    public void onLocationReport(AmapLocation location) {
        // The listener is called directly, while feeding the fix back to the sources is posted
        // through the handler so that it runs on the looper.
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
        handler.sendMessage(1, location);
    }

    @Override
    public void onSubLocationReport(AmapLocation location) {
        if (locationListener != null) {
            locationListener.onSubLocationReport(location);
        }
    }

    @Override
    public void onTimeoutReport() {
        ALLog.i("oriloc", "no loc timeout");
        // When the filter reports a timeout, the network locator is asked for a single location.
        jsonLocator.requestLocation();
    }

    /**
     * 启动具体类型的定位，由mode决定
     *
     * @param mode 位掩码：4 特定定位，1 卫星定位，2 网络定位
     * @param interval 定位间隔，小于1000ms时按1000ms处理
     */
    public synchronized void startLocators(int mode, long interval) {
        // Example: an interval of 500 becomes 1000. Mode 3 starts the satellite and network
        // locators and stops the specific one, while mode 4 runs only the specific locator.
        long tempInterval = Math.max(1000, interval);
        ALLog.s("oriloc", "start:" + mode + ",s:" + (specificLocator != null && specificLocator.isRunning()) + ",g:" + satelliteLocator.isRunning() + ",n:" + jsonLocator.isRunning() + ",i:" + tempInterval);

        // A changed interval first stops every source and pauses the filter, so the sources chosen
        // below are started again from a full stop. An unchanged interval leaves running sources
        // alone.
        if (this.interval != tempInterval) {
            ALLog.s("oriloc", "stop as interval changed:" + tempInterval + " last:" + this.interval);
            stopAll();
        }

        this.interval = tempInterval;

        if (specificLocator != null) {
            if ((mode & 4) == 4) {
                specificLocator.setInterval(tempInterval);
                specificLocator.start();
            } else {
                specificLocator.stop();
            }
        }

        if ((mode & 1) == 1) {
            satelliteLocator.setInterval(this.interval);
            satelliteLocator.start();
        } else {
            satelliteLocator.stop();
        }

        if ((mode & 2) == 2) {
            jsonLocator.setInterval(this.interval);
            jsonLocator.start();
        } else {
            jsonLocator.stop();
        }
    }

    public void pauseSpecificLocator() {
        if (specificLocator != null) {
            // Releases the specific locator rather than stopping it, and does nothing when there
            // is none.
            specificLocator.release();
        }
    }

    /** In secondary mode (only a secondary listener left) the specific locator is let go. */
    public void setSecondaryMode(boolean secondary) {
        if (secondary) {
            pauseSpecificLocator();
        }
    }

    public void setJsonLocatorEnabled(boolean enable) {
        jsonLocator.setNetworkEnabled(enable);
    }

    /**
     * 卫星定位是否在运行
     */
    public boolean isSatelliteRunning() {
        return satelliteLocator.isRunning();
    }

    public void setSatelliteLocatorEnabled(boolean enable) {
        satelliteLocator.setGpsEnabled(enable);
    }

    /**
     * 停止所有定位源并暂停过滤
     */
    public synchronized void stopAll() {
        ALLog.s("oriloc", "stop");

        jsonLocator.stop();
        satelliteLocator.stop();

        if (specificLocator != null) {
            specificLocator.stop();
        }
        // Every full stop pauses the filter, including the one startLocators triggers on an
        // interval change.
        pauseFilter();
    }

    public void setLocatorsEnabled(boolean enabled) {
        satelliteLocator.setEnabled(enabled);
        jsonLocator.setEnabled(enabled);
    }

    public void setSatelliteMode(int mode) {
        satelliteLocator.setMode(mode);
    }

    public void configureJsonLocator(JSONObject options) {
        jsonLocator.configure(options);
    }

    public void setSatelliteListener(IGnssSatelliteListener listener) {
        // Only the GnssLocationProvider implementation takes a satellite listener; any other
        // satellite locator never receives one.
        if (satelliteLocator instanceof GnssLocationProvider) {
            ((GnssLocationProvider) satelliteLocator).setSatelliteListener(listener);
        }
    }

    private OverheadStatusListener statusListener = new OverheadStatusListener() {
        @Override
        public void onStatusChanged(long timestampUTC, int statusCode, int subType) {
            if (RemoteProcessHelper.getStatusListener() != null) {
                RemoteProcessHelper.getStatusListener().onStatusChanged("navi_overhead", statusCode, subType, null);
            }
        }
    };

}
