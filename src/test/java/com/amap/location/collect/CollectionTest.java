/*
 * Checks end to end that a GNSS fix, together with the shadowed LTE cell and Wi-Fi scan, ends up
 * in an upload to a local collection stub. The test switches the hot-grid collection on, points
 * its URL prefix at the stub and starts the uploader. It then repeats fix, scan broadcast and
 * looper idling until the stub holds an upload or 60 s pass. Finally it unpacks the upload body: a
 * length-prefixed package name followed by a gzip stream holding a FlatBuffers location record.
 */
package com.amap.location.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.amap.location.collect.schema.table.LocationTable;
import com.amap.location.sdk.LocationSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

import stubs.server.CollectServer;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    @Test
    public void gnssFixWithCellsAndWifiReachesTheCollectionService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE");
        LocationSdk.start(app);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // One registered LTE cell is shadowed, and the decoded record must later hold exactly that
        // one cell.
        shadowOf(tm).setAllCellInfo(Collections.<CellInfo>singletonList(CellInfoLteBuilder.newBuilder()
                .setRegistered(true).setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00")
                        .setTac(100).setCi(2000000).build()).build()));
        ScanResult r = new ScanResult();
        r.BSSID = "aa:bb:cc:dd:ee:02";
        r.level = -60;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(r));
        CollectServer server = new CollectServer(0);
        // The URL prefix is static, so it must be set before the config and uploader are created.
        CollectConfig.HotGridConfig.setUrlPrefix(server.url("/collect"));
        CollectConfig config = new CollectConfig();
        config.getHotGridConfig().setGridSwitch(true);
        Uploader uploader = new Uploader();
        uploader.attach(config);
        uploader.start();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        try {
            long end = System.currentTimeMillis() + 60000;
            // Collection runs on its own schedule, so the fix and scan broadcast are repeated
            // until something is uploaded, failing after 60 s.
            while (server.uploads.isEmpty()) {
                if (System.currentTimeMillis() > end) {
                    fail("nothing collected");
                }
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(39.9);
                fix.setLongitude(116.4);
                fix.setAccuracy(5);
                fix.setSpeed(3);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(lm).simulateLocation(fix);
                app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                // Advancing the main looper 500 ms each round runs its queued listener callbacks
                // and any delayed work.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(20);
            }
        } finally {
            // Stopped in finally so a failed wait still releases the uploader and the server's
            // port.
            uploader.stop();
            server.stop();
        }
        // package name, then the gzipped FPS record of the fix
        ByteBuffer upload = ByteBuffer.wrap(server.uploads.get(0).body);
        // The prefix is a signed 16-bit length, read with the buffer's default big-endian order.
        byte[] name = new byte[upload.getShort()];
        upload.get(name);
        assertEquals(app.getPackageName(), new String(name, StandardCharsets.UTF_8));
        byte[] gz = new byte[upload.remaining()];
        upload.get(gz);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            in.transferTo(plain);
        }
        LocationTable record = LocationTable.getRootAsLocationTable(ByteBuffer.wrap(plain.toByteArray()));
        // Latitude is kept in millionths of a degree: 39.9 × 1,000,000 = 39,900,000.
        assertEquals(39_900_000, record.location().latitude());
        assertEquals(1, record.cells().cellsLength());
    }
}
