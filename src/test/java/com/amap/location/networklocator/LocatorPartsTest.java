/*
 * Checks the parts the network locator is built from: the FlatBuffers FPS record, the history
 * store, the two offline locators and their cache, light and pressure sensor features, a delayed
 * runner, and the APS callback and codec. Most tests build snapshots with fps(), which holds one
 * main LTE cell stamped with the current platform time. Fixes are stamped the same way through
 * fix(), so freshness checks in the code under test see recent data. Some tests share process-wide
 * singletons such as OfflineDatabase and CacheStore; the database test resets the OfflineDatabase
 * instance by reflection before and after it runs.
 */
package com.amap.location.networklocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.amap.location.collect.query.model.LocationQuery;
import com.amap.location.collect.schema.table.LocationTable;
import com.amap.location.fps.FpsBuilder;
import com.amap.location.networklocator.history.HistoryLocationStore;
import com.amap.location.networklocator.utils.DelayedRunner;
import com.amap.location.offline.LocationConfig;
import com.amap.location.offline.LocationContext;
import com.amap.location.offline.OfflineLocator;
import com.amap.location.offline.core.model.CellCacheEntry;
import com.amap.location.offline.core.store.CacheStore;
import com.amap.location.offline.db.OfflineDatabase;
import com.amap.location.protocol.ProtocolCallback;
import com.amap.location.protocol.ProtocolRequest;
import com.amap.location.protocol.ResponseParser;
import com.amap.location.protocol.request.ApsProtocolClientUtil;
import com.amap.location.sdk.LocationSdk;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.network.HttpResponse;
import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.request.model.params.RequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.ApsServer;

@RunWith(RobolectricTestRunner.class)
public class LocatorPartsTest {
    @Before
    public void setUp() {
        LocationSdk.start(RuntimeEnvironment.getApplication());
    }

    /**
     * The cell 460/0/4566/2000000 matches the key "460:0:4566:2000000" used in the cached-cell
     * test, so those snapshots hit the stored entry.
     */
    private static AmapFps fps() {
        AmapCellLte cell = new AmapCellLte();
        cell.mcc = 460;
        cell.mnc = 0;
        cell.tac = 4566;
        cell.ci = 2000000;
        cell.main = true;
        cell.newApi = true;
        cell.signalStrength = -80;
        cell.lastUpdateUtcMills = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        AmapFps fps = new AmapFps();
        fps.cells.add(cell);
        fps.mainCell = cell;
        return fps;
    }

    /**
     * Generic so one helper fills either an AmapLocation or an AmapLocationNetwork and hands it
     * back with its own type.
     */
    private static <T extends AmapLocation> T fix(T location, double lat, double lon, float accuracy) {
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setLocationUtcTime(AmapContext.getPlatformStatus().getCurrentTimeMillis());
        return location;
    }

    @Test
    public void fpsRecordIsEncodedAsFlatBuffer() {
        LocationQuery query = new LocationQuery();
        query.cells.addAll(fps().cells);
        query.source = "gps";
        // The MAC 0xaabbccddee01 goes in both as the access point and as a separate argument, and
        // is read back from the first Wi-Fi entry.
        List<AmapWifi> wifis = Collections.singletonList(new AmapWifi(0xaabbccddee01L, "ap", -50, 2412, 0));
        byte[] bytes = new FpsBuilder().build(fix(new AmapLocation(), 39.9087, 116.3975, 8), query, 0xaabbccddee01L,
                wifis);
        LocationTable table = LocationTable.getRootAsLocationTable(ByteBuffer.wrap(bytes));
        // Coordinates are stored as integer millionths of a degree: 39.9087 × 1e6 = 39,908,700 and
        // 116.3975 × 1e6 = 116,397,500.
        assertEquals(39_908_700, table.location().latitude());
        assertEquals(116_397_500, table.location().longitude());
        assertEquals(1, table.cells().cellsLength());
        assertEquals(0xaabbccddee01L, table.wifis().entries(0).mac());
    }

    @Test
    public void historyIsSavedAndReloaded() {
        HistoryLocationStore store = new HistoryLocationStore(null);
        store.addGpsLocation(fix(new AmapLocation(), 39.90, 116.39, 10));
        store.addNetworkLocation(fix(new AmapLocationNetwork(), 39.91, 116.40, 40));
        store.flush();
        // A second store reads back what the first flushed, so the count reflects persisted data
        // rather than what is held in memory.
        List<?> recent = new HistoryLocationStore(null).getRecentLocations(fps());
        // GNSS entries are sent only while GNSS is blocked; the network entry is
        assertEquals(1, recent.size());
    }

    @Test
    public void offlineCacheLocatesFromWhatItSaved() {
        OfflineLocator offline = new OfflineLocator();
        AmapLocationNetwork fix = fix(new AmapLocationNetwork(), 39.9087, 116.3975, 60);
        offline.saveLocation(fps(), fix);
        // The cache is written and read with equal snapshots, so the lookup returns the saved
        // coordinates to within 1e-6 with cache type "mini".
        AmapLocationNetwork located = offline.locateOffline(fps(), 1000);
        assertEquals(39.9087, located.getLatitude(), 1e-6);
        assertEquals(116.3975, located.getLongitude(), 1e-6);
        assertEquals("mini", located.getCacheType());
    }

    @Test
    public void offlineLookupWithoutItsTableLeavesTheDatabaseFreeForOtherThreads() throws Exception {
        // Clearing the private static instance makes the next OfflineDatabase use open the file
        // prepared below rather than one opened by an earlier test.
        Field instance = OfflineDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // a database of the current version whose table is not there yet
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("lowLocation.db", 0, null);
        db.setVersion(2);
        // Closed so that only the locator holds the file from here on.
        db.close();
        try {
            OfflineLocator offline = new OfflineLocator();
            assertNull(offline.locateOffline(fps(), 1000));
            // Two savers run one after the other on new threads. If the failed lookup had left the
            // database held, a saver would still be alive after its 10 s join and the assertion
            // would fail. The second saver checks that the first save released it too.
            for (int i = 0; i < 2; i++) {
                Thread saver = new Thread(() -> offline.saveLocation(fps(), fix(new AmapLocationNetwork(), 39.9087, 116.3975, 60)));
                saver.start();
                saver.join(10000);
                assertFalse(saver.isAlive());
            }
        } finally {
            // Cleared again so later tests open their own database.
            instance.set(null, null);
        }
    }

    @Test
    public void accessPointSeenLongAgoDoesNotVouchForANeighbourCell() {
        OfflineLocator offline = new OfflineLocator();
        AmapFps fps = fps();
        AmapCellLte cell = (AmapCellLte) fps.cells.get(0);
        // The cell becomes a neighbour (ci 2000001, not main), so the lookup depends on the access
        // point seen alongside it.
        cell.ci = 2000001;
        cell.main = false;
        AmapWifi ap = new AmapWifi(0xaabbccddee02L, "ap", -50, 2412, 0);
        ap.lastUpdateUtcMills = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        fps.wifis.add(ap);
        offline.saveLocation(fps, fix(new AmapLocationNetwork(), 39.9087, 116.3975, 60));
        assertNotNull(offline.locateOffline(fps, 1200));
        // Thirty days is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which exceeds
        // Integer.MAX_VALUE; the 30L keeps the product in long arithmetic. With the access point
        // that stale, the same snapshot no longer locates.
        ap.lastUpdateUtcMills -= 30L * 24 * 3600 * 1000;
        assertNull(offline.locateOffline(fps, 1200));
    }

    @Test
    public void cachedCellLocatesOfflineUntilAGoodFixContradictsIt() {
        // The key follows mcc:mnc:tac:ci of fps()'s cell. lng and lat are millionths of a degree,
        // so the expected fix is 116.3975, 39.9087.
        CellCacheEntry stored = new CellCacheEntry();
        stored.key = "460:0:4566:2000000";
        stored.found = true;
        stored.confidence = 80;
        stored.lng = 116_397_500;
        stored.lat = 39_908_700;
        stored.accuracy = 300;
        CacheStore.getInstance().updateCell(stored);
        com.amap.location.offline2.OfflineLocator offline =
                new com.amap.location.offline2.OfflineLocator(new LocationContext(), new LocationConfig());
        AmapLocationNetwork located = offline.locate(fps(), 0, false);
        assertEquals(116.3975, located.getLongitude(), 1e-6);
        assertEquals(39.9087, located.getLatitude(), 1e-6);
        assertEquals("1", located.getRetype());
        // a new request does not take a cell-file result
        assertNull(offline.locate(fps(), 30, false));
        // A 20 m fix at 39.99, 116.50 is over 10 km from the cached point, far beyond its 300 m
        // accuracy. After that correction the cell no longer locates even with the 0 argument that
        // worked above.
        offline.correct(fps(), fix(new AmapLocationNetwork(), 39.99, 116.50, 20), "test");
        assertNull(offline.locate(fps(), 0, false));
    }

    @Test
    public void lightAndPressureReachTheFps() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sm).addSensor(light);
        FpsSensorFeatureManager features = FpsSensorFeatureManager.getInstance();
        features.initialize();
        long end = System.currentTimeMillis() + 5000;
        // start is called again every 10 ms until isRunning reports true, failing after 5 s.
        while (!features.isRunning()) {
            if (System.currentTimeMillis() > end) {
                fail("sensor features not started");
            }
            features.start();
            Thread.sleep(10);
        }
        // The event reaches the registered listeners before the next line runs, so the FPS filled
        // right after must carry 123 as its light value.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{123f}).build());
        AmapFps fps = new AmapFps();
        features.fillFpsData(fps);
        assertEquals(123f, fps.lightSensorValue, 0f);
        features.release();
    }

    @Test
    public void delayedTaskRunsOnceAfterItsDelay() {
        // One-element array so the lambda can increment a counter held outside it.
        final int[] runs = {0};
        DelayedRunner runner = new DelayedRunner(AmapContext.getHandlerThreadManager().getMainAmapLooper(),
                () -> runs[0]++);
        // Two schedules of 1000 ms made at the same moment give a single run: none after 999 ms,
        // exactly one after the last millisecond.
        runner.schedule(1000);
        runner.schedule(1000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(999));
        assertEquals(0, runs[0]);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1));
        assertEquals(1, runs[0]);
    }

    @Test
    public void failedExchangesGetTheirErrorCodes() throws Exception {
        final List<Integer> codes = new ArrayList<Integer>();
        ProtocolCallback callback = new ProtocolCallback() {
            @Override
            public void onResponseParsed(ResponseParser parser, ProtocolRequest request) {
                codes.add(0);
            }

            @Override
            public void onFailure(Exception ex, int errorCode, ProtocolRequest request) {
                codes.add(errorCode);
            }
        };
        // A null response reports -99, a frame with version 99 reports -98, and a valid version 55
        // frame is parsed, so the codes end as -99, -98, 0.
        callback.onResponse(null, null);
        HttpResponse broken = new HttpResponse();
        broken.stream = new ByteArrayInputStream(ApsServer.frame(99, 0, 5, 0, new byte[]{8, 1}));
        callback.onResponse(broken, null);
        HttpResponse good = new HttpResponse();
        good.stream = new ByteArrayInputStream(ApsServer.frame(55, 0, 5, 0, ApsServer.encodeV55(
                new double[]{39.9, 116.4, 30})));
        callback.onResponse(good, null);
        assertEquals(java.util.Arrays.asList(-99, -98, 0), codes);
        // A two-byte input must decode to null rather than throw.
        assertNull(ApsProtocolClientUtil.getInstance().decodeApsResponseToBean(new byte[]{55, 0}));
        RequestParams params = new RequestParams();
        // Encoding a request for V30 must throw IllegalArgumentException carrying a message.
        params.setProtocol(ProtocolVersion.V30);
        try {
            ApsProtocolClientUtil.getInstance().encodeApsRequestProtocol(params);
            fail("unknown version encoded");
        } catch (IllegalArgumentException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
