/*
 * Runs three Bluetooth scan paths through the default Android adapter and reports what it finds to
 * registered listeners. Classic discovery and a timed BLE scan share the bit mask scanFlags (1 for
 * classic, 2 for BLE): classic runs first and, when it finishes, starts BLE if that bit is set,
 * while BLE stops itself after 10 seconds and can start a pending classic round. Both of these
 * paths fill their device maps on the shared work-looper handler, under this object's lock.
 * Separately, the inner IBeaconScanner keeps a continuous low-latency scan on its own
 * HandlerThread and sends throttled iBeacon lists to a second listener. Bonded devices are read on
 * demand, and each path first checks for permissions and an enabled adapter.
 */
package com.amap.location.signal.impl.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amap.location.signal.impl.util.IBeaconUtils;
import com.amap.location.signal.impl.proxy.LocationManagerProxy;
import com.amap.location.signal.impl.util.PermissionUtil;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.bean.bluetooth.AmapBluetoothBLE;
import com.amap.location.support.bean.bluetooth.AmapBluetoothIBeacon;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.icecream.IcecreamHostUtils;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.bluetooth.AmapBluetoothListener;
import com.amap.location.support.signal.bluetooth.AmapIBeaconListener;
import com.amap.location.support.signal.bluetooth.IBluetoothManager;
import com.amap.location.support.util.MacUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BluetoothScanner2 implements IBluetoothManager {
    private static final String TAG = "sysblueprd";
    /**
     * The message code the iBeacon scan callback uses to hand each ScanResult to its own
     * HandlerThread.
     */
    private static final int MSG_SCAN_RESULT = 1;
    private BluetoothAdapter adapter;
    private AmapHandler handler;
    private boolean classicScanning;
    private boolean bleScanning;
    /**
     * Bit 1 means a classic scan was requested and bit 2 a BLE scan. A bit is cleared once its
     * results are delivered. For example, startScan(3) sets both bits, classic runs, its
     * notification clears bit 1 and leaves bit 2, and that starts BLE.
     */
    private int scanFlags;
    private AmapBluetoothListener listener;
    /**
     * Keyed by the device MAC converted to a long. A later sighting of the same device replaces
     * its entry. The map is cleared at the start of each classic round.
     */
    private Map<Long, AmapBluetooth> classicDevices = new ConcurrentHashMap<>();
    /**
     * Holds the results of the current BLE round, keyed by MAC as a long. It is cleared in
     * startBleScan, so each delivery covers one round only.
     */
    private Map<Long, AmapBluetooth> bleDevices = new ConcurrentHashMap<>();
    private BluetoothLeScanner leScanner;
    /**
     * The receiver subscribes to the discovery-started action, but handleDiscoveryIntent acts only
     * on found and finished.
     */
    private IntentFilter discoveryFilter = new IntentFilter();
    /**
     * A single instance is reused across every iBeacon request and removal; start and stop guard
     * it with its scanning flag.
     */
    private IBeaconScanner iBeaconScanner = new IBeaconScanner();
    private AmapIBeaconListener iBeaconListener;

    // 是否已经注册广播
    private boolean receiverRegistered;

    /**
     * Builds the discovery filter and creates a handler on the shared work looper. That handler's
     * message 100 ends a BLE round, and the classic path also posts runnables to it.
     */
    public BluetoothScanner2() {
        discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        handler = AmapContext.getHandlerThreadManager().createHandler(AmapContext.getWorkLooper(), new OnHandleMessage() {

            // 通知ble扫描结果, 需要时再启动经典蓝牙扫描
            private void notifyBleResults() {
                // Locks on the outer instance because this runs on the work looper, while
                // startScan, startBleScan and the notify/stop methods hold the same monitor.
                synchronized (BluetoothScanner2.this) {
                try {
                    if (listener != null) {
                        // Results go out only while bit 2 is still set. Clearing it afterwards
                        // means a stray timeout with no new request delivers nothing.
                        if ((scanFlags & 2) == 2) {
                            ArrayList<AmapBluetooth> list = new ArrayList<>(bleDevices.values());
                            listener.onBluetoothChanged(2, list);
                            // The same list is also passed to IcecreamHostUtils.sendSignal with
                            // the code 2 used in the listener call.
                            IcecreamHostUtils.sendSignal(32L, 2, list);
                            scanFlags &= ~2;
                        }
                        // If startScan added bit 1 while BLE was running, it returned early. The
                        // classic round it asked for begins here.
                        if ((scanFlags & 1) == 1) {
                            startClassicScan();
                        }
                    }
                } catch (Exception e) {
                    ALLog.e(TAG, e);
                }
                }
            }

            @Override
            public void handleMessage(int what, int arg1, int arg2, Object obj) {
                switch (what) {
                    // Message 100 is posted 10 seconds after a BLE start. Stopping first clears
                    // bleScanning before any follow-up classic scan is launched.
                    case 100: // 停止ble扫描
                        stopBleScan();
                        notifyBleResults();
                        break;
                }
            }
        });
    }

    @Override
    public boolean addBluetoothChangedListener(AmapBluetoothListener listener, AmapLooper looper) {
        this.listener = listener;
        return true;
    }

    @Override
    public synchronized List<AmapBluetooth> getBondBluetooth() {
        if (!isBluetoothAvailable() || !hasConnectPermission()) {
            return null;
        }
        try {
            List<AmapBluetooth> bondDevices = new ArrayList<>();
            // Keying by MAC long keeps one entry per address.
            Map<Long, AmapBluetooth> devices = new ConcurrentHashMap<>();
            Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
            Method isConnected = null;
            try {
                // isConnected is looked up through reflection. If the lookup fails, null is passed
                // on and every device is reported as not connected.
                isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
            } catch (Exception e) {
                ALLog.w(TAG, e);
            }
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice device : bondedDevices) {
                    AmapBluetooth amapBluetooth = createBondedBluetooth(device, isConnected);
                    if (amapBluetooth != null) {
                        devices.put(amapBluetooth.mac, amapBluetooth);
                    }
                }
            }

            Set<Long> keys = devices.keySet();
            for (long key : keys) {
                AmapBluetooth b = devices.get(key);
                bondDevices.add(b);
            }


            return bondDevices;
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }

        return null;
    }

    @Override
    public boolean removeBluetoothChangedListener(AmapBluetoothListener listener) {
        try {
            // 注销广播
            stopClassicScan();
            setReceiverRegistered(false);
            classicScanning = false;

            // 停止ble扫描
            stopBleScan();
            bleScanning = false;
            // With the flags at zero and the listener null, a late finished broadcast or timeout
            // delivers nothing and chains no further scan.
            scanFlags = 0;
            this.listener = null;
            return true;

        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
        return false;
    }

    @Override
    public boolean requestIBeaconUpdate(AmapIBeaconListener listener, AmapLooper looper) {
        try {
            // 检查蓝牙是否打开
            ALLog.i(TAG, "req ibeacon");
            if (isBluetoothAvailable() && isSupportBle()) {
                this.iBeaconListener = listener;

                // 取ble扫描器
                if (this.leScanner == null) {
                    this.leScanner = adapter.getBluetoothLeScanner();
                }
                // 启动ble扫描
                if (this.leScanner != null) {
                    // The callback thread is started before the system scan. Results that arrive
                    // before its looper is ready are dropped in onScanResult, because its handler
                    // is still null.
                    iBeaconScanner.startIBeaconScan();

                    // 返回精确的扫描结果
                    ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .build();
                    // Null filters take every advertisement; the iBeacon check happens later in
                    // parseScanResult.
                    this.leScanner.startScan(null, settings, iBeaconScanner);
                    return true;
                }
            } else {
                ALLog.i(TAG, "iBeacon not ready");
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }

        return false;
    }

    @Override
    public List<AmapBluetooth> getIBeaconNow(int timeOffset) {
        // timeOffset is in milliseconds. Only results whose scan timestamp falls within that
        // window are returned.
        return iBeaconScanner.getRecentIBeacons(timeOffset);
    }

    @Override
    public boolean removeIBeaconUpdate(AmapIBeaconListener listener) {
        try {
            ALLog.i(TAG, "remove ibeacon");
            if (isBluetoothAvailable() && isSupportBle()) {

                if (this.leScanner != null) {
                    leScanner.stopScan(iBeaconScanner);
                }


                iBeaconScanner.stopIBeaconScan();
                this.iBeaconListener = null;
                return true;
            } else {
                ALLog.i(TAG, "iBeacon not ready");
                iBeaconScanner.stopIBeaconScan();
                this.iBeaconListener = null;
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }

        return false;
    }

    @Override
    public synchronized boolean startScan(int i) {
        scanFlags |= i;
        if (classicScanning || bleScanning) {
            return true;
        }

        if ((scanFlags & 1) == 1) {
            return startClassicScan();
        }

        if ((scanFlags & 2) == 2) {
            return startBleScan();
        }

        return false;
    }

    @Override
    public boolean isBluetoothEnable() {
        return isBluetoothAvailable();
    }

    @Override
    public boolean isSupportBle() {
        try {
            // Decided by the system feature flag; an exception counts as no support.
            return LocationManagerProxy.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
        return false;
    }

    /**
     * Clears classicScanning even when the adapter is unavailable, so startScan is not blocked
     * afterwards.
     */
    private synchronized boolean stopClassicScan() {
        try {
            // 取消注册广播, 在cancelDiscovery之前取消
            setReceiverRegistered(false);

            classicScanning = false;
            if (!isBluetoothAvailable()) {
                return false;
            }
            // The receiver is already gone, so the finished broadcast from this cancel is not
            // handled and does not trigger notifyClassicResults.
            adapter.cancelDiscovery();

            return true;
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }

        return false;
    }

    /**
     * Checks scan permission, then fine location, then fetches the default adapter once and caches
     * it. Returns true only if that adapter exists and is enabled.
     */
    private boolean isBluetoothAvailable() {
        // 扫描权限
        if (!hasScanPermission()) {
            ALLog.i(TAG, "no scan permission");
            return false;
        }

        // 定位权限
        if (!hasLocationPermission()) {
            ALLog.i(TAG, "no loc permission");
            return false;
        }

        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        return adapter != null && adapter.isEnabled();
    }

    private boolean hasScanPermission() {
        // From API 31 the single BLUETOOTH_SCAN runtime permission decides. Earlier levels need
        // both BLUETOOTH and BLUETOOTH_ADMIN.
        if (Build.VERSION.SDK_INT >= 31) {
            return PermissionUtil.hasPermission("android.permission.BLUETOOTH_SCAN");
        }
        if (!PermissionUtil.hasPermission("android.permission.BLUETOOTH")) {
            return false;
        }
        if (!PermissionUtil.hasPermission("android.permission.BLUETOOTH_ADMIN")) {
            return false;
        }
        return true;
    }

    private boolean hasConnectPermission() {
        // Below API 31 there is no connect permission to check, so this passes.
        if (Build.VERSION.SDK_INT >= 31) {
            return PermissionUtil.hasPermission("android.permission.BLUETOOTH_CONNECT");
        }
        return true;
    }

    private boolean hasLocationPermission() {
        return PermissionUtil.hasPermission("android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * Runs on the work looper after discovery ends. It delivers classic results once per request,
     * then starts the BLE half if bit 2 is set.
     */
    private synchronized void notifyClassicResults() {
        // 通知listener
        if (listener != null) {
            if ((scanFlags & 1) == 1) {
                ArrayList<AmapBluetooth> list = new ArrayList<>(classicDevices.values());
                listener.onBluetoothChanged(1, list);
                IcecreamHostUtils.sendSignal(32L, 1, list);
                scanFlags &= ~1;
            }
            // ble其它功能在经典蓝牙结束时统一启动
            if ((scanFlags & 2) == 2) {
                startBleScan();
            }
        }
    }

    private synchronized boolean startBleScan() {
        try {
            if (!isBluetoothAvailable() || !isSupportBle()) {
                return false;
            }

            // 取扫描器
            this.leScanner = adapter.getBluetoothLeScanner();
            if (this.leScanner == null) {
                return false;
            }

            bleDevices.clear();

            // 返回精确的扫描结果
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

            this.leScanner.startScan(null, settings, bleScanCallback);
            bleScanning = true;

            // 定制10s后停止
            handler.removeMessages(100);
            handler.sendMessageDelayed(100, 0, 0, null, 10 * 1000L);

            return true;
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }

        return false;
    }

    /**
     * Registers the receiver before startDiscovery so early found broadcasts are caught. If
     * discovery refuses to start, it unregisters and returns false, leaving classicScanning false.
     */
    private synchronized boolean startClassicScan() {
        try {
            if (!isBluetoothAvailable()) {
                return false;
            }

            classicDevices.clear();
            // 注册广播
            setReceiverRegistered(true);

            if (!adapter.startDiscovery()) {
                setReceiverRegistered(false);
                return false;
            }
            classicScanning = true;

            return true;
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }

        return false;
    }

    /**
     * Exceptions from one intent are logged here, so they do not escape the broadcast dispatch.
     */
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                handleDiscoveryIntent(intent);
            } catch (Exception e) {
                ALLog.e(TAG, e);
            }
        }
    };

    /**
     * Runs on the thread that delivers broadcasts and takes the object's lock. Only found and
     * finished actions are handled.
     */
    private synchronized void handleDiscoveryIntent(Intent intent) {
        try {
            final String action = intent.getAction();
            if (Objects.equals(action, BluetoothDevice.ACTION_FOUND)) {
                // 获取蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Keeps classic-only devices; dual-mode and LE devices are skipped. Connect
                // permission is required first because reading the device type needs it on API 31
                // and later.
                if (device != null && hasConnectPermission() && device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    // 127 is the fallback when the RSSI extra is missing. isValidRssi rejects it,
                    // though only the iBeacon path checks that.
                    int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 127);
                    onDeviceFound(device, rssi);
                }
            } else if (Objects.equals(action, BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // Posting to the same handler as onDeviceFound queues the stop after every
                // found-device runnable already waiting. The last devices are therefore in
                // classicDevices before notifyClassicResults copies them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            stopClassicScan();
                            notifyClassicResults();
                        } catch (Exception e) {
                            ALLog.e(TAG, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
    }

    /**
     * Idempotent through receiverRegistered, so repeated stop calls do not unregister twice and
     * starts do not register twice.
     */
    private void setReceiverRegistered(boolean value) {
        try {
            if (value) {
                if (!receiverRegistered) {
                    ((Context) AmapContext.getContext()).registerReceiver(discoveryReceiver, discoveryFilter);
                    receiverRegistered = true;
                }
            } else {
                if (receiverRegistered) {
                    ((Context) AmapContext.getContext()).unregisterReceiver(discoveryReceiver);
                    receiverRegistered = false;
                }
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
    }


    /**
     * Moves the map update onto the work looper. Devices with an empty address are skipped. An
     * existing entry for the same MAC is overwritten, so the map keeps the newest RSSI and time.
     */
    private void onDeviceFound(final BluetoothDevice device, final int rssi) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(device.getAddress())) {
                        long macLong = MacUtils.macToLong(device.getAddress());
                        AmapBluetooth b = classicDevices.get(macLong);
                        if (b == null) {
                            b = new AmapBluetooth();
                        }

                        // 解析设备信息
                        fillBluetoothInfo(device, b, rssi, null, null);

                        classicDevices.put(macLong, b);
                    }
                } catch (Exception e) {
                    ALLog.e(TAG, e);
                }
            }
        });
    }

    /**
     * System callbacks are posted to the work handler, so bleDevices is written on the same looper
     * that later reads it in notifyBleResults.
     */
    private ScanCallback bleScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            return;
                        }

                        AmapBluetooth b = parseScanResult(result);
                        if (b != null) {
                            bleDevices.put(b.mac, b);
                        }
                    }
                });
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Only logged. The round still ends, and delivers whatever was collected, when message
            // 100 fires.
            ALLog.w(TAG, "ble scan failed:" + errorCode);
        }
    };

    /**
     * The presence of an iBeacon payload picks the subtype: AmapBluetoothIBeacon if one is found,
     * otherwise plain AmapBluetoothBLE. Both are filled by fillBluetoothInfo. Returns null only on
     * an exception.
     */
    private AmapBluetooth parseScanResult(ScanResult result) {
        try {
            ScanRecord scanRecord = result.getScanRecord();
            BluetoothDevice device = result.getDevice();

            // 判断是否是iBeacon设备
            byte[] scanBytes = IBeaconUtils.getIBeaconData(scanRecord);
            AmapBluetoothBLE beacon = null;
            if (scanBytes == null) {
                beacon = new AmapBluetoothBLE();
            } else {
                beacon = new AmapBluetoothIBeacon();
            }

            fillBluetoothInfo(device, beacon, result.getRssi(), result, scanBytes);

            return beacon;
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }

        return null;
    }

    /**
     * Fills shared fields for classic, BLE, iBeacon and bonded entries; result and scanBytes are
     * null for the classic and bonded cases. A null device or target leaves the target untouched.
     */
    private void fillBluetoothInfo(BluetoothDevice device, AmapBluetooth beacon, int rssi, ScanResult result,
                                   byte[] scanBytes) {
        if (device == null || beacon == null) {
            return;
        }
        try {
            // The scan timestamp in nanoseconds since boot is converted to milliseconds on the
            // same base as elapsedRealtime. For example, 5,000,000,000 ns becomes 5000 ms. A zero
            // timestamp or no result falls back to the current elapsedRealtime.
            if (result != null && result.getTimestampNanos() != 0L) {
                beacon.systemTickTime = result.getTimestampNanos() / 1000000L;
            } else {
                beacon.systemTickTime = SystemClock.elapsedRealtime();
            }

            beacon.rssi = rssi;

            beacon.mac = MacUtils.macToLong(device.getAddress());
            // For scan results, the RSSI in the result overrides the rssi argument, and the raw
            // advertisement bytes are kept.
            if (beacon instanceof AmapBluetoothBLE && result != null) {
                beacon.rssi = result.getRssi();
                // ScanResult.getTxPower exists only from API 26.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    ((AmapBluetoothBLE) beacon).txPower = result.getTxPower();
                }
                if (result.getScanRecord() != null) {
                    ((AmapBluetoothBLE) beacon).bytes = result.getScanRecord().getBytes();
                }
            }

            // iBeacons get type 10. Their name comes only from the scan record, and their txPower
            // is overwritten with the value decoded from the payload.
            if (beacon instanceof AmapBluetoothIBeacon) {
                beacon.type = 10;
                if (result != null && result.getScanRecord() != null) {
                    if (!TextUtils.isEmpty(result.getScanRecord().getDeviceName())) {
                        beacon.name = result.getScanRecord().getDeviceName();
                    }
                }

                if (scanBytes != null) {
                    ((AmapBluetoothIBeacon) beacon).uuid = IBeaconUtils.getUuid(scanBytes);
                    ((AmapBluetoothIBeacon) beacon).major = IBeaconUtils.getMajor(scanBytes);
                    ((AmapBluetoothIBeacon) beacon).minor = IBeaconUtils.getMinor(scanBytes);
                    ((AmapBluetoothIBeacon) beacon).txPower = IBeaconUtils.getTxPower(scanBytes);
                }

                // 计算距离
                if (isValidRssi(((AmapBluetoothIBeacon) beacon).txPower)
                        && isValidRssi(beacon.rssi)) {
                    ((AmapBluetoothIBeacon) beacon).distance =
                            IBeaconUtils.calculateDistance(((AmapBluetoothIBeacon) beacon).txPower, beacon.rssi);
                }
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
    }

    /**
     * Bonded entries use rssi 0 and no scan result, so their time is the current elapsedRealtime.
     * Returns null only if filling or the reflection step throws.
     */
    private AmapBluetooth createBondedBluetooth(BluetoothDevice device, Method isConnected) {
        AmapBluetooth b = new AmapBluetooth();
        try {
            fillBluetoothInfo(device, b, 0, null, null);

            b.bonded = true;
            boolean connected = false;
            if (isConnected != null) {
                // isConnected is not part of the public API, so access is forced before invoking
                // it. Any failure or non-Boolean result leaves connected false.
                isConnected.setAccessible(true);
                Object obj = null;
                try {
                    obj = isConnected.invoke(device);
                } catch (Exception e) {
                    ALLog.w(TAG, e);
                }
                if (obj instanceof Boolean) {
                    connected = (boolean) obj;
                }
            }
            b.connected = connected;
        } catch (Exception e) {
            ALLog.e(TAG, e);
            return null;
        }
        return b;
    }

    /**
     * bleScanning is cleared before any check, so a stop that bails out early still lets startScan
     * begin a new round.
     */
    private synchronized boolean stopBleScan() {
        try {
            bleScanning = false;
            if (!isBluetoothAvailable()) {
                return false;
            }
            if (!isSupportBle()) {
                return false;
            }
            // 停止发送ble停止扫描通知
            handler.removeMessages(100);

            // 停止ble扫描
            if (this.leScanner != null) {
                this.leScanner.stopScan(bleScanCallback);
                bleScanning = false;
            } else {
                return false;
            }

            return true;
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }

        return false;
    }

    /**
     * Serves as the scan callback for the continuous iBeacon scan. System results are forwarded to
     * a private HandlerThread. There they update recentResults, feed a throttled listener
     * delivery, and a periodic watchdog restarts the scan when deliveries stall.
     */
    public class IBeaconScanner extends ScanCallback {
        /**
         * Wall-clock milliseconds of the last listener delivery. The 1 second throttle and the 5
         * second watchdog both read it.
         */
        private long lastNotifyTime = 0;
        private long lastCleanTime = 0;
        /**
         * Keyed by the device address string; each device keeps only its latest ScanResult.
         */
        private Map<String, ScanResult> recentResults = new ConcurrentHashMap<>();
        /**
         * Volatile because onScanResult reads it on the system callback thread while start and
         * stop write it under the lock.
         */
        private volatile boolean scanning = false;
        private HandlerThread scanThread;
        private Handler handler;
        /**
         * Runs every 10 seconds on the scan thread while scanning. If more than 5 seconds have
         * passed since the last delivery, it stops and restarts the system scan. With no listener,
         * lastNotifyTime never advances, so every check restarts.
         */
        private Runnable scanRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (scanning) {
                        // 5s内没有通知结果时重启扫描, 每10s检查一次
                        if (System.currentTimeMillis() - lastNotifyTime > 5 * 1000L) {
                            if (leScanner != null && isBluetoothAvailable() && isSupportBle()) {
                                leScanner.stopScan(iBeaconScanner);
                                ScanSettings settings =
                                        new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                                .build();
                                leScanner.startScan(null, settings, iBeaconScanner);
                            }
                        }

                        if (handler != null) {
                            handler.postDelayed(this, 10 * 1000L);
                        }
                    }
                } catch (Exception e) {
                    ALLog.d(e);
                }
            }
        };

        /**
         * Only the outer class creates this.
         */
        private IBeaconScanner() {
        }

        /**
         * Each start makes a new HandlerThread, and its handler is created in onLooperPrepared. If
         * stop ran before the looper was ready, the thread quits there instead of creating the
         * handler.
         */
        private synchronized void startIBeaconScan() {
            if (scanning) {
                return;
            }
            scanning = true;
            scanThread = new HandlerThread("IBeaconScanCallback") {
                @Override
                public void onLooperPrepared() {
                    if (!scanning) {
                        quit();
                        return;
                    }
                    handler = new Handler(getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == MSG_SCAN_RESULT && msg.obj != null) {
                                processScanResult((ScanResult) msg.obj);
                            }
                        }
                    };
                    // The first watchdog check runs 10 seconds after the thread is ready.
                    handler.postDelayed(scanRunnable, 10 * 1000L);
                }
            };
            scanThread.start();
        }

        /**
         * Drops the pending watchdog and queued results and quits the looper, which ends the
         * thread. recentResults is kept, so getRecentIBeacons can still return entries within its
         * window.
         */
        private synchronized void stopIBeaconScan() {
            if (!scanning) {
                return;
            }
            scanning = false;

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.getLooper().quit();
                handler = null;
            }
        }

        /**
         * Compares nanosecond timestamps against timeOffset times 1,000,000. For example, 1000 ms
         * becomes a window of 1,000,000,000 ns. Each kept result is parsed again, and only
         * iBeacons are returned.
         */
        public List<AmapBluetooth> getRecentIBeacons(long timeOffset) {
            long currentNanos = SystemClock.elapsedRealtimeNanos();
            List<AmapBluetooth> devices = new ArrayList<>();
            try {
                Set<String> keys = recentResults.keySet();
                for (String mac : keys) {
                    if (currentNanos - recentResults.get(mac).getTimestampNanos() < timeOffset * 1000000L) {
                        AmapBluetooth device = parseScanResult(recentResults.get(mac));
                        if (device instanceof AmapBluetoothIBeacon) {
                            devices.add(device);
                        }
                    }
                }
            } catch (Exception e) {
                ALLog.d(e);
            }

            return devices;
        }

        /**
         * Runs on the scan thread. It stores the result, then delivers at most once per second the
         * iBeacons seen in the last 1000 ms.
         */
        private void processScanResult(ScanResult result) {
            try {
                if (result != null && result.getDevice() != null && !TextUtils
                        .isEmpty(result.getDevice().getAddress())) {
                    recentResults.put(result.getDevice().getAddress(), result);
                }

                long current = System.currentTimeMillis();
                AmapBluetoothListener listener = BluetoothScanner2.this.iBeaconListener;
                if (listener != null) {
                    if (current - lastNotifyTime > 1000L) {
                        List<AmapBluetooth> devices = getRecentIBeacons(1000L);
                        listener.onBluetoothChanged(2, devices);
                        // The same list goes to sendSignal with code 10, while the listener call
                        // uses 2.
                        IcecreamHostUtils.sendSignal(32L, 10, devices);
                        lastNotifyTime = current;
                    }
                }

                // Every 4 seconds, entries older than 3 seconds (3,000,000,000 ns) are removed.
                // The keys are copied into a HashSet before iterating, so removals do not disturb
                // the loop.
                if (current - lastCleanTime > 4 * 1000L) {
                    Set<String> keys = new HashSet<>(recentResults.keySet());
                    long currentNanos = SystemClock.elapsedRealtimeNanos();
                    for (String mac : keys) {
                        ScanResult scanResult = recentResults.get(mac);
                        if (currentNanos - scanResult.getTimestampNanos() > 3000L * 1000000) {
                            recentResults.remove(mac);
                        }
                    }
                    lastCleanTime = current;
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (!scanning) {
                return;
            }

            try {
                if (handler != null && handler.getLooper().getThread().isAlive()) {
                    handler.obtainMessage(MSG_SCAN_RESULT, result).sendToTarget();
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
        }
    }

    /**
     * Accepts -127..126, which excludes the 127 fallback used for a missing classic RSSI.
     */
    private boolean isValidRssi(int rssi) {
        return rssi >= -127 && rssi <= 126;
    }
}
