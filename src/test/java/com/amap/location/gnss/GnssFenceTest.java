/*
 * Checks two fences that decide on GNSS fixes. GnssRestrictor pairs a GNSS fence with a network
 * fence fetched per ad code, and judges the pair against a network fix. GnssLocationProcessor's
 * software fence downloads a decision-tree model for each fence. Each test serves its fence JSON
 * from a local GnssDataServer, waits until the checked method returns its expected code, and then
 * checks which paths the server saw. Block reports through the up tunnel are captured as strings
 * so the served md5id can be compared.
 */
package com.amap.location.gnss;

import static com.amap.location.sdk.LocationSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.networklocator.AmapNetworkLocator;
import com.amap.location.networklocator.NetworkLocatorConfig;
import com.amap.location.protocol.config.ProtocolConstants;
import com.amap.location.sdk.LocationSdk;
import com.amap.location.sdk.uptunnel.UpTunnelProvider;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.uptunnel.IUpTunnel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.ApsServer;
import stubs.server.GnssDataServer;

@RunWith(RobolectricTestRunner.class)
public class GnssFenceTest {
    /**
     * Block bytes are turned into strings with the platform charset; the map is concurrent because
     * reports may arrive off the test thread.
     */
    private final Map<Integer, String> blocks = new ConcurrentHashMap<Integer, String>();
    private GnssDataServer data;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE");
        // A dynamic proxy answers every IUpTunnel method. Methods returning long, such as
        // getTableSize, get 0L because a null result cannot be unboxed to a primitive and would
        // throw NullPointerException. Void methods ignore the null.
        UpTunnelProvider.setUpTunnel((IUpTunnel) java.lang.reflect.Proxy.newProxyInstance(
                IUpTunnel.class.getClassLoader(), new Class[]{IUpTunnel.class}, (proxy, method, args) -> {
                    if (method.getName().equals("reportBlockData")) {
                        blocks.put((Integer) args[0], new String((byte[]) args[1]));
                    }
                    return method.getReturnType() == long.class ? 0L : null;
                }));
        LocationSdk.start(app);
        // The restrictor sends this ad code as its adcode query parameter, which is asserted
        // below.
        HeaderConfig.setAdCode("110000");
        data = new GnssDataServer(0);
    }

    @After
    public void tearDown() {
        data.stop();
        UpTunnelProvider.setUpTunnel(null);
    }

    /**
     * A fix from the "gps" provider at 5 m accuracy; the other two constructor arguments are
     * passed as they stand.
     */
    private static AmapLocation fix(double lat, double lon) {
        AmapLocation l = new AmapLocation("gps", 0, -999);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        return l;
    }

    /**
     * Fence bounds inside the served JSON are Base64 text, and NO_WRAP keeps them on one line so
     * they fit in a JSON string.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void restrictionBlocksGpsWhenNetworkFixIsInThePairedFence() throws Exception {
        ApsServer aps = new ApsServer(0);
        // OSROAD together with SECURE_URL sends the locator's requests to the local ApsServer.
        // Both are static, so they are reset in the finally block.
        ProtocolConstants.OSROAD = true;
        ProtocolConstants.SECURE_URL = "http://127.0.0.1:" + aps.getPort() + "/aps?ver=";
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // One registered LTE cell and one access point make up the snapshot the network locator
        // sends.
        shadowOf(tm).setAllCellInfo(Collections.<CellInfo>singletonList(CellInfoLteBuilder.newBuilder()
                .setRegistered(true).setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460")
                        .setMnc("00").setTac(4566).setCi(12345).build()).build()));
        ScanResult r = new ScanResult();
        r.BSSID = "aa:bb:cc:dd:ee:01";
        r.level = -55;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(r));
        AmapNetworkLocator locator = new AmapNetworkLocator(new NetworkLocatorConfig());
        AmapContext.initNetworkLocator(locator);
        locator.initialize();
        try {
            // Both fences are the same box, 39.90–39.92 N by 116.39–116.41 E, so the GNSS fix at
            // 39.91, 116.40 lies inside them.
            data.put("/restrictor", "[{\"gps\":\"" + b64("39.90,116.39,39.92,116.41") + "\",\"net\":\""
                    + b64("39.90,116.39,39.92,116.41") + "\",\"md5id\":\"m1\"}]");
            GnssRestrictor restrictor = GnssRestrictor.getInstance();
            restrictor.init(AmapContext.getWorkLooper(), new JSONObject().put("restrictor",
                    new JSONObject().put("enable", true).put("url", data.url("/restrictor"))), true);
            final AmapLocation gps = fix(39.91, 116.40);
            // Before any network fix is known, a fix inside the GNSS fence yields 3.
            await(() -> restrictor.checkRestriction(gps) == 3);
            assertTrue(data.requests.contains("/restrictor?adcode=110000"));
            // the network requester takes one fix per 20 s
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
            // With the network fix inside the paired net fence the answer becomes 1, and the
            // fence's md5id is reported as block 100771.
            await(() -> restrictor.checkRestriction(gps) == 1);
            assertEquals("m1", blocks.get(100771));
            // A fix at 39.5, 116.0 lies outside both boxes and yields 2 at once.
            assertEquals(2, restrictor.checkRestriction(fix(39.5, 116.0)));
        } finally {
            // Done even when an assertion fails, because the locator registration and OSROAD are
            // static and would otherwise reach later tests.
            locator.destroy();
            ProtocolConstants.OSROAD = false;
            aps.stop();
        }
    }

    @Test
    public void softGnssFenceLoadsItsModelWithFallback() throws Exception {
        // The fence definition is JSON inside a JSON string, hence the escaped quotes. Its id F1
        // names the model file fetched from the model base URL as "F1.txt".
        data.put("/fences", "[{\"fence\":\"{\\\"id\\\":\\\"F1\\\",\\\"bounds\\\":[39.90,116.39,39.92,116.41]}\","
                + "\"md5id\":\"m2\"}]");
        // A three-node tree splitting at threshold 20, whose leaf classes are 0 and 1; featureflag
        // is loaded as given.
        data.put("/models/F1.txt", "{\"leftChilds\":[1,-1,-1],\"rightChilds\":[2,-1,-1],\"indices\":[0,0,0],"
                + "\"classes\":[0,0,1],\"thresholds\":[20,-2,-2],\"featureflag\":[1,0]}");
        // Static switches turn the software fence on and point its fence and model downloads at
        // the local server; softEnable is put back in the finally block.
        GnssAlgoConfig.softEnable = true;
        GnssAlgoConfig.fenceUrl = data.url("/fences");
        GnssAlgoConfig.modelBaseUrl = data.url("/models/");
        GnssLocationProcessor processor = new GnssLocationProcessor(AmapContext.getWorkLooper(), new GnssAlgoManager());
        final AmapLocation gps = fix(39.91, 116.40);
        try {
            // Polls until a fix inside F1 yields 3, after the model file has been fetched, and
            // then checks the state the loading left behind.
            await(() -> processor.processLocation(gps) == 3);
            assertEquals(2, GnssAlgoConfig.modelState);
            assertNotNull(GnssAlgoConfig.featureFlags);
            assertTrue(data.requests.toString(), data.requests.contains("/models/F1.txt"));
            // A fix outside F1 yields 2.
            assertEquals(2, processor.processLocation(fix(39.5, 116.0)));
        } finally {
            GnssAlgoConfig.softEnable = false;
        }
    }
}
