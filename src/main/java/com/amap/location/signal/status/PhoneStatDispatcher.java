/*
 * Combines the phone-status interests of all its listeners and relays status changes to them. Each
 * listener reports an action bitmask. onListenChanged ORs the masks together and registers with
 * PhoneStatProvider on the work looper whenever the combined mask is nonzero and new or changed;
 * it deregisters when the mask is zero. Permission and device-state queries are passed straight to
 * the PhoneStatProvider singleton.
 */
package com.amap.location.signal.status;

import com.amap.location.signal.system.PhoneStatProvider;
import com.amap.location.support.AmapContext;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.status.IPhoneStatManager;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.support.util.DataTypeUtils;

import org.json.JSONObject;

public class PhoneStatDispatcher extends Dispatcher implements IPhoneStatManager, PhoneStatListener {

    /**
     * Holds the mask from the previous onListenChanged so that a change can be detected.
     */
    private long lastAction = 0;
    private long currentAction = 0;

    public ListenerWrapper<PhoneStatListener> createWrapper(PhoneStatListener listener, AmapLooper looper) {
        return new PhoneStatListenerWrapper(listener, looper);
    }

    @Override
    public ListenerWrapper newListenInstance(Object listener, AmapLooper looper) {
        return createWrapper((PhoneStatListener) listener, looper);
    }

    @Override
    public long getAction() {
        // Returns the combined mask from the last onListenChanged, not a fresh OR of the
        // listeners.
        return currentAction;
    }

    @Override
    public boolean addStatusListener(PhoneStatListener listener, AmapLooper countDownLooper) {
        return addListener(listener, countDownLooper);
    }

    @Override
    public boolean removeStatusListener(PhoneStatListener listener) {
        return removeListener(listener);
    }

    @Override
    public void onListenChanged() {
        currentAction = computeCombinedAction();
        // Registering again whenever the mask changes lets the provider see the new combined
        // interests, even when already started.
        if (currentAction > 0 && (!mHasStart || currentAction != lastAction)) {
            mHasStart = PhoneStatProvider.getInstance().addStatusListener(this, AmapContext.getWorkLooper());
        } else if (currentAction == 0) {
            mHasStart = false;
            PhoneStatProvider.getInstance().removeStatusListener(this);
        }
        // Updated on every call, so the next comparison is against this call's mask.
        lastAction = currentAction;
    }

    private long computeCombinedAction() {
        long action = 0;
        for (Object phoneStatListener : getListeners()) {
            // For example, listener masks 1 and 4 combine to 5, and duplicate bits add nothing.
            action |= ((PhoneStatListener) phoneStatListener).getAction();
        }
        return action;
    }

    @Override
    public void onChange(long actions, JSONObject changedValues) {
        // The long action mask is carried as two ints in arg1 and arg2, with the changed values as
        // obj.
        int[] values = DataTypeUtils.parseInt(actions);
        callback(1, values[0], values[1], changedValues);
    }

    @Override
    public boolean hasStoragePermission() {
        return PhoneStatProvider.getInstance().hasStoragePermission();
    }

    @Override
    public boolean hasFineLocationPermission() {
        return PhoneStatProvider.getInstance().hasFineLocationPermission();
    }

    @Override
    public boolean hasCoarseLocationPermission() {
        return PhoneStatProvider.getInstance().hasCoarseLocationPermission();
    }

    @Override
    public boolean hasLocationPermission() {
        return PhoneStatProvider.getInstance().hasLocationPermission();
    }

    @Override
    public boolean hasReadPhoneStatePermission() {
        return PhoneStatProvider.getInstance().hasReadPhoneStatePermission();
    }

    @Override
    public boolean isAirplaneModeOn() {
        return PhoneStatProvider.getInstance().isAirplaneModeOn();
    }

    @Override
    public boolean isLocationDim() {
        return PhoneStatProvider.getInstance().isLocationDim();
    }

    @Override
    public boolean isScreenOn() {
        return PhoneStatProvider.getInstance().isScreenOn();
    }

    @Override
    public boolean isLocationOn() {
        return PhoneStatProvider.getInstance().isLocationOn();
    }

    @Override
    public boolean isActiveNetworkMetered() {
        return PhoneStatProvider.getInstance().isActiveNetworkMetered();
    }

    @Override
    public int getProcessImportance() {
        return PhoneStatProvider.getInstance().getProcessImportance();
    }
}
