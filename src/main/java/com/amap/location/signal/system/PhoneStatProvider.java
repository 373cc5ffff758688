/*
 * Keeps a set of listeners, each paired with a Handler on its looper, and one broadcast receiver
 * whose filter covers the union of the action bits those listeners ask for. Adding or removing a
 * listener recomputes that union and re-registers the receiver only when the union changes. On a
 * broadcast, the action is mapped back to one bit and the current value is read into a JSONObject.
 * That change is then posted to each listener whose mask contains the bit. The query methods read
 * permissions, settings and system services fresh on each call and cache nothing.
 */
package com.amap.location.signal.system;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;

import com.amap.location.runtime.ContextProvider;
import com.amap.location.signal.impl.util.LooperUtil;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.status.PhoneStatListener;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's state from settings, permissions and system services, and its changes from system
 * broadcasts: 1 location mode, 2 airplane mode, 4 network connectivity, 16 Wi-Fi connection,
 * 32 screen on/off, 256 Bluetooth on/off. Each listener is told, on its looper, the changes it asked for.
 */
@SuppressWarnings("deprecation")
public class PhoneStatProvider {
    /**
     * Volatile so that a thread taking the unlocked path in getInstance sees a fully constructed
     * instance.
     */
    private static volatile PhoneStatProvider sInstance;
    /**
     * The context at construction time; getInstance compares it by identity with the current
     * context to decide whether this instance must be replaced.
     */
    private final Object owner = ContextProvider.getContext();

    /**
     * Guarded by this. Insertion order is kept, so notifications are posted in the order listeners
     * were added. Adding the same listener again only replaces its Handler.
     */
    private final Map<PhoneStatListener, Handler> listeners = new LinkedHashMap<PhoneStatListener, Handler>();
    private BroadcastReceiver receiver;
    /**
     * The mask the current receiver was registered for, or 0 when no receiver is registered.
     */
    private long registeredActions;

    /** One per application context: a new start (a new process's context) gets a new one. */
    public static PhoneStatProvider getInstance() {
        PhoneStatProvider instance = sInstance;
        // Unlocked fast path; the check is repeated inside the lock so that two racing threads do
        // not each create and publish an instance.
        if (instance == null || instance.owner != ContextProvider.getContext()) {
            synchronized (PhoneStatProvider.class) {
                instance = sInstance;
                if (instance == null || instance.owner != ContextProvider.getContext()) {
                    instance = new PhoneStatProvider();
                    sInstance = instance;
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return ContextProvider.getContext();
    }

    /**
     * A null listener is rejected. The result is whether the receiver is registered for the new
     * mask, and it is also true when the mask did not change.
     */
    public synchronized boolean addStatusListener(PhoneStatListener listener, AmapLooper looper) {
        if (listener == null) {
            return false;
        }
        // The listener's callbacks are posted through a Handler built on the Android looper
        // derived from the given AmapLooper.
        listeners.put(listener, new Handler(LooperUtil.toLooper(LooperUtil.unwrap(looper))));
        return updateReceiver();
    }

    /**
     * Returns whether the listener was present; the outcome of re-registering the receiver is not
     * reported.
     */
    public synchronized boolean removeStatusListener(PhoneStatListener listener) {
        boolean removed = listeners.remove(listener) != null;
        updateReceiver();
        return removed;
    }

    /**
     * Must run under the instance lock, as both callers hold it. Reconciles the registered
     * receiver with the OR of all listener masks.
     */
    private boolean updateReceiver() {
        long actions = 0;
        for (PhoneStatListener l : listeners.keySet()) {
            actions |= l.getAction();
        }
        // Example: listeners with masks 1 and 32 give 33; if the receiver is already registered
        // for 33, nothing is touched.
        if (actions == registeredActions) {
            return true;
        }
        Context context = context();
        // Unregistering first ensures at most one receiver is ever registered by this provider.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        // Cleared before re-registering, so a failed registration leaves 0 and the next update
        // with the same mask retries instead of short-circuiting.
        registeredActions = 0;
        // No listener wants any bit, so the provider stays unregistered.
        if (actions == 0) {
            return true;
        }
        IntentFilter filter = new IntentFilter();
        // Bit 1 covers both the location-mode and provider changes. Only bits 1, 2, 4, 16, 32 and
        // 256 add actions; any other bit adds nothing.
        if ((actions & 1) != 0) {
            filter.addAction(LocationManager.MODE_CHANGED_ACTION);
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        if ((actions & 2) != 0) {
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        }
        if ((actions & 4) != 0) {
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        if ((actions & 16) != 0) {
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        }
        if ((actions & 32) != 0) {
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
        }
        if ((actions & 256) != 0) {
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }
        // The anonymous receiver only forwards the intent. It is registered without a scheduler,
        // so onReceive runs on the main thread.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onBroadcast(intent);
            }
        };
        try {
            // On success the new mask is recorded; on failure receiver is reset to null and
            // registeredActions stays 0.
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            registeredActions = actions;
            return true;
        } catch (Exception e) {
            ALLog.w("phonestat", "register receiver", e);
            receiver = null;
            return false;
        }
    }

    /**
     * Maps an action back to its single bit. Values are read fresh from the system, except screen
     * state, which comes from the action itself, and Bluetooth state, which comes from the extra.
     */
    private void onBroadcast(Intent intent) {
        String action = intent.getAction();
        long bit;
        JSONObject values = new JSONObject();
        try {
            if (LocationManager.MODE_CHANGED_ACTION.equals(action)
                    || LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                bit = 1;
                values.put("locationOn", isLocationOn());
            } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                bit = 2;
                values.put("airplane", isAirplaneModeOn());
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                bit = 4;
                values.put("metered", isActiveNetworkMetered());
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // A Wi-Fi connection change is delivered with an empty values object.
                bit = 16;
            } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
                bit = 32;
                values.put("screenOn", Intent.ACTION_SCREEN_ON.equals(action));
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                bit = 256;
                // The value is -1 when the intent carries no state extra.
                values.put("bluetoothState", intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
            } else {
                // Actions outside the filter set are ignored.
                return;
            }
        } catch (Exception e) {
            ALLog.d(e);
            return;
        }
        notifyListeners(bit, values);
    }

    /**
     * The listeners are snapshotted under the lock so that the lock is not held while posting, and
     * concurrent add or remove calls cannot disturb the iteration.
     */
    private void notifyListeners(final long bit, final JSONObject values) {
        Map<PhoneStatListener, Handler> copy;
        synchronized (this) {
            copy = new LinkedHashMap<PhoneStatListener, Handler>(listeners);
        }
        for (final Map.Entry<PhoneStatListener, Handler> e : copy.entrySet()) {
            // Example: a listener with mask 33 receives bit 32 but not bit 4.
            if ((e.getKey().getAction() & bit) == 0) {
                continue;
            }
            // Every matching listener receives the same JSONObject instance.
            e.getValue().post(new Runnable() {
                @Override
                public void run() {
                    e.getKey().onChange(bit, values);
                }
            });
        }
    }

    /**
     * Checks the permission against the current application context.
     */
    private static boolean granted(String permission) {
        return context().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasStoragePermission() {
        return granted("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public boolean hasFineLocationPermission() {
        return granted("android.permission.ACCESS_FINE_LOCATION");
    }

    public boolean hasCoarseLocationPermission() {
        return granted("android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * True if either the fine or the coarse location permission is granted.
     */
    public boolean hasLocationPermission() {
        return hasFineLocationPermission() || hasCoarseLocationPermission();
    }

    public boolean hasReadPhoneStatePermission() {
        return granted("android.permission.READ_PHONE_STATE");
    }

    public boolean isAirplaneModeOn() {
        // An unset setting reads as 0, which is treated as off.
        return Settings.Global.getInt(context().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /** Location is held back by battery saver. */
    public boolean isLocationDim() {
        PowerManager pm = (PowerManager) context().getSystemService(Context.POWER_SERVICE);
        // True only while battery saver is on and its location mode is anything other than
        // LOCATION_MODE_NO_CHANGE.
        return pm != null && pm.isPowerSaveMode()
                && pm.getLocationPowerSaveMode() != PowerManager.LOCATION_MODE_NO_CHANGE;
    }

    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) context().getSystemService(Context.POWER_SERVICE);
        // isInteractive is used as the screen-on test; a missing PowerManager reads as off.
        return pm != null && pm.isInteractive();
    }

    public boolean isLocationOn() {
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isLocationEnabled();
    }

    public boolean isActiveNetworkMetered() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered();
    }

    /**
     * getMyMemoryState fills in the calling process's info, so the result is this process's
     * current importance.
     */
    public int getProcessImportance() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance;
    }
}
