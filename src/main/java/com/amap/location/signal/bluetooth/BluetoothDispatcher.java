/*
 * Merges many Bluetooth listeners into a single registration with the system Bluetooth manager and
 * fans its events back out. Listeners are added to the inherited dispatcher list; onListenChanged
 * ORs their type masks and registers or unregisters this object to match, and system events
 * arriving in onBluetoothChanged go out through callback as message 1 to each
 * BluetoothListenerWrapper, which filters by mask. iBeacon listeners sit in a separate inner
 * dispatcher that keeps one internal listener registered at the smallest requested interval, and a
 * phone-status observer re-issues that request when status action 256 fires. Every system
 * registration here uses the work looper.
 */
package com.amap.location.signal.bluetooth;

import com.amap.location.signal.bt.SystemBluetoothManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.bluetooth.AmapBluetoothListener;
import com.amap.location.support.signal.bluetooth.AmapIBeaconListener;
import com.amap.location.support.signal.bluetooth.IBluetoothManager;
import com.amap.location.support.signal.status.PhoneStatListener;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * 蓝牙管理器代理
 */
public class BluetoothDispatcher extends Dispatcher implements AmapBluetoothListener, IBluetoothManager {

    //最后一次蓝牙变化
    private int lastBluetoothType;
    //监听的蓝牙类型
    private int bluetoothType;
    //iBeacon监听分发器
    private final IBeaconDispatcher beaconDispatcher;
    /**
     * Watches phone status only while iBeacon listeners exist; it is started and stopped by the
     * inner dispatcher's updateRequests.
     */
    private final PhoneStatObserver phoneStatObserver;

    public BluetoothDispatcher() {
        lastBluetoothType = 0;
        bluetoothType = 0;
        beaconDispatcher = new IBeaconDispatcher();
        phoneStatObserver = new PhoneStatObserver();
    }

    @Override
    public boolean addBluetoothChangedListener(AmapBluetoothListener listener, AmapLooper looper) {
        return addListener(listener, looper);
    }

    @Override
    public int getBluetoothType() {
        return bluetoothType;
    }

    @Override
    public List<AmapBluetooth> getBondBluetooth() {
        return SystemBluetoothManager.getInstance().getBondBluetooth();
    }

    @Override
    public List<AmapBluetooth> getIBeaconNow(int duration) {
        return SystemBluetoothManager.getInstance().getIBeaconNow(duration);
    }

    @Override
    public boolean isBluetoothEnable() {
        return SystemBluetoothManager.getInstance().isBluetoothEnable();
    }

    @Override
    public boolean isSupportBle() {
        return SystemBluetoothManager.getInstance().isSupportBle();
    }

    @Override
    public ListenerWrapper newListenInstance(Object o, AmapLooper looper) {
        return newBluetoothWrapper((AmapBluetoothListener) o, looper);
    }

    @Override
    public void onBluetoothChanged(int bluetoothType, List<AmapBluetooth> bluetoothList) {
        // Message 1 carries the event's type as its first argument; the wrapper delivers it only
        // to listeners whose mask contains that type.
        callback(1,bluetoothType,0,bluetoothList);
    }

    @Override
    public void onListenChanged() {
        bluetoothType = computeBluetoothType();
        // Registers when some listener wants a type and either no registration is active or the
        // combined mask differs from the last one, so going from 1 to 3 registers again; an
        // unchanged nonzero mask with an active registration does nothing.
        if (bluetoothType > 0 && (!mHasStart || bluetoothType != lastBluetoothType)) {
            mHasStart = SystemBluetoothManager.getInstance().addBluetoothChangedListener(
                    BluetoothDispatcher.this,
                    AmapContext.getWorkLooper());
        } else if (bluetoothType == 0) {
            // A zero mask means no listener remains interested, so the system registration is
            // dropped and mHasStart is cleared so the next nonzero mask registers again.
            mHasStart = false;
            SystemBluetoothManager.getInstance().removeBluetoothChangedListener(BluetoothDispatcher.this);
        }
        lastBluetoothType = bluetoothType;
        // Each outer onListenChanged call also re-evaluates the iBeacon request with
        // phoneStatUpdate true.
        beaconDispatcher.onListenChanged();
    }

    @Override
    public boolean removeBluetoothChangedListener(AmapBluetoothListener listener) {
        return removeListener(listener);
    }

    @Override
    public boolean removeIBeaconUpdate(AmapIBeaconListener listener) {
        return beaconDispatcher.removeBeaconListener(listener);
    }

    @Override
    public boolean requestIBeaconUpdate(AmapIBeaconListener listener, AmapLooper looper) {
        return beaconDispatcher.addBeaconListener(listener, looper);
    }

    @Override
    public boolean startScan(int duration) {
        return SystemBluetoothManager.getInstance().startScan(duration);
    }

    public ListenerWrapper<AmapBluetoothListener> newBluetoothWrapper(AmapBluetoothListener listener,
                                                                      AmapLooper looper) {
        return new BluetoothListenerWrapper(listener, looper);
    }

    private int computeBluetoothType() {
        // ORs every listener's mask: listeners reporting 1 and 2 give 3, and no listeners give 0.
        int btType = 0;
        Collection<AmapBluetoothListener> listeners = getListeners();
        for (AmapBluetoothListener listener : listeners) {
            btType |= listener.getBluetoothType();
        }
        return btType;
    }

    public class IBeaconDispatcher extends Dispatcher {
        /**
         * Smallest interval among iBeacon listeners, reported by the internal listener to the
         * system manager; Long.MAX_VALUE while none are registered.
         */
        private long minInterval = Long.MAX_VALUE;
        private boolean beaconRequested = false;
        /**
         * The only listener registered with the system manager for iBeacons; it fixes its type at
         * 2 and forwards each event as message 1 to the wrapped iBeacon listeners.
         */
        private AmapIBeaconListener beaconListener = new AmapIBeaconListener() {
            @Override
            public long getInterval() {
                return minInterval;
            }

            @Override
            public void onBluetoothChanged(int bluetoothType, List<AmapBluetooth> bluetoothList) {
                callback(1,bluetoothType,0,bluetoothList);
            }

            @Override
            public int getBluetoothType() {
                return 2;
            }
        };

        public ListenerWrapper<AmapIBeaconListener> newBeaconWrapper(AmapIBeaconListener listener,
                                                                     AmapLooper looper) {
            return new IBeaconListenerWrapper(listener, looper);
        }

        @Override
        public ListenerWrapper newListenInstance(Object o, AmapLooper looper) {
            return newBeaconWrapper((AmapIBeaconListener) o, looper);
        }

        @Override
        public void onListenChanged() {
            updateRequests(true);
        }

        /**
         * phoneStatUpdate is true when the listener set changed and false when the phone-status
         * observer fired.
         */
        private void updateRequests(boolean phoneStatUpdate) {
            if (getSize() > 0) { //need listen
                long timeout = Long.MAX_VALUE;
                Collection<AmapIBeaconListener> listeners = getListeners();
                for (AmapIBeaconListener amapIBeaconListener : listeners) {
                    // Example: intervals 1000 and 5000 give a timeout of 1000.
                    timeout = Math.min(timeout, amapIBeaconListener.getInterval());
                }
                // On a listener change this re-requests only when nothing is registered yet or the
                // minimum interval moved; a phone-status change always re-requests and leaves the
                // observer as it is.
                if (!phoneStatUpdate || !beaconRequested || timeout != minInterval) {
                    minInterval = timeout;
                    SystemBluetoothManager.getInstance().removeIBeaconUpdate(beaconListener);
                    beaconRequested = SystemBluetoothManager.getInstance().requestIBeaconUpdate(beaconListener, AmapContext.getWorkLooper());
                    if (phoneStatUpdate) {
                        phoneStatObserver.startListening();
                    }
                }
            } else { //stop listen
                // With no listeners, the system registration is removed when a listener change
                // finds one active, or whenever phone status changes, and the request flag is
                // reset in every case.
                if (!phoneStatUpdate || beaconRequested) {
                    SystemBluetoothManager.getInstance().removeIBeaconUpdate(beaconListener);
                    minInterval = Long.MAX_VALUE;
                    if (phoneStatUpdate) {
                        phoneStatObserver.stopListening();
                    }
                }
                if (phoneStatUpdate) {
                    phoneStatObserver.stopListening();
                }
                beaconRequested = false;
            }
        }

        public boolean addBeaconListener(AmapIBeaconListener listener, AmapLooper looper) {
            return addListener(listener, looper);
        }

        public boolean removeBeaconListener(AmapIBeaconListener listener) {
            return removeListener(listener);
        }
    }

    public class PhoneStatObserver implements PhoneStatListener {
        private boolean listening;

        @Override
        public long getAction() {
            return 256L;
        }

        public void startListening() {
            // The flag makes start and stop idempotent, so repeated calls from updateRequests add
            // the observer only while it is not already listening.
            if (listening) {
                return;
            }
            AmapContext.getSignalManager().getPhoneStat()
                    .addStatusListener(this, AmapContext.getWorkLooper());
            listening = true;
        }

        public void stopListening() {
            if (!listening) {
                return;
            }
            AmapContext.getSignalManager().getPhoneStat().removeStatusListener(this);
            listening = false;
        }

        @Override
        public void onChange(long action, JSONObject jsonObject) {
            // Only action 256 is handled; passing false makes updateRequests skip the interval
            // comparison and leave the observer registered.
            if (action != 256L) {
                return;
            }
            ALLog.i("bluemgr", "bluetooth mode change");
            beaconDispatcher.updateRequests(false);
        }
    }
}
