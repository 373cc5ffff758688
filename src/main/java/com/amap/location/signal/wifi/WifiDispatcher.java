/*
 * Listener bookkeeping comes from Dispatcher. onListenChanged registers a scan-results receiver on
 * the work looper when listeners appear and unregisters it when none are left. Each scan broadcast
 * reads the current results, converts them to AmapWifi and passes them to callback with what 1 and
 * isScan 1. The wrapper's handleMessage turns that into onWifiInfoChanged. The query methods call
 * WifiManager directly and turn exceptions into false, an empty list or null.
 */
package com.amap.location.signal.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.amap.location.runtime.ContextProvider;
import com.amap.location.signal.impl.util.LooperUtil;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.wifi.AmapWifiListener;
import com.amap.location.support.signal.wifi.IWifiManager;
import com.amap.location.support.util.MacUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The system WifiManager: state, scans and the connected access point; each finished scan is handed
 * to the listeners on their loopers.
 */
@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class WifiDispatcher extends Dispatcher<AmapWifiListener> implements IWifiManager {
    /**
     * Non-null exactly while the scan receiver is registered.
     */
    private BroadcastReceiver receiver;

    /**
     * Fetched through the application context on each call.
     */
    private static WifiManager wifi() {
        return (WifiManager) ContextProvider.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public ListenerWrapper<AmapWifiListener> newListenInstance(AmapWifiListener listener, AmapLooper looper) {
        return new ListenerWrapper<AmapWifiListener>(listener, looper) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(int what, int isScan, int arg2, Object obj) {
                // Only message 1 is handled; arg1 equal to 1 marks the list as coming from a
                // finished scan.
                if (what == 1) {
                    getListener().onWifiInfoChanged((List<AmapWifi>) obj, isScan == 1);
                }
            }
        };
    }

    /**
     * Synchronized so that concurrent listener changes cannot register two receivers or unregister
     * one twice.
     */
    @Override
    public synchronized void onListenChanged() {
        Context context = ContextProvider.getContext();
        // Acts only on transitions: the first listener with no receiver registers, and zero
        // listeners with a receiver unregisters. Every other case does nothing.
        if (getSize() > 0 && receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                        callback(1, 1, 0, getScanResults());
                    }
                }
            };
            // Passing this Handler makes onReceive, and therefore the result reading, run on the
            // work looper's thread instead of the main thread.
            Handler handler = new Handler(LooperUtil.toLooper(LooperUtil.unwrap(AmapContext.getWorkLooper())));
            context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), null,
                    handler, Context.RECEIVER_EXPORTED);
            // Kept in step with the receiver so that the inherited flag reports whether scanning
            // delivery is active.
            mHasStart = true;
        } else if (getSize() == 0 && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
            mHasStart = false;
        }
    }

    @Override
    public boolean isWifiEnabled() {
        try {
            return wifi().isWifiEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isScanAlwaysAvailable() {
        try {
            return wifi().isScanAlwaysAvailable();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean startScan() {
        try {
            return wifi().startScan();
        } catch (Exception e) {
            ALLog.w("wifimgr", e);
            return false;
        }
    }

    @Override
    public List<AmapWifi> getScanResults() {
        List<AmapWifi> list = new ArrayList<AmapWifi>();
        try {
            // Returns an empty list, never null, when the system has no results or the call
            // throws.
            List<ScanResult> results = wifi().getScanResults();
            // All results from one read share this wall-clock time.
            long now = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            if (results != null) {
                for (ScanResult r : results) {
                    // ScanResult.timestamp is in microseconds since boot, so dividing by 1000
                    // gives milliseconds.
                    AmapWifi w = new AmapWifi(MacUtils.macToLong(r.BSSID), r.SSID, r.level, r.frequency,
                            r.timestamp / 1000);
                    w.lastUpdateUtcMills = now;
                    list.add(w);
                }
            }
        } catch (Exception e) {
            ALLog.w("wifimgr", e);
        }
        return list;
    }

    /** The connected access point, or null when Wi-Fi is not connected. */
    @Override
    public AmapWifi getConnectionInfo() {
        try {
            WifiInfo info = wifi().getConnectionInfo();
            // A network ID of -1 means not connected, so no access point is reported.
            if (info == null || info.getNetworkId() == -1 || info.getBSSID() == null) {
                return null;
            }
            long mac = MacUtils.macToLong(info.getBSSID());
            // A BSSID that converts to 0 is treated as having no usable address.
            if (mac == 0) {
                return null;
            }
            // The last argument is 0 because connection info has no scan time.
            AmapWifi w = new AmapWifi(mac, info.getSSID(), info.getRssi(), info.getFrequency(), 0);
            w.lastUpdateUtcMills = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            return w;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Delegates to the Dispatcher registration, which in turn drives onListenChanged.
     */
    @Override
    public boolean addWifiChangedListener(AmapWifiListener listener, AmapLooper looper) {
        return addListener(listener, looper);
    }

    @Override
    public boolean removeWifiChangedListener(AmapWifiListener listener) {
        return removeListener(listener);
    }
}
