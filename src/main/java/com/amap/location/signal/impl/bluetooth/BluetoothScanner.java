/*
 * Gathers nearby Bluetooth signals for location use in three ways: bonded devices read directly
 * from the adapter, a one-shot sweep that runs classic discovery and then a ten-second BLE scan,
 * and a continuous iBeacon scan that reports averaged readings about once a second. A sweep is
 * driven by pendingFlags, where bit 1 asks for classic discovery and bit 2 for BLE. When one phase
 * finishes, it reports its list, clears its own bit and starts the other phase if that is still
 * pending. Classic and BLE results are collected on the shared work handler, while iBeacon results
 * go through IBeaconScanner's own HandlerThread into a per-address cache. Each scan start first
 * passes isBluetoothReady, which checks runtime permissions and that the adapter is on.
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
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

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
import com.amap.location.signal.impl.util.IBeaconUtils;
import com.amap.location.signal.impl.proxy.LocationManagerProxy;
import com.amap.location.signal.impl.util.PermissionUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothScanner implements IBluetoothManager {

    /**
     * Fetched lazily by isBluetoothReady from the default adapter; while it stays null, every
     * ready check fails.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Shared by the sweep's BLE phase and the iBeacon scan; startBleScan refreshes it on each
     * start, requestIBeaconUpdate only when it is null.
     */
    private BluetoothLeScanner leScanner;

    /**
     * Classic-discovery results of the current sweep, keyed by MAC as a long; cleared when
     * discovery starts and filled on the work handler thread.
     */
    private Map<Long,AmapBluetooth> classicDevices = new ConcurrentHashMap<>();
    /**
     * BLE results of the current ten-second scan, keyed by MAC; a later result for the same device
     * replaces the earlier one.
     */
    private Map<Long,AmapBluetooth> bleDevices = new ConcurrentHashMap<>();

    /**
     * True between a successful startDiscovery and stopClassicDiscovery; while this or bleScanning
     * is set, startScan only records flags.
     */
    private boolean classicDiscovering;
    private boolean bleScanning;
    private boolean receiverRegistered;

    private AmapBluetoothListener bluetoothListener;
    private AmapIBeaconListener iBeaconListener;

    /**
     * Bit 1 requests classic discovery, bit 2 a BLE scan. startScan ORs bits in and each phase
     * clears its own bit after reporting. Example: startScan(3) sets 3 and classic runs; its
     * report leaves 2 and BLE runs; that report leaves 0.
     */
    private int pendingFlags;

    /**
     * Runs on the shared work looper; it serializes device updates from the receiver and the BLE
     * callback, and delivers the what 100 timeout that ends a BLE scan.
     */
    private AmapHandler workHandler;

    /**
     * Actions are added in the constructor; the filter is used when the discovery receiver is
     * registered.
     */
    private IntentFilter intentFilter = new IntentFilter();

    @Override
    public boolean addBluetoothChangedListener(AmapBluetoothListener listener, AmapLooper looper) {
        // Only one listener is kept and a new call replaces the old. The looper is not used, so
        // callbacks come from whichever thread ends a phase.
        bluetoothListener = listener;
        return true;
    }

    @Override
    public synchronized List<AmapBluetooth> getBondBluetooth() {
        // Returns null, not an empty list, when Bluetooth is off or permissions are missing; an
        // empty bonded set gives an empty list.
        if(!isBluetoothReady() || !this.hasConnectPermission()){
            return null;
        }
        try {
            List<AmapBluetooth> bluetoothList = new ArrayList<>();
            Map<Long, AmapBluetooth> bluetoothMap = new ConcurrentHashMap<>();
            Set<BluetoothDevice> bondDevices = this.bluetoothAdapter.getBondedDevices();
            Method isConnectedMethod = null;
            try {
                // isConnected is looked up by reflection once per call; if the lookup fails, every
                // device is reported as not connected.
                isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
            } catch (Exception e) {
                ALLog.w("sysavgblueprd", e);
            }
            if (bondDevices.size() > 0) {
                for (BluetoothDevice device : bondDevices) {
                    AmapBluetooth bluetooth = this.readBondedDevice(device, isConnectedMethod);
                    if (bluetooth != null) {
                        // Keying by the long MAC collapses bonded entries whose addresses convert
                        // to the same value.
                        bluetoothMap.put(bluetooth.mac, bluetooth);
                    }
                }
            }

            Iterator temp = bluetoothMap.keySet().iterator();
            while (temp.hasNext()) {
                bluetoothList.add(bluetoothMap.get(temp.next()));
            }

            return bluetoothList;
        } catch (Exception e) {
            ALLog.e("sysavgblueprd", e);
            return null;
        }
    }

    @Override
    public List<AmapBluetooth> getIBeaconNow(int window) {
        // Averages each beacon's cached readings from the last window milliseconds, so only
        // beacons seen within that window are returned.
        return iBeaconScanner.collectRecentBeacons(window);
    }

    @Override
    public boolean isBluetoothEnable() {
        return this.isBluetoothReady();
    }

    @Override
    public boolean isSupportBle() {
        try {
            // Checks the platform feature flag, so it reports hardware capability whether or not
            // Bluetooth is switched on.
            return LocationManagerProxy.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
        } catch (Exception e) {
            ALLog.e("sysavgblueprd", e);
        }
        return false;
    }

    @Override
    public boolean removeBluetoothChangedListener(AmapBluetoothListener listener) {
        try {
            // Tears down both sweep phases and clears pending requests. With the listener cleared,
            // a finish task or timeout still queued on the work handler reports nothing.
            this.stopClassicDiscovery();
            this.setReceiverRegistered(false);
            this.classicDiscovering = false;
            this.stopBleScan();
            this.bleScanning = false;
            this.pendingFlags = 0;
            this.bluetoothListener = null;
            return true;
        } catch (Exception e) {
            ALLog.e("sysavgblueprd", e);
            return false;
        }
    }

    @Override
    public boolean removeIBeaconUpdate(AmapIBeaconListener listener) {
        try {
            ALLog.i("sysavgblueprd", "remove ibeacon");
            // The cache thread is stopped before the readiness check, so it ends even when false
            // is returned because Bluetooth went off.
            iBeaconScanner.stopScanning();
            iBeaconListener = null;
            if(this.isBluetoothReady() && this.isSupportBle()) {
                if (leScanner != null) {
                    // stopScan must receive the same callback instance that startScan was given.
                    leScanner.stopScan(iBeaconScanner);
                }
                return true;
            } else {
                ALLog.i("sysavgblueprd", "iBeacon not ready");
                return false;
            }
        } catch (Exception e) {
            ALLog.e("sysavgblueprd", e);
            return false;
        }
    }

    @Override
    public boolean requestIBeaconUpdate(AmapIBeaconListener listener, AmapLooper looper) {
        try {
            ALLog.i("sysavgblueprd", "req ibeacon");
            if(this.isBluetoothReady() && this.isSupportBle()) {
                iBeaconListener = listener;

                if (leScanner == null) {
                    // Fetched only when missing, since startBleScan may already have set it.
                    leScanner = bluetoothAdapter.getBluetoothLeScanner();
                }
                if (leScanner != null) {
                    /* 启动定时器 */
                    iBeaconScanner.startScanning();
                    // startScanning runs first because onScanResult drops results while scanning
                    // is false. The null filter passes every advertiser to the cache, and
                    // non-beacons are filtered out later in collectRecentBeacons.
                    leScanner.startScan(null, (new android.bluetooth.le.ScanSettings.Builder())
                            .setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .build(), iBeaconScanner);
                    return true;
                }
            } else {
                ALLog.i("sysavgblueprd", "iBeacon not ready");
            }
        } catch (Exception e) {
            ALLog.e("sysavgblueprd", e);
        }
        // Reached when Bluetooth is not ready, when no LE scanner is available, or after an
        // exception; in the last two cases the listener may already be stored.
        return false;
    }

    @Override
    public synchronized boolean startScan(int flags) {
        // Flags are merged before the busy check, so a request made mid-sweep is picked up when
        // the running phase hands over.
        this.pendingFlags |= flags;
        if(this.classicDiscovering||this.bleScanning){
            return true;
        }
        // Classic discovery runs first when both bits are set; BLE follows from
        // notifyDiscoveryResults.
        if(((this.pendingFlags)&1)==1){
            return this.startClassicDiscovery();
        }
        if(((this.pendingFlags)&2)==2){
            return this.startBleScan();
        }
        return false;
    }

    private synchronized boolean stopClassicDiscovery() {
        try {
            // Local state is reset before the readiness check, so a sweep can restart even if
            // Bluetooth was switched off mid-discovery.
            this.setReceiverRegistered(false);
            this.classicDiscovering = false;
            if(!this.isBluetoothReady()) {
                return false;
            }
            this.bluetoothAdapter.cancelDiscovery();
            return true;
        } catch (Exception e) {
            ALLog.e("sysavgblueprd", e);
            return false;
        }
    }

    private synchronized boolean startBleScan() {
        try {
            if(this.isBluetoothReady() && this.isSupportBle()) {
                // Fetched on every start, which replaces the scanner the iBeacon path may be
                // using.
                this.leScanner = this.bluetoothAdapter.getBluetoothLeScanner();
                if (this.leScanner == null) {
                    return false;
                }

                // Cleared so the report holds only devices seen in this scan.
                bleDevices.clear();
                this.leScanner.startScan(null,
                        (new ScanSettings.Builder()).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                .build(), this.bleScanCallback);
                bleScanning = true;
                // Removing earlier what 100 messages keeps a single pending timeout; 10000 ms
                // later the work handler stops the scan and reports.
                workHandler.removeMessages(100);
                workHandler.sendMessageDelayed(100, 0, 0, null, 10000);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            ALLog.e("sysavgblueprd", e);
            return false;
        }
    }

    private synchronized boolean stopBleScan() {
        try {
            // Cleared up front so the flag drops even when the scanner cannot be reached.
            bleScanning = false;
            if(this.isBluetoothReady() && this.isSupportBle()) {
                // The timeout is removed only on this path; if a what 100 message remains, it
                // still runs stopBleScan and processPendingFlags.
                workHandler.removeMessages(100);
                if (this.leScanner == null) {
                    return false;
                } else {
                    this.leScanner.stopScan(this.bleScanCallback);
                    bleScanning = false;
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            ALLog.e("sysavgblueprd", e);
            return false;
        }
    }

    private boolean isBluetoothReady() {
        // Both scan and fine location permissions are required; the adapter is then fetched lazily
        // and must be enabled.
        if(!this.hasScanPermission()){
            ALLog.i("sysavgblueprd", "no scan permission");
            return false;
        } else if(!this.hasLocationPermission()){
            ALLog.i("sysavgblueprd", "no loc permission");
            return false;
        } else {
            if (this.bluetoothAdapter == null) {
                this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            return this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled();
        }
    }

    private boolean hasScanPermission() {
        // API 31 and later use BLUETOOTH_SCAN; earlier releases need both BLUETOOTH and
        // BLUETOOTH_ADMIN.
        if (Build.VERSION.SDK_INT >= 31) {
            return PermissionUtil.hasPermission("android.permission.BLUETOOTH_SCAN");
        } else {
            if (!PermissionUtil.hasPermission("android.permission.BLUETOOTH")) {
                return false;
            }

            if (!PermissionUtil.hasPermission("android.permission.BLUETOOTH_ADMIN")) {
                return false;
            }
        }
        return true;
    }

    private boolean hasConnectPermission() {
        // Below API 31 there is no separate connect permission, so the check passes.
        if (Build.VERSION.SDK_INT >= 31) {
            return PermissionUtil.hasPermission("android.permission.BLUETOOTH_CONNECT");
        } else {
            return true;
        }
    }

    private boolean hasLocationPermission() {
        return PermissionUtil.hasPermission("android.permission.ACCESS_FINE_LOCATION");
    }

    private synchronized void notifyDiscoveryResults() {
        // With no listener, classic results are neither reported nor cleared from pendingFlags,
        // and BLE is not started.
        if(this.bluetoothListener != null){
            if(((this.pendingFlags)&1)==1){
                List<AmapBluetooth> bluetoothList = new ArrayList<>(this.classicDevices.values());
                this.bluetoothListener.onBluetoothChanged(1, bluetoothList);
                IcecreamHostUtils.sendSignal(32, 1, bluetoothList);
                // Bit 1 is cleared after reporting, so the end of the BLE phase does not restart
                // classic discovery unless startScan sets the bit again.
                this.pendingFlags&=~1;
            }
            if(((this.pendingFlags)&2)==2){
                this.startBleScan();
            }
        }
    }

    private synchronized boolean startClassicDiscovery() {
        try {
            if (!this.isBluetoothReady()) {
                return false;
            }

            // Old results are dropped so the report covers only this discovery.
            this.classicDevices.clear();
            // The receiver is registered before startDiscovery so no ACTION_FOUND broadcast is
            // missed, and it is removed again if startDiscovery refuses.
            this.setReceiverRegistered(true);
            if (!this.bluetoothAdapter.startDiscovery()) {
                this.setReceiverRegistered(false);
                return false;
            }
            this.classicDiscovering = true;
            return true;
        } catch (Exception e) {
            ALLog.e("sysavgblueprd", e);
            return false;
        }
    }

    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Exceptions are caught here so none propagates out of onReceive.
                BluetoothScanner.this.handleDiscoveryIntent(intent);
            } catch (Exception e) {
                ALLog.e("sysavgblueprd", e);
            }
        }
    };

    private synchronized void handleDiscoveryIntent(Intent intent) {
        try {
            String action = intent.getAction();
            if (Objects.equals(action, BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(device != null && this.hasConnectPermission()) {
                    // Type 1 is the classic device type; dual-mode and LE-only devices are skipped
                    // here.
                    if(device.getType() == 1 ) {
                        // 127 is used when the RSSI extra is absent.
                        int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 127);
                        this.reportDeviceFound(device, rssi);
                    }
                }
            } else if(Objects.equals(action, BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // The finish step is posted to the work handler behind any queued
                // reportDeviceFound tasks. Devices found before the finish broadcast are therefore
                // already in classicDevices when the list is reported.
                if (workHandler != null) {
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                BluetoothScanner.this.stopClassicDiscovery();
                                BluetoothScanner.this.notifyDiscoveryResults();
                            } catch (Exception e) {
                                ALLog.e("sysavgblueprd", e);
                            }
                        }
                    });
                } else {
                    // Without a handler, the phase ends inline on the broadcast thread.
                    this.stopClassicDiscovery();
                    this.notifyDiscoveryResults();
                }
            }
        } catch (Exception e) {
            ALLog.e("sysavgblueprd", e);
        }
    }

    private void setReceiverRegistered(boolean register) {
        try {
            // The flag makes repeated calls no-ops, since registering twice or unregistering a
            // receiver that is not registered would fail.
            if (register) {
                if (!this.receiverRegistered) {
                    ((Context) AmapContext.getContext()).registerReceiver(this.discoveryReceiver, this.intentFilter);
                    this.receiverRegistered = true;
                }
            } else if (this.receiverRegistered) {
                ((Context) AmapContext.getContext()).unregisterReceiver(this.discoveryReceiver);
                this.receiverRegistered = false;
            }
        } catch (Exception e) {
            ALLog.e("sysavgblueprd", e);
        }

    }

    private void reportDeviceFound(BluetoothDevice device, int rssi) {
        // Found devices are dropped when there is no work handler; otherwise the map is updated on
        // the work thread.
        if(workHandler!=null) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(TextUtils.isEmpty(device.getAddress())){
                            return;
                        }
                        long macLong = MacUtils.macToLong(device.getAddress());
                        // An entry found earlier in this discovery is reused, so a repeated
                        // sighting only refreshes its RSSI and MAC.
                        AmapBluetooth bluetooth = classicDevices.get(macLong);
                        if (bluetooth == null) {
                            bluetooth = new AmapBluetooth();
                        }
                        fillBluetoothInfo(device, bluetooth, rssi, null, null);
                        classicDevices.put(macLong, bluetooth);
                    } catch (Exception e) {
                        ALLog.e("sysavgblueprd", e);
                    }
                }
            });
        }
    }

    private ScanCallback bleScanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            // A failed start only logs; bleScanning stays true until the what 100 timeout stops
            // the scan and reports whatever was collected.
            ALLog.w("sysavgblueprd", "ble scan failed:"+errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results are handed to the work thread, so bleDevices is written on the same thread
            // that runs the timeout report.
            if(workHandler != null) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(result == null){
                            return;
                        }
                        AmapBluetooth bluetooth = toAmapBluetooth(result);
                        if(bluetooth!=null){
                            // Keyed by MAC, so a device seen many times keeps only its latest
                            // reading.
                            bleDevices.put(bluetooth.mac, bluetooth);
                        }
                    }
                });
            }
        }
    };

    private AmapBluetooth toAmapBluetooth(ScanResult result) {
        int rssi = result == null?0:result.getRssi();
        return this.buildBluetooth(result, rssi);
    }

    /**
     * The rssi parameter lets collectRecentBeacons pass an averaged value in place of the result's
     * own reading.
     */
    private AmapBluetooth buildBluetooth(ScanResult result, int rssi) {
        try {
            ScanRecord scanRecord = result.getScanRecord();
            BluetoothDevice device = result.getDevice();
            byte[] beaconInfoRecord = IBeaconUtils.getIBeaconData(scanRecord);
            AmapBluetoothBLE bluetooth = null;
            // A record that IBeaconUtils recognises as iBeacon data selects the iBeacon subtype;
            // anything else becomes a plain BLE entry.
            if(beaconInfoRecord == null){
                bluetooth = new AmapBluetoothBLE();
            } else {
                bluetooth = new AmapBluetoothIBeacon();
            }
            this.fillBluetoothInfo(device, bluetooth, rssi, result, beaconInfoRecord);
            return bluetooth;
        } catch (Exception e) {
            ALLog.e("sysavgblueprd", e);
            return null;
        }
    }

    private void fillBluetoothInfo(BluetoothDevice device, AmapBluetooth bluetooth, int rssi,
                                   ScanResult scanResult, byte[] beaconInfoRecord) {
        if(device == null || bluetooth == null){
            return;
        }
        try {
            // The scan timestamp counts nanoseconds since boot and is stored in milliseconds, e.g.
            // 5,000,000,000 ns becomes 5000. Classic and bonded entries keep their existing value.
            if(scanResult != null && scanResult.getTimestampNanos() != 0L){
                bluetooth.systemTickTime = scanResult.getTimestampNanos() / 1000000L;
            }
            bluetooth.rssi = rssi;
            bluetooth.mac = MacUtils.macToLong(device.getAddress());
            if(bluetooth instanceof AmapBluetoothBLE && scanResult != null) {
                // getTxPower exists only from API 26; for iBeacons it is overwritten below by the
                // power field in the beacon data.
                if (Build.VERSION.SDK_INT >= 26) {
                    ((AmapBluetoothBLE) bluetooth).txPower = scanResult.getTxPower();
                }
                if(scanResult.getScanRecord()!=null) {
                    ((AmapBluetoothBLE)bluetooth).bytes = scanResult.getScanRecord().getBytes();
                }
            }
            if(bluetooth instanceof AmapBluetoothIBeacon) {
                // Type 10 marks iBeacons, and the name is set only when the advertisement carries
                // a non-empty one.
                bluetooth.type = 10;
                if(scanResult!=null&&scanResult.getScanRecord()!=null&&!TextUtils.isEmpty(scanResult.getScanRecord().getDeviceName())) {
                    bluetooth.name = scanResult.getScanRecord().getDeviceName();
                }
                if(beaconInfoRecord!=null) {
                    ((AmapBluetoothIBeacon)bluetooth).uuid = IBeaconUtils.getUuid(beaconInfoRecord);
                    ((AmapBluetoothIBeacon)bluetooth).major = IBeaconUtils.getMajor(beaconInfoRecord);
                    ((AmapBluetoothIBeacon)bluetooth).minor = IBeaconUtils.getMinor(beaconInfoRecord);
                    ((AmapBluetoothIBeacon)bluetooth).txPower = IBeaconUtils.getTxPower(beaconInfoRecord);
                }
                // Distance is computed only when both values lie in -127..126, e.g. txPower -59
                // with rssi -70 qualifies, while an rssi of 127 does not.
                if(isValidRssi(((AmapBluetoothIBeacon) bluetooth).txPower)&&isValidRssi(bluetooth.rssi)){
                    ((AmapBluetoothIBeacon)bluetooth).distance = IBeaconUtils.calculateDistance(((AmapBluetoothIBeacon) bluetooth).txPower,bluetooth.rssi);
                }
            }
        } catch (Exception e) {
            ALLog.e("sysavgblueprd", e);
        }
    }

    private AmapBluetooth readBondedDevice(BluetoothDevice device, Method isConnectedMethod) {
        AmapBluetooth bluetooth = new AmapBluetooth();

        try {
            // RSSI 0 is stored because bonded devices come from the adapter, not from a scan.
            this.fillBluetoothInfo(device, bluetooth, 0, null, null);
            bluetooth.bonded = true;
            boolean isConnected = false;

            if (isConnectedMethod != null) {
                // Access is opened because the method comes from getDeclaredMethod and may not be
                // public.
                isConnectedMethod.setAccessible(true);

                Object isConnectedResult = null;

                try {
                    isConnectedResult = isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    ALLog.w("sysavgblueprd", e);
                }

                // Any invoke failure or non-Boolean result leaves connected false.
                if (isConnectedResult != null && isConnectedResult instanceof Boolean) {
                    isConnected = (Boolean)isConnectedResult;
                }
            }

            bluetooth.connected = isConnected;
            return bluetooth;
        } catch (Exception e) {
            ALLog.e("sysavgblueprd", e);
            return null;
        }
    }

    private boolean isValidRssi(int value) {
        return value >= -127 && value <= 126;
    }

    public BluetoothScanner() {
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The handler runs on the shared work looper, so BLE timeouts, found-device updates and
        // discovery finishing are handled one at a time in posting order.
        this.workHandler = AmapContext.getHandlerThreadManager().createHandler(AmapContext.getWorkLooper(),
                new OnHandleMessage() {
            @Override
            public void handleMessage(int what, int arg1, int arg2, Object obj) {
                // what 100 is the ten-second BLE timeout scheduled by startBleScan.
                if(what == 100){
                    stopBleScan();
                    this.processPendingFlags();
                }
            }

            private void processPendingFlags(){
                // Locks the outer scanner, the same monitor its synchronized methods use, so these
                // flag changes don't interleave with startScan.
                synchronized (BluetoothScanner.this) {
                try {
                    if (bluetoothListener != null) {
                        // Reports and clears bit 2. If startScan asked for classic discovery
                        // meanwhile, bit 1 starts a new discovery, so phases keep alternating
                        // while requests keep arriving.
                        if ((pendingFlags & 2) == 2){
                            List<AmapBluetooth> bluetoothList = new ArrayList<>(bleDevices.values());
                            bluetoothListener.onBluetoothChanged(2, bluetoothList);
                            IcecreamHostUtils.sendSignal(32, 2, bluetoothList);
                            pendingFlags&=~2;
                        }

                        if ((pendingFlags & 1) == 1){
                            BluetoothScanner.this.startClassicDiscovery();
                        }
                    }
                } catch (Exception e) {
                    ALLog.e("sysavgblueprd", e);
                }
                }
            }
        });
    }

    //iBeacon扫描回调，缓存邻近的蓝牙扫描结果
    public class IBeaconScanner extends ScanCallback {

        /**
         * 缓存
         */
        private Map<String, List<ScanResult>> scanResultsByMac = new ConcurrentHashMap<>();

        /**
         * Created by startScanning; it ends when stopScanning quits its looper.
         */
        private HandlerThread thread;
        /**
         * Set only once the thread's looper is prepared and cleared by stopScanning; while it is
         * null, incoming results are dropped.
         */
        private Handler handler;
        /**
         * Wall-clock ms of the last listener report; both the once-a-second throttle and the
         * restart watchdog read it.
         */
        private long lastReportTime = 0;
        /**
         * Wall-clock ms of the last cache cleanup, which runs at most every four seconds.
         */
        private long lastCleanupTime = 0;

        /**
         * Volatile because scan callbacks, the handler thread and callers of start and stop read
         * it from different threads.
         */
        private volatile boolean scanning = false;

        private Runnable restartTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!scanning) {
                        return;
                    }
                    // Runs every 10 s on the handler thread. If no report went out in the last 5
                    // s, for example because results stopped arriving or no listener is set, the
                    // LE scan is stopped and started again.
                    if (System.currentTimeMillis() - lastReportTime > 5 * 1000) {
                        //超过5秒没有上报数据时重启ibeacon扫描
                        if (leScanner != null && isBluetoothReady() && isSupportBle()) {
                            leScanner.stopScan(iBeaconScanner);
                            leScanner.startScan(null, (new android.bluetooth.le.ScanSettings.Builder())
                                    .setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY).build(), iBeaconScanner);
                        }
                    }
                    if (handler != null) {
                        // Reschedules itself; stopScanning removes it together with any queued
                        // messages.
                        handler.postDelayed(this, 10 * 1000);
                    }
                } catch (Exception e) {
                    ALLog.d(e);
                }
            }
        };

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results that arrive after stopScanning are ignored.
            if (!scanning) {
                return;
            }
            try {
                // Results are processed on the scanner's own thread, and the alive check skips
                // sending once that thread has ended.
                if (handler != null
                        && handler.getLooper().getThread().isAlive()) {
                    handler.obtainMessage(1, result).sendToTarget();
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
        }

        private synchronized void stopScanning() {
            if (!scanning) {
                return;
            }
            scanning = false;
            // Queued results and the restart task are discarded before the looper quits, so the
            // thread ends without processing them.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.getLooper().quit();
                handler = null;
            }
        }

        private synchronized void startScanning() {
            // A second start while scanning returns early, so no second thread is created.
            if (scanning) {
                return;
            }
            scanning = true;
            thread = new HandlerThread("IBeaconScanCallback") {

                @Override
                protected void onLooperPrepared() {
                    // If stopScanning ran before the looper was ready, handler was still null at
                    // that point, so the thread quits itself here.
                    if (!scanning) {
                        quit();
                        return;
                    }
                    handler = new Handler(getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1 && msg.obj != null) {
                                handleScanResult((ScanResult) msg.obj);
                            }
                        }
                    };
                    // The first watchdog run comes 10 s after the thread starts.
                    handler.postDelayed(restartTask, 10 * 1000);
                }
            };
            thread.start();
        }

        /**
         * 处理扫描结果
         *
         * @param one
         */
        private void handleScanResult(ScanResult one) {
            try {
                // Each result is appended to its address's list. Only this handler thread writes
                // the cache, and the copy-on-write lists let collectRecentBeacons iterate from a
                // caller's thread.
                if (one != null && one.getDevice() != null && !TextUtils.isEmpty(one.getDevice().getAddress())) {
                    List<ScanResult> records = scanResultsByMac.get(one.getDevice().getAddress());
                    if (records == null) {
                        records = new CopyOnWriteArrayList<>();
                    }
                    records.add(one);
                    scanResultsByMac.put(one.getDevice().getAddress(), records);
                }

                //ibeacon 每秒回调一次
                long now = System.currentTimeMillis();
                AmapIBeaconListener listener = iBeaconListener;
                // At most one report per second, covering the last 1000 ms; this only runs when a
                // result arrives, so nothing is reported while results stop.
                if (listener != null && now - lastReportTime > 1000) {
                    List<AmapBluetooth> amapBluetoothList = collectRecentBeacons(1000);
                    listener.onBluetoothChanged(2, amapBluetoothList);
                    IcecreamHostUtils.sendSignal(32, 10, amapBluetoothList);
                    lastReportTime = now;
                }

                //清理3秒前的缓存蓝牙信息
                if (now - lastCleanupTime > 4 * 1000) {
                    Set<String> mac = new HashSet<>(scanResultsByMac.keySet());
                    long nanoTime = SystemClock.elapsedRealtimeNanos();
                    for (String one2 : mac) {
                        List<ScanResult> list = scanResultsByMac.get(one2);
                        if (list != null) {
                            // Iterates a copy so removals don't disturb the loop.
                            List<ScanResult> tempList = new ArrayList<>(list);
                            for (ScanResult scanResult : tempList) {
                                //清理3秒前的
                                if (nanoTime - scanResult.getTimestampNanos() > 3L * 1000 * 1000 * 1000) {
                                    list.remove(scanResult);
                                }
                            }
                            tempList.clear();
                            if (list.size() == 0) {
                                scanResultsByMac.remove(one2);
                            }
                        }
                    }
                    mac.clear();
                    lastCleanupTime = now;
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
        }

        public List<AmapBluetooth> collectRecentBeacons(long window) {
            // Ages are measured against elapsed realtime, the same clock that ScanResult
            // timestamps use.
            long nanoTime = SystemClock.elapsedRealtimeNanos();
            List<AmapBluetooth> result = new ArrayList<>();
            try {
                //transform data
                Set<String> macList = scanResultsByMac.keySet();

                for (String one : macList) {
                    List<ScanResult> list = scanResultsByMac.get(one);
                    //取 window 毫秒内的瞬时数据
                    int rssiSum = 0;
                    int count = 0;
                    ScanResult latest = null;
                    if(list!=null && list.size()>0) {
                        Iterator<ScanResult> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            ScanResult item = iterator.next();
                            // Only results younger than window ms count, and latest ends as the
                            // last such result in arrival order.
                            if (nanoTime - item.getTimestampNanos() < window * 1000 * 1000) {
                                rssiSum += item.getRssi();
                                count++;
                                latest = item;
                            }
                        }

                        if(count>0) {
                            // Integer division truncates toward zero: readings -60 and -63 give
                            // -123 / 2 = -61.
                            int averageRssi = rssiSum / count;
                            ScanResult result1 = latest;
                            //构造对象
                            AmapBluetooth amapBluetoothIBeacon = buildBluetooth(result1, averageRssi);
                            if(amapBluetoothIBeacon instanceof AmapBluetoothIBeacon) {
                                result.add(amapBluetoothIBeacon);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Any exception ends the loop, and whatever was collected so far is returned.
            return result;
        }
    }

    /**
     * Initialized with the other field initializers before the constructor body runs; the restart
     * task and removeIBeaconUpdate reach the scanner through this field.
     */
    private IBeaconScanner iBeaconScanner = new IBeaconScanner();

}
