/*
 * Checks that platform signals reach registered listeners on the main AmapLooper through the SDK's
 * signal managers. The signals are GNSS fixes, satellites, NMEA, navigation status, cells,
 * airplane mode, Wi-Fi scans and BLE/iBeacon scans. setUp grants location, Bluetooth and phone
 * permissions and then starts the SDK, so each test can take its signal manager from AmapContext.
 * Most tests inject data through a Robolectric shadow, fire a broadcast or a callback, and call
 * LocationSdkTest.await, which drains the main looper until the listener has filled an
 * AtomicReference. Helpers build a fresh GPS fix, a collecting listener with a 5 s min time, an
 * iBeacon scan result and a BLE-enabled adapter.
 */
package com.amap.location.signal;

import static com.amap.location.sdk.LocationSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.amap.location.cell.LocationKeyUtil;
import com.amap.location.collect.CollectConfig;
import com.amap.location.collect.model.input.LocationInput;
import com.amap.location.signal.wrapper.GnssSignalMonitor;
import com.amap.location.sdk.LocationSdk;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.bean.bluetooth.AmapBluetoothIBeacon;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.bluetooth.AmapBluetoothListener;
import com.amap.location.support.signal.bluetooth.AmapIBeaconListener;
import com.amap.location.support.signal.cell.AmapCellListener;
import com.amap.location.support.signal.gnss.AmapGnssNavigationListener;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.gnss.AmapNmeaListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.signal.gnss.IGnssManager;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.support.signal.wifi.AmapWifiListener;
import com.amap.location.signal.gnss.location.LocationListenerWrapper;
import com.amap.location.signal.gnss.navigation.GnssNavigationDispatcher;
import com.amap.location.support.bean.gnss.AmapGnssNavigation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SignalFanOutTest {
    private Application app;
    private AmapLooper main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the SDK starts, so they hold for everything the tests
        // register afterwards.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.READ_PHONE_STATE");
        LocationSdk.start(app);
        // Every listener in these tests is registered on this main looper, which await drains.
        main = AmapContext.getHandlerThreadManager().getMainAmapLooper();
    }

    /**
     * Builds a GPS fix with accuracy 5, stamping both wall time and elapsed realtime with the
     * current moment so the fix reads as fresh on either clock.
     */
    private static Location gps(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** A listener that adds each fix it is given to fixes, at most one each 5 s. */
    private static AmapLocationListener collectingListener(final List<AmapLocation> fixes) {
        AmapLocationListener listener = new AmapLocationListener("test") {
            public void onLocationChanged(AmapLocation location) { fixes.add(location); }
            public void onProviderEnabled(String provider) { }
            public void onProviderDisabled(String provider) { }
            public void onStatusChanged(String provider, int status) { }
        };
        // fixesWithinMinTimeAreHeldBack advances the clock by 6 s to get past this 5000 ms
        // minimum.
        listener.setMinTime(5000);
        return listener;
    }

    @Test
    public void gnssFixesAndSatellitesReachListeners() throws Exception {
        final List<AmapLocation> fixes = Collections.synchronizedList(new ArrayList<AmapLocation>());
        AmapLocationListener listener = collectingListener(fixes);
        final AtomicReference<Integer> used = new AtomicReference<Integer>();
        AmapSatelliteStatusListener satellites = new AmapSatelliteStatusListener() {
            public void onStarted() { }
            public void onStopped() { }
            public void onFirstFix(int ttff) { }
            public void onSatelliteChanged(int count, float avgCn0, List<AmapSatellite> list) { used.set(count); }
        };
        IGnssManager gnss = AmapContext.getSignalManager().getGnss();
        // Both registrations must succeed, and the manager must report an active GNSS request
        // while the location listener is registered.
        assertTrue(gnss.requestGnssUpdates(listener, main));
        assertTrue(gnss.registerSatelliteStatusCallback(satellites, main));
        assertTrue(gnss.isOnGnssRequest());

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix arrives asynchronously, so the test waits for exactly one delivered
        // fix before reading its longitude and provider.
        shadowOf(lm).simulateLocation(gps(39.9, 116.4));
        await(() -> fixes.size() == 1);
        assertEquals(116.4, fixes.get(0).getLongitude(), 1e-9);
        assertEquals("gps", fixes.get(0).getProvider());

        // Only the first satellite is used in the fix (its eighth argument is true), so the count
        // is 1 while both satellites are listed. Their cn0 values are 35 and 18, so
        // getCn0Count(20, 1500) counts only the 35 and returns 1.
        shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 35f, 40f, 120f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_BEIDOU, 9, 18f, 20f, 200f, true, true, false, false, 0f, false, 0f)
                .build());
        await(() -> used.get() != null);
        assertEquals(1, (int) used.get());
        assertEquals(2, gnss.getAmapSatellites().size());
        assertEquals(1, gnss.getCn0Count(20, 1500));

        final AtomicReference<String> nmea = new AtomicReference<String>();
        assertTrue(gnss.addNmeaListener(new AmapNmeaListener() {
            public void onNmeaReceived(long timestamp, String message) { nmea.set(timestamp + " " + message); }
        }, main));
        // The timestamp must pass through unchanged and be joined to the sentence with a space.
        shadowOf(lm).simulateNmeaMessage("$GPGGA,1", 1766000000123L);
        await(() -> nmea.get() != null);
        assertEquals("1766000000123 $GPGGA,1", nmea.get());

        // Removing the only location listener must end the GNSS request.
        gnss.removeGnssUpdates(listener);
        assertFalse(gnss.isOnGnssRequest());
    }

    @Test
    public void fixesWithinMinTimeAreHeldBack() {
        final List<AmapLocation> fixes = new ArrayList<AmapLocation>();
        AmapLocationListener listener = collectingListener(fixes);
        // The wrapper's handleMessage is called directly here, so delivery runs synchronously on
        // the test thread and the list needs no locking.
        LocationListenerWrapper wrapper = new LocationListenerWrapper(listener, main);
        AmapLocation first = new AmapLocation("gps", 1, 0);
        first.setLatitude(39.9);
        first.setLongitude(116.4);
        // A copy moved 0.0001° north, so the second fix differs in position and only the time rule
        // decides whether it is delivered.
        AmapLocation moved = new AmapLocation(first);
        moved.setLatitude(39.9001);
        wrapper.handleMessage(1, 0, 0, first);
        // Arrives inside the 5000 ms min time, so it is held back and the list stays at one fix.
        wrapper.handleMessage(1, 0, 0, moved);
        assertEquals(1, fixes.size());
        // After 6 s have passed, more than the 5 s minimum, the same moved fix is delivered and
        // the list grows to two.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        wrapper.handleMessage(1, 0, 0, moved);
        assertEquals(2, fixes.size());
    }

    @Test
    public void navigationStatusReachesListener() throws Exception {
        final AtomicReference<Integer> status = new AtomicReference<Integer>();
        GnssNavigationDispatcher dispatcher = new GnssNavigationDispatcher();
        dispatcher.addListener(new AmapGnssNavigationListener() {
            public void onGnssNavigationMessageReceived(AmapGnssNavigation navigation) { }
            public void onStatusChanged(int s) { status.set(s); }
        }, main);
        // The status change is posted to the listener's looper rather than called inline, hence
        // the await before checking for 2.
        dispatcher.onStatusChanged(2);
        await(() -> status.get() != null);
        assertEquals(2, (int) status.get());
    }

    @Test
    public void cellsAndAirplaneModeReachListeners() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> infos = new ArrayList<CellInfo>();
        infos.add(CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityLteBuilder
                .newBuilder().setMcc("460").setMnc("00").setTac(100).setCi(2000000).build()).build());
        // Both lists are set: the all-cell-info list serves the direct getCellList read, and the
        // callback list serves the update that requestCellUpdate asks for.
        shadowOf(tm).setAllCellInfo(infos);
        shadowOf(tm).setCallbackCellInfos(infos);
        List<AmapCell> cells = AmapContext.getSignalManager().getTelephony().getCellList();
        AmapCellLte lte = (AmapCellLte) cells.get(0);
        assertEquals(100, lte.tac);
        assertEquals(2000000, lte.ci);
        // The cell was built as registered, which should show up as the main cell.
        assertTrue(lte.main);
        AmapFps fps = new AmapFps();
        fps.cells.addAll(cells);
        // The best-cell key joins mcc, mnc, tac and ci with colons; mnc "00" becomes 0, giving
        // "460:0:100:2000000".
        assertEquals("460:0:100:2000000", LocationKeyUtil.getBestCellString(fps));
        // encodeMac packs the six hex pairs into one 48-bit long, most significant pair first.
        assertEquals(0xaabbccddee01L, LocationKeyUtil.encodeMac("aa:bb:cc:dd:ee:01"));

        final AtomicReference<List<AmapCell>> changed = new AtomicReference<List<AmapCell>>();
        AmapContext.getSignalManager().getTelephony().addCellStatusListener(new AmapCellListener() {
            public void onCellInfoChanged(List<AmapCell> list) { changed.set(list); }
            public void onSignalStrengthsChanged(int a, int b, int c) { }
            public void onDataConnectionStateChanged() { }
        }, main);
        assertTrue(AmapContext.getSignalManager().getTelephony().requestCellUpdate());
        await(() -> changed.get() != null && changed.get().size() == 1);

        final AtomicReference<Long> action = new AtomicReference<Long>();
        // The listener asks for action 2 and expects onChange to report that same action once
        // airplane mode changes.
        AmapContext.getSignalManager().getPhoneStat().addStatusListener(new PhoneStatListener() {
            public long getAction() { return 2; }
            public void onChange(long a, JSONObject values) { action.set(a); }
        }, main);
        // The setting is written before the broadcast, so both the listener and isAirplaneModeOn
        // read airplane mode as on.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        await(() -> action.get() != null);
        assertEquals(2L, (long) action.get());
        assertTrue(AmapContext.getSignalManager().getPhoneStat().isAirplaneModeOn());
    }

    @Test
    public void wifiScanReachesListener() throws Exception {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.ScanResult r = new android.net.wifi.ScanResult();
        r.BSSID = "aa:bb:cc:dd:ee:01";
        r.SSID = "x";
        r.level = -50;
        r.frequency = 2412;
        ShadowWifiManager shadow = shadowOf(wm);
        shadow.setScanResults(Collections.singletonList(r));
        final AtomicReference<List<AmapWifi>> scanned = new AtomicReference<List<AmapWifi>>();
        AmapContext.getSignalManager().getWifi().addWifiChangedListener(new AmapWifiListener() {
            public void onWifiInfoChanged(List<AmapWifi> list, boolean isScan) {
                // Only scan results are kept, so a non-scan Wi-Fi update cannot end the wait
                // early.
                if (isScan) {
                    scanned.set(list);
                }
            }
        }, main);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        await(() -> scanned.get() != null);
        // The BSSID comes back as a long in the same packing that encodeMac uses.
        assertEquals(0xaabbccddee01L, scanned.get().get(0).mac);
    }

    @Test
    public void collectionMonitorHandsFixWithCellsAndWifi() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setAllCellInfo(Collections.<CellInfo>singletonList(CellInfoLteBuilder.newBuilder()
                .setRegistered(true).setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00")
                        .setTac(100).setCi(2000000).build()).build()));
        android.net.wifi.ScanResult r = new android.net.wifi.ScanResult();
        r.BSSID = "aa:bb:cc:dd:ee:02";
        r.level = -60;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(r));
        final AtomicReference<LocationInput> input = new AtomicReference<LocationInput>();
        // The monitor combines each GNSS fix with the current cells and Wi-Fi into a
        // LocationInput, doing its work on the work looper.
        GnssSignalMonitor monitor = new GnssSignalMonitor(new CollectConfig().getHotGridConfig(),
                new GnssSignalMonitor.GnssListener() {
                    public void onSatellitesUpdated(int count, float quality, List<AmapSatellite> list) { }
                    public void onLocationUpdated(AmapLocation location, LocationInput in) { input.set(in); }
                }, AmapContext.getWorkLooper());
        monitor.start();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Each poll pushes a new fix and a new scan broadcast, so the wait ends on the first
        // LocationInput that carries a non-empty Wi-Fi list, whatever order the monitor receives
        // them in; the 20 ms sleep gives the work looper time to act.
        await(() -> {
            shadowOf(lm).simulateLocation(gps(39.9, 116.4));
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            Thread.sleep(20);
            return input.get() != null && !input.get().wifiList.isEmpty();
        });
        // Stopped before the asserts, so no later fix replaces input while it is being read.
        monitor.stop();
        assertEquals(0xaabbccddee02L, input.get().wifiList.get(0).mac);
        assertEquals(100, ((AmapCellLte) input.get().cells.get(0)).tac);
        assertEquals(39.9, input.get().location.getLatitude(), 1e-9);
    }

    private static ScanResult iBeacon(BluetoothAdapter adapter, int rssi) {
        // The 27-byte advertisement puts the UUID in bytes 6 to 21, with major and minor as
        // two-byte values in bytes 22 to 25.
        byte[] adv = new byte[27];
        adv[0] = 26;
        adv[1] = (byte) 0xff;
        adv[2] = 0x4c;
        adv[3] = 0x00;
        adv[4] = 0x02;
        adv[5] = 0x15;
        // UUID bytes run 0x10 to 0x1f, which the test later expects as
        // "10111213-1415-1617-1819-1a1b1c1d1e1f".
        for (int i = 0; i < 16; i++) {
            adv[6 + i] = (byte) (0x10 + i);
        }
        // Bytes 0,7 and 0,9 read as major 7 and minor 9; rssi is a parameter so tests can vary
        // signal strength.
        adv[22] = 0;
        adv[23] = 7;
        adv[24] = 0;
        adv[25] = 9;
        adv[26] = (byte) -59;
        return new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"), ScanRecord.parseFromBytes(adv), rssi,
                SystemClock.elapsedRealtimeNanos());
    }

    /** Turns Bluetooth LE on and notes each BLE list that the bluetooth signal reports in found. */
    private BluetoothAdapter bleOn(final AtomicReference<List<AmapBluetooth>> found) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Scanning needs both an enabled adapter and the BLE system feature, so both are set
        // before the listener is added.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AmapContext.getSignalManager().getBluetooth().addBluetoothChangedListener(new AmapBluetoothListener() {
            public int getBluetoothType() { return 2; }
            public void onBluetoothChanged(int type, List<AmapBluetooth> list) { found.set(list); }
        }, main);
        return adapter;
    }

    @Test
    public void bluetoothScanAndIBeaconAverage() throws Exception {
        final AtomicReference<List<AmapBluetooth>> found = new AtomicReference<List<AmapBluetooth>>();
        BluetoothAdapter adapter = bleOn(found);
        assertTrue(AmapContext.getSignalManager().getBluetooth().startScan(2));
        // startScan registered the first LE scan callback; results are fed to it directly.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        scan.onScanResult(1, iBeacon(adapter, -60));
        // Advancing the main looper 11 s lets the scan started above run to its end and report its
        // list.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await(() -> found.get() != null);
        AmapBluetoothIBeacon beacon = (AmapBluetoothIBeacon) found.get().get(0);
        assertEquals("10111213-1415-1617-1819-1a1b1c1d1e1f", beacon.uuid);
        assertEquals(7, beacon.major);
        assertEquals(9, beacon.minor);
        // The device address is encoded into mac the same way Wi-Fi BSSIDs are.
        assertEquals(0xaabbccddee01L, beacon.mac);

        final AtomicReference<List<AmapBluetooth>> reported = new AtomicReference<List<AmapBluetooth>>();
        // Requesting iBeacon updates registers a second scan callback, which the filter below
        // picks as the one that is not the first scan's.
        AmapContext.getSignalManager().getBluetooth().requestIBeaconUpdate(new AmapIBeaconListener() {
            public long getInterval() { return 1000; }
            public int getBluetoothType() { return 2; }
            public void onBluetoothChanged(int type, List<AmapBluetooth> list) { reported.set(list); }
        }, main);
        final ScanCallback beacons = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().stream()
                .filter(c -> c != scan).findFirst().get();
        // Results are fed repeatedly until the first iBeacon report arrives, because the listener
        // reports on its own 1000 ms interval.
        await(() -> {
            beacons.onScanResult(1, iBeacon(adapter, -60));
            Thread.sleep(20);
            return reported.get() != null;
        });
        // After a -80 reading, getIBeaconNow is expected to move below -60 but stay above -80,
        // showing it averages the readings rather than taking only the newest.
        beacons.onScanResult(1, iBeacon(adapter, -80));
        await(() -> {
            List<AmapBluetooth> now = AmapContext.getSignalManager().getBluetooth().getIBeaconNow(1000);
            return !now.isEmpty() && now.get(0).rssi < -60;
        });
        assertTrue(AmapContext.getSignalManager().getBluetooth().getIBeaconNow(1000).get(0).rssi > -80);
    }

    @Test
    public void bleScanStartsAgainAfterBluetoothWasOffAtItsEnd() throws Exception {
        final AtomicReference<List<AmapBluetooth>> found = new AtomicReference<List<AmapBluetooth>>();
        BluetoothAdapter adapter = bleOn(found);
        assertTrue(AmapContext.getSignalManager().getBluetooth().startScan(2));
        // Bluetooth is turned off while the scan is running, so the scan reaches its end with the
        // adapter off; the wait below only needs some report, even an empty one.
        shadowOf(adapter).setEnabled(false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await(() -> found.get() != null);

        // found is cleared so the next wait sees only reports from the second scan.
        found.set(null);
        shadowOf(adapter).setEnabled(true);
        // With Bluetooth back on, a new scan must be accepted and must deliver the beacon, so a
        // non-empty list is awaited.
        assertTrue(AmapContext.getSignalManager().getBluetooth().startScan(2));
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        scan.onScanResult(1, iBeacon(adapter, -60));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await(() -> found.get() != null && !found.get().isEmpty());
    }
}
