/*
 * Exercises GNSS code under Robolectric: the satellite status upload, the software algorithm
 * driven by raw measurements, and the DecisionTree and HistogramStats helpers. setUp installs an
 * up-tunnel stub that keeps only block data, keyed by id, and then starts the SDK. The tests then
 * wait on that map or on a cloud counter rather than reading internal state. tearDown clears the
 * stub so later tests do not write into this instance's map.
 */
package com.amap.location.gnss;

import static com.amap.location.sdk.LocationSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.util.Base64;

import com.amap.location.gnss.algo.GnssAlgo;
import com.amap.location.gnss.algo.motion.DecisionTree;
import com.amap.location.gnss.algo.motion.HistogramStats;
import com.amap.location.sdk.LocationSdk;
import com.amap.location.sdk.uptunnel.UpTunnelProvider;
import com.amap.location.support.AmapContext;
import com.amap.location.support.rtk.EphemerisManager;
import com.amap.location.support.uptunnel.IUpTunnel;
import com.amap.location.support.util.CloudSdkUtils;
import com.amap.location.support.util.GZipUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class GnssAlgoTest {
    /**
     * Written by reportBlockData on whichever thread reports and read by the test thread, hence
     * the concurrent map; a second report with the same id replaces the first.
     */
    private final Map<Integer, byte[]> blocks = new ConcurrentHashMap<Integer, byte[]>();
    private LocationManager lm;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        UpTunnelProvider.setUpTunnel(new IUpTunnel() {
            public void addCount(int id) { }
            public void reportEvent(int id, byte[] data) { }
            public void reportEvent(int id, byte[] data, int option) { }
            public void reportEvent(int id, byte[] data, String extra) { }
            public void reportEvent(int id, byte[] data, String extra, int option) { }
            public void reportBlockData(int id, byte[] data) { blocks.put(id, data); }
            public void reportBlockData(int id, byte[] data, String extra) { blocks.put(id, data); }
            public void reportLog(int id, String log) { }
            public long getTableSize(int id) { return 0; }
            public void execCMD(JSONObject cmd) { }
            public void uploadLogCmd() { }
        });
        LocationSdk.start(app);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        UpTunnelProvider.setUpTunnel(null);
    }

    /**
     * Builds a one-satellite epoch: svid 5 at 40 dB-Hz with its time of week decoded. Its clock
     * has a full bias of -1000 ns plus a 0.5 ns sub-nanosecond bias.
     */
    private static GnssMeasurementsEvent epoch() {
        GnssMeasurement m = new GnssMeasurement();
        m.setSvid(5);
        m.setCn0DbHz(40);
        m.setState(GnssMeasurement.STATE_TOW_DECODED);
        GnssClock clock = new GnssClock();
        clock.setFullBiasNanos(-1000);
        clock.setBiasNanos(0.5);
        return new GnssMeasurementsEvent.Builder().setClock(clock).setMeasurements(Arrays.asList(m)).build();
    }

    @Test
    public void satelliteStatusIsUploadedAsFlatBuffer() throws Exception {
        GnssSignalCollector collector = new GnssSignalCollector(AmapContext.getWorkLooper());
        collector.start();
        shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 35f, 40f, 120f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 25f, 20f, 200f, true, true, false, false, 0f, false, 0f)
                .build());
        // Block 100712 appears only once the collector has reported the two simulated satellites,
        // so the test waits for that key before reading it.
        await(() -> blocks.containsKey(100712));
        collector.stop();
        // The block is Base64 text of a gzip stream; undoing both layers yields FlatBuffers bytes,
        // which are little-endian.
        ByteBuffer bb = ByteBuffer.wrap(GZipUtils.decompress(Base64.decode(blocks.get(100712), Base64.NO_WRAP)))
                .order(ByteOrder.LITTLE_ENDIAN);
        // FlatBuffers walk: offset 0 holds the root table position, and the table starts with a
        // signed offset back to its vtable. Vtable slot 2, 4 + 2*2 bytes in after the two size
        // shorts, gives that field's offset inside the table. The field holds a relative offset to
        // a vector whose first int is its length, which must be 2 for the two satellites added
        // above.
        int root = bb.getInt(0);
        int vtable = root - bb.getInt(root);
        int vectorRef = root + bb.getShort(vtable + 4 + 2 * 2);
        assertEquals(2, bb.getInt(vectorRef + bb.getInt(vectorRef)));
    }

    @Test
    public void softAlgoRunsOnMeasurementsOnceEphemerisIsSet() throws Exception {
        GnssAlgoManager manager = new GnssAlgoManager();
        manager.init(new JSONObject(), true);
        EphemerisManager.getInstance().setEphemeris("/data/brdc0010.26n", "brdc0010.26n");
        int before = CloudSdkUtils.getCount("request_agnss_soft_count");
        GnssAlgo algo = new GnssAlgo();
        // Each check re-requests the algorithm and feeds a fresh epoch, so passing does not depend
        // on which attempt first reaches a ready manager. The 20 ms sleep lets the work looper run
        // before the counter is compared with its value from before.
        await(() -> {
            manager.requestAlgo(1, algo);
            shadowOf(lm).simulateGnssMeasurementsEvent(epoch());
            Thread.sleep(20);
            return CloudSdkUtils.getCount("request_agnss_soft_count") > before;
        });
        // Shut down so the manager's work does not continue into later tests.
        manager.shutdown();
    }

    @Test
    public void decisionTreeAndHistogram() {
        // Three nodes: node 0 has children 1 and 2 and splits at 0.5 on feature 0 (the fourth
        // array is all zeros). Nodes 1 and 2 have -1 children and carry classes 7 and 9, so input
        // 0.2 ends at 7 and 0.9 at 9.
        DecisionTree tree = new DecisionTree(new int[]{1, -1, -1}, new int[]{2, -1, -1}, new double[]{0.5, -2, -2},
                new int[]{0, 0, 0}, new int[]{0, 7, 9});
        assertEquals(7, tree.predict(new double[]{0.2}));
        assertEquals(9, tree.predict(new double[]{0.9}));
        // Keys are values and entries are counts, so the data are 1, 2, 3, 3. The entries 4.0 and
        // 2.25 match their count and mean (9 / 4 = 2.25), and 3.0 and 1.0 match their largest and
        // smallest values. One more entry follows these four.
        TreeMap<Double, Long> histogram = new TreeMap<Double, Long>();
        histogram.put(1.0, 1L);
        histogram.put(2.0, 1L);
        histogram.put(3.0, 2L);
        List<Double> stats = HistogramStats.summarize(histogram, "0.5", null);
        assertEquals(Arrays.asList(4.0, 3.0, 1.0, 2.25), stats.subList(0, 4));
        assertTrue(stats.size() == 5);
    }
}
