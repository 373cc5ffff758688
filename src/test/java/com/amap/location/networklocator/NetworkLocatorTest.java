package com.amap.location.networklocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.amap.location.protocol.config.ProtocolConstants;
import com.amap.location.sdk.LocationSdk;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.nl.NetworkLocationListener;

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
        ProtocolConstants.SECURE_URL = "http://127.0.0.1:" + server.getPort() + "/aps?ver=";
    }

    @After
    public void tearDown() {
        server.stop();
        ProtocolConstants.OSROAD = false;
    }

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
    private AmapLocationNetwork locateOnce() throws Exception {
        AmapNetworkLocator locator = new AmapNetworkLocator(new NetworkLocatorConfig());
        AmapContext.initNetworkLocator(locator);
        locator.initialize();
        final AtomicReference<AmapLocationNetwork[]> got = new AtomicReference<AmapLocationNetwork[]>();
        NetworkLocationListener listener = new NetworkLocationListener(1) {
            @Override
            public void onLocationChanged(AmapLocationNetwork location, AmapFps fps) {
                got.set(new AmapLocationNetwork[]{location});
            }
        };
        locator.requestLocationOnce(listener, AmapContext.getHandlerThreadManager().getMainAmapLooper(), null);
        long end = System.currentTimeMillis() + 10000;
        while (got.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no fix delivered");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        locator.destroy();
        return got.get()[0];
    }

    @Test
    public void cellAndWifiSnapshotIsLocatedByTheService() throws Exception {
        scan(4566, 12345, "aa:bb:cc:dd:ee:01", "aa:bb:cc:dd:ee:02");
        AmapLocationNetwork fix = locateOnce();
        assertNotNull(fix);
        assertTrue(fix.isCorrect());
        // weighted towards the two access points, away from the cell centre
        assertEquals(39.9092, fix.getLatitude(), 0.0005);
        assertEquals(116.3975, fix.getLongitude(), 0.0005);
        assertEquals(String.valueOf(ApsServer.RETYPE_FOUND), fix.getRetype());
        String query = server.queries.get(0);
        assertTrue(query, query.startsWith("ver=5.5&rt=pb"));
        assertTrue(query, query.contains("&csid=" + fix.getServerTraceId()));
    }

    @Test
    public void unknownSnapshotGetsTheNoResultAnswer() throws Exception {
        scan(1, 1);
        AmapLocationNetwork fix = locateOnce();
        assertNotNull(fix);
        assertFalse(fix.isCorrect());
        assertEquals(String.valueOf(ApsServer.RETYPE_NONE), fix.getRetype());
    }
}
