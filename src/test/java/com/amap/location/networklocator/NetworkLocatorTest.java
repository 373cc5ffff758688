/*
 * Runs AmapNetworkLocator end to end against a local ApsServer. Each test fakes a cell and Wi-Fi
 * scan with scan(), starts a locator as the fusion layer does, and waits for one fix delivered to
 * a one-shot listener. setUp points the protocol layer at the server through the static OSROAD and
 * SECURE_URL settings, and tearDown stops the server and clears OSROAD. Tests then check the
 * delivered fix and what the server recorded: query strings, attached GNSS history and collection
 * records. Static holders in ConfigHolder are swapped inside try blocks and restored in finally.
 */
package com.amap.location.networklocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.amap.location.networklocator.config.ConfigHolder;
import com.amap.location.networklocator.config.ConfigProvider;
import com.amap.location.networklocator.config.FallbackConfig;
import com.amap.location.protocol.config.ProtocolConstants;
import com.amap.location.sdk.LocationSdk;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.gnssblockstate.GnssBlockState;
import com.amap.location.support.nl.NetworkLocationListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.ApsServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkLocatorTest {
    private Application app;
    private ApsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE");
        LocationSdk.start(app);
        server = new ApsServer(0);
        ProtocolConstants.OSROAD = true;
        // The URL ends in "ver=" and recorded queries begin with "ver=5.5" or "ver=5.6", so the
        // protocol version is appended to it.
        ProtocolConstants.SECURE_URL = "http://127.0.0.1:" + server.getPort() + "/aps?ver=";
    }

    @After
    public void tearDown() {
        server.stop();
        ProtocolConstants.OSROAD = false;
    }

    /**
     * One registered LTE cell with the given tac and ci, plus one 2412 MHz access point at -55 dBm
     * for each BSSID; with no BSSIDs the Wi-Fi list is empty.
     */
    private void scan(int tac, int ci, String... bssids) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cells = new ArrayList<CellInfo>();
        cells.add(CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityLteBuilder
                .newBuilder().setMcc("460").setMnc("00").setTac(tac).setCi(ci).build()).build());
        shadowOf(tm).setAllCellInfo(cells);
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (String bssid : bssids) {
            ScanResult r = new ScanResult();
            r.BSSID = bssid;
            r.SSID = "ap";
            r.level = -55;
            r.frequency = 2412;
            results.add(r);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    /** Starts a locator as the fusion layer does and returns the first fix it hands to a one-shot listener. */
    private AmapLocationNetwork locateOnce(NetworkLocatorConfig config) throws Exception {
        AmapNetworkLocator locator = start(config);
        AmapLocationNetwork fix = locate(locator);
        // Destroyed after the single fix so each locateOnce starts from a new locator.
        locator.destroy();
        return fix;
    }

    private static AmapNetworkLocator start(NetworkLocatorConfig config) {
        AmapNetworkLocator locator = new AmapNetworkLocator(config);
        AmapContext.initNetworkLocator(locator);
        locator.initialize();
        return locator;
    }

    private static AmapLocationNetwork locate(AmapNetworkLocator locator) throws Exception {
        // The fix is wrapped in an array so that a delivered null fix (an array holding null)
        // differs from no delivery yet (a null reference). Tests that expect no location rely on
        // this difference.
        final AtomicReference<AmapLocationNetwork[]> got = new AtomicReference<AmapLocationNetwork[]>();
        NetworkLocationListener listener = new NetworkLocationListener(1) {
            @Override
            public void onLocationChanged(AmapLocationNetwork location, AmapFps fps) {
                got.set(new AmapLocationNetwork[]{location});
            }
        };
        // Each round idles the Android main looper and sleeps 10 ms so background work such as the
        // server exchange can progress. The loop fails after 60 s without a callback.
        locator.requestLocationOnce(listener, AmapContext.getHandlerThreadManager().getMainAmapLooper(), null);
        long end = System.currentTimeMillis() + 60000;
        while (got.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no fix delivered");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got.get()[0];
    }

    @Test
    public void cellAndWifiSnapshotIsLocatedByTheService() throws Exception {
        scan(4566, 12345, "aa:bb:cc:dd:ee:01", "aa:bb:cc:dd:ee:02");
        AmapLocationNetwork fix = locateOnce(new NetworkLocatorConfig());
        assertNotNull(fix);
        assertTrue(fix.isCorrect());
        // weighted towards the two access points, away from the cell centre
        assertEquals(39.9092, fix.getLatitude(), 0.0005);
        assertEquals(116.3975, fix.getLongitude(), 0.0005);
        assertEquals(String.valueOf(ApsServer.RETYPE_FOUND), fix.getRetype());
        // The first recorded query belongs to this request, and its csid parameter must equal the
        // trace id the fix carries.
        String query = server.queries.get(0);
        assertTrue(query, query.startsWith("ver=5.5&rt=pb"));
        assertTrue(query, query.contains("&csid=" + fix.getServerTraceId()));
    }

    @Test
    public void unknownSnapshotGetsTheNoResultAnswer() throws Exception {
        // Cell 1/1 with no access points is unknown to the server, which answers RETYPE_NONE. A
        // fix still arrives, but it is not marked correct.
        scan(1, 1);
        AmapLocationNetwork fix = locateOnce(new NetworkLocatorConfig());
        assertNotNull(fix);
        assertFalse(fix.isCorrect());
        assertEquals(String.valueOf(ApsServer.RETYPE_NONE), fix.getRetype());
    }

    @Test
    public void configuredVersionSendsAV56Request() throws Exception {
        scan(4566, 12345, "aa:bb:cc:dd:ee:01", "aa:bb:cc:dd:ee:02");
        NetworkLocatorConfig config = new NetworkLocatorConfig();
        config.version = "5.6";
        AmapLocationNetwork fix = locateOnce(config);
        assertTrue(fix.isCorrect());
        assertEquals(39.9092, fix.getLatitude(), 0.0005);
        String query = server.queries.get(0);
        assertTrue(query, query.startsWith("ver=5.6&rt=pb"));
    }

    @Test
    public void offlineCacheAnswersWhenTheServiceIsUnreachable() throws Exception {
        FallbackConfig before = ConfigHolder.getFallback();
        ConfigHolder.setFallback(offlineOn());
        try {
            NetworkLocatorConfig config = new NetworkLocatorConfig();
            config.cacheEnabled = false;   // as the fusion layer sets it
            scan(4566, 12345, "aa:bb:cc:dd:ee:01", "aa:bb:cc:dd:ee:02");
            AmapLocationNetwork online = locateOnce(config);
            assertNull(online.getCacheType());
            // With the server stopped, the same snapshot has to be answered from what the online
            // answer left in the offline cache. That answer has cache type "mini" and the same
            // coordinates to within 1e-6.
            server.stop();
            AmapLocationNetwork offline = locateOnce(config);
            assertEquals("mini", offline.getCacheType());
            assertEquals(online.getLatitude(), offline.getLatitude(), 1e-6);
            assertEquals(online.getLongitude(), offline.getLongitude(), 1e-6);
            // Nothing is cached for an unknown cell, so the delivered fix is null.
            scan(1, 1);
            assertNull(locateOnce(config));
        } finally {
            ConfigHolder.setFallback(before);
        }
    }

    @Test
    public void requestsCarryTheGnssFixesAsHistory() throws Exception {
        scan(4566, 12345, "aa:bb:cc:dd:ee:01");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        AmapNetworkLocator locator = start(new NetworkLocatorConfig());
        long end = System.currentTimeMillis() + 60000;
        try {
            // List.copyOf takes a snapshot of the recorded histories, so the scan does not run
            // over a list the server may still append to.
            while (!carries(List.copyOf(server.histories), 39.95, 116.35)) {
                if (System.currentTimeMillis() > end) {
                    fail("no request carried the GNSS fix");
                }
                // GNSS fixes go out while GNSS is weak
                GnssBlockState.setGnssBlockState(2, false);
                Location gps = new Location(LocationManager.GPS_PROVIDER);
                gps.setLatitude(39.95);
                gps.setLongitude(116.35);
                gps.setAccuracy(5);
                gps.setTime(System.currentTimeMillis());
                gps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                // Each round feeds a fresh GPS fix at 39.95, 116.35 and then runs one request. The
                // loop repeats until a request's history holds that point or 60 s pass.
                shadowOf(lm).simulateLocation(gps);
                locate(locator);
            }
        } finally {
            // Block state 0 is restored so later tests do not start with GNSS marked weak.
            GnssBlockState.setGnssBlockState(0, false);
            locator.destroy();
        }
    }

    /**
     * True when any point of any history lies within 1e-6 degrees of lat in point[0] and of lon in
     * point[1].
     */
    private static boolean carries(List<List<double[]>> histories, double lat, double lon) {
        for (List<double[]> history : histories) {
            for (double[] point : history) {
                if (Math.abs(point[0] - lat) < 1e-6 && Math.abs(point[1] - lon) < 1e-6) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void collectionRecordIsConfirmedByTheAnswer() throws Exception {
        final byte[] record = {1, 2, 3};
        final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
        ConfigProvider before = ConfigHolder.getProvider();
        // The provider supplies the record bytes and version tag sent with the request, and
        // receives the server's JSON answer in onResult.
        ConfigHolder.setProvider(new ConfigProvider() {
            public byte[] buildRequest() { return record; }
            public String getVersion() { return "7"; }
            public void onResult(JSONObject json) { result.set(json); }
        });
        try {
            scan(4566, 12345);
            locateOnce(new NetworkLocatorConfig());
        } finally {
            // Restored before the assertions so a failure cannot leave this provider installed.
            ConfigHolder.setProvider(before);
        }
        // The server must have received exactly these bytes tagged "7", and the answer handed back
        // must carry suc = 1.
        ApsServer.Record received = List.copyOf(server.records).get(0);
        assertArrayEquals(record, received.data);
        assertEquals("7", received.tag);
        assertEquals(1, result.get().optInt("suc"));
    }

    /** Locator settings with offline on and the defaults otherwise. */
    private static FallbackConfig offlineOn() {
        return new FallbackConfig() {
            public int getMode() { return 3; }
            public boolean isEnabled() { return true; }
            public long getDelayTime() { return 0; }
            public boolean isOfflineEnabled() { return true; }
            public int getCellLimit() { return 6; }
            public int getWifiLimit() { return 8; }
            public int getCacheLimit() { return 10; }
            public int getRetryLimit() { return 5; }
            public int getRadiusLimit() { return 100; }
            public boolean isCollectEnabled() { return false; }
            public float getConfidence() { return 0.95f; }
            public int getAccuracyLimit() { return 100; }
            public float getDistanceLimit() { return 1000f; }
            public int getTimeLimit() { return 60; }
            public int getCountLimit() { return 16; }
            public boolean isUploadEnabled() { return false; }
        };
    }
}
