/*
 * Adapts the network types reported by NetworkReachabilityImpl to INetworkReachability and passes
 * changes on to listeners held by weak reference. All state is static and shared by every
 * instance: the last status, the listener list and an init flag. The first
 * addNetworkStatusChangeListener or getNetworkStatus call runs initNetworkState, which seeds the
 * last status and registers one internal listener with NetworkReachabilityImpl. Later type changes
 * go through transNetworkStatus to notifyNetworkStatusChanged, which calls each live listener with
 * the old and new status. Weak references let listeners be garbage collected without explicit
 * removal, and cleared entries are pruned after adds and notifications.
 */
package com.amap.sctx.alclog.net;

import android.util.Log;

import com.amap.sctx.utils.ErrorLogger;
import com.cynetia.log.SLog;
import com.cynetia.network.api.support.reachability.INetworkReachability;
import com.cynetia.network.api.support.reachability.INetworkStatusChangeListener;
import com.cynetia.network.api.support.reachability.NetworkStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkReachability implements INetworkReachability {
    private static final String TAG = "NewNetworkReachability";

    /**
     * Passed as the old status to listeners on each change, then replaced by the new one; it stays
     * NOT_REACHABLE until initNetworkState seeds it.
     */
    private static volatile NetworkStatus sLastNetworkStatus = NetworkStatus.NOT_REACHABLE;

    /**
     * Every loop runs over a copy of this list, so a listener may add or remove entries during a
     * callback without a ConcurrentModificationException.
     */
    private static final List<WeakReference<INetworkStatusChangeListener>> STATUS_CHANGE_LISTENERS = Collections.synchronizedList(new ArrayList<WeakReference<INetworkStatusChangeListener>>());

    private static volatile boolean sIsStatusInit = false;

    /**
     * One instance for the whole class; initNetworkState registers it only once.
     */
    private static final NetworkReachabilityImpl.NetworkStateChangeListener sNetworkStateChangeListener = new NetworkReachabilityImpl.NetworkStateChangeListener() {
        @Override
        public void networkStateChanged(NetworkReachabilityImpl.NetworkType networkType) {
            notifyNetworkStatusChanged(transNetworkStatus(networkType));
        }
    };

    /**
     * Iterates a copy and removes from the original, because removing from a list while iterating
     * it would throw ConcurrentModificationException.
     */
    private static <T extends WeakReference<?>> void deleteInvalidListener(List<T> listeners) {
        ArrayList<T> newListeners = new ArrayList<>(listeners);
        for (T ref : newListeners) {
            Object inner = ref.get();
            if (inner == null) {
                listeners.remove(ref);
            }
        }
    }

    private static void initNetworkState() {
        // Fast path without the lock once setup is done; the volatile flag makes the write from
        // another thread visible.
        if (sIsStatusInit) {
            return;
        }

        synchronized (NetworkReachability.class) {
            if (!sIsStatusInit) {
                sLastNetworkStatus = transNetworkStatus(NetworkReachabilityImpl.getNetworkType());
                NetworkReachabilityImpl.addNetworkChangeListener(sNetworkStateChangeListener);
            }
            // Set inside the lock after registration, so a thread that was waiting on the lock
            // sees true and does not register the listener a second time.
            sIsStatusInit = true;
        }


    }

    private static void notifyNetworkStatusChanged(NetworkStatus status) {
        ArrayList<WeakReference<INetworkStatusChangeListener>> listeners = new ArrayList<>(STATUS_CHANGE_LISTENERS);
        for (WeakReference<INetworkStatusChangeListener> changeListener : listeners) {
            INetworkStatusChangeListener listener = changeListener.get();
            if (listener != null) {
                try {
                    // Every listener receives the same old status; an exception from one is logged
                    // and the rest are still called.
                    listener.networkStatusChanged(sLastNetworkStatus, status);
                } catch (Throwable e) {
                    ErrorLogger.log(TAG, "notifyNetworkStatusChanged error: " + Log.getStackTraceString(e));
                }
            }
        }

        // Updated only after all callbacks run. Example: on a change from WIFI to NONE, each
        // listener gets (WIFI, NOT_REACHABLE), and only then does the stored status become
        // NOT_REACHABLE.
        sLastNetworkStatus = status;

        deleteInvalidListener(STATUS_CHANGE_LISTENERS);
    }

    private static NetworkStatus transNetworkStatus(NetworkReachabilityImpl.NetworkType networkType) {
        NetworkStatus status;
        // NONE maps to NOT_REACHABLE, and any type without a case here maps to UNKNOWN.
        switch (networkType) {
            case G5:
                status = NetworkStatus.G5;
                break;
            case G4:
                status = NetworkStatus.G4;
                break;
            case G3:
                status = NetworkStatus.G3;
                break;
            case G2:
                status = NetworkStatus.G2;
                break;
            case WIFI:
                status = NetworkStatus.WIFI;
                break;
            case NONE:
                status = NetworkStatus.NOT_REACHABLE;
                break;
            default:
                status = NetworkStatus.UNKNOWN;
                break;
        }
        return status;
    }

    @Override
    public void addNetworkStatusChangeListener(INetworkStatusChangeListener listener) {
        SLog.i("sctxSLog", "NetworkStatus", "addNetworkStatusChangeListener", "");
        if (null == listener) {
            SLog.w("sctxSLog", "NetworkStatus", "addNetworkStatusChangeListeneError", "addNetworkChangeListener fail: listener is null.");
            return;
        }

        // Setup runs first so that the seeded status is the old value in the new listener's first
        // callback.
        initNetworkState();

        // Adding the same listener twice creates two entries, so it is called twice per change
        // until it is removed.
        STATUS_CHANGE_LISTENERS.add(new WeakReference<>(listener));

        deleteInvalidListener(STATUS_CHANGE_LISTENERS);
    }

    @Override
    public NetworkStatus getNetworkStatus() {
        initNetworkState();
        // Reads the current type directly rather than returning sLastNetworkStatus, so the result
        // can differ from the last notified status.
        return transNetworkStatus(NetworkReachabilityImpl.getNetworkType());
    }

    @Override
    public boolean isReachable() {
        // Unlike getNetworkStatus, this does not run initNetworkState.
        boolean isReachable = NetworkReachabilityImpl.isConnected();
        SLog.i("sctxSLog", "NetworkStatus", "isReachable", "isReachable:" + isReachable);
        return isReachable;
    }

    @Override
    public boolean isWifiReachable() {
        boolean isWifiReachable = NetworkReachabilityImpl.isWifiConnected();
        SLog.i("sctxSLog", "NetworkStatus", "isWifiReachable", "isWifiReachable:" + isWifiReachable);
        return isWifiReachable;
    }

    @Override
    public void removeNetworkStatusChangeListener(INetworkStatusChangeListener listener) {
        SLog.i("sctxSLog", "NetworkStatus", "removeNetworkStatusChangeListener", "");
        if (null == listener) {
            SLog.w("sctxSLog", "NetworkStatus", "removeNetworkStatusChangeListenerError", "removeNetworkChangeListener fail: listener is null.");
            return;
        }

        ArrayList<WeakReference<INetworkStatusChangeListener>> listeners = new ArrayList<>(STATUS_CHANGE_LISTENERS);
        for (WeakReference<INetworkStatusChangeListener> changeListener : listeners) {
            INetworkStatusChangeListener statusChangeListener = changeListener.get();
            // Matches by identity and removes every entry for this listener, duplicates included,
            // while also dropping references already cleared.
            if (null == statusChangeListener || statusChangeListener == listener) {
                STATUS_CHANGE_LISTENERS.remove(changeListener);
            }
        }
    }
}
