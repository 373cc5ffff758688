/*
 * Covers single fusion parts in isolation: indoor/outdoor detection from a reliable GPS fix, 25 Hz
 * resampling, ephemeris-driven RTK readiness, host parameter fallbacks, and network fixes handed
 * to the GNSS algorithms. Most tests start the SDK first so that the work looper and shared
 * singletons exist. Each check drives one object directly and asserts its result, without
 * end-to-end signal simulation.
 */
package com.amap.location.fusion;

import static com.amap.location.sdk.LocationSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.location.fusion.iod.GpsDataCollector;
import com.amap.location.fusion.original.network.NetworkFusionLocator;
import com.amap.location.fusion.resample.SampleQueue;
import com.amap.location.fusion.strategy.NetworkParamUtils;
import com.amap.location.gnss.GnssAlgoManager;
import com.amap.location.gnss.algo.EphemerisTracker;
import com.amap.location.sdk.LocationSdk;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.model.ModelLoader;
import com.amap.location.support.nl.NetworkLocatorParam;
import com.amap.location.support.rtk.EphemerisManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FusionPartsTest {

    @Test
    public void reliableGpsFixIsRecognizedOutdoor() {
        LocationSdk.start(RuntimeEnvironment.getApplication());
        // Model downloads go to port 1 on localhost, where nothing listens, so no model is fetched
        // during the test.
        ModelLoader.setUrlOverride("http://127.0.0.1:1/model/get");
        // Creating the network fusion locator is needed for the collector's result to reach the
        // shared locator parameters asserted below.
        new NetworkFusionLocator(false, new JSONObject(), AmapContext.getWorkLooper());
        GpsDataCollector collector = GpsDataCollector.getInstance();
        collector.start(AmapContext.getWorkLooper(), null, false);
        AmapLocation fix = new AmapLocation("gps", 1, 0);
        fix.setLatitude(39.9);
        fix.setLongitude(116.3);
        fix.setAccuracy(5);
        fix.setSpeed(5);
        collector.onLocationChanged(fix);
        collector.stop();
        // A fix with 5 m accuracy at 5 m/s is rated iod 2 with confidence 100.
        assertEquals(2, fix.getIod());
        assertEquals(100, fix.getIodConfidence());
        // The shared locator parameter stores iod and confidence joined by a comma, here "2,100".
        assertEquals("2,100", NetworkLocatorParam.getInstance().get("iod"));
    }

    @Test
    public void samplesAreAveragedOnto25HzGrid() {
        final List<long[]> windows = new ArrayList<long[]>();
        SampleQueue queue = new SampleQueue(new SampleQueue.OutputCallback() {
            public void onWindow(long timestamp, float[] avg) {
                windows.add(new long[]{timestamp, Math.round(avg[0] * 1000)});
            }
        });
        for (int i = 0; i <= 100; i++) {
            // 101 samples 10 ms apart cover 0 to 1 s with a constant first channel of 1.5.
            queue.addSample(i * 10_000_000L, new float[]{1.5f, 0, 0, 0, 0, 0});
        }
        assertEquals(24, windows.size());
        for (long[] w : windows) {
            assertEquals(0, w[0] % SampleQueue.RESAMPLE_INTERVAL_NS);
            // Every window lies on a multiple of RESAMPLE_INTERVAL_NS, and a constant input
            // averages to 1.5, which is 1500 after scaling by 1000 and rounding.
            assertEquals(1500, w[1]);
        }
    }

    @Test
    public void ephemerisFileMakesRtkNavigationReady() throws Exception {
        LocationSdk.start(RuntimeEnvironment.getApplication());
        EphemerisTracker tracker = new EphemerisTracker(AmapContext.getWorkLooper());
        tracker.start();
        EphemerisManager.getInstance().setEphemeris("/data/brdc0010.26n", "brdc0010.26n");
        // Setting the ephemeris file is asynchronous to the tracker, so the test polls until it
        // reports RTK navigation ready.
        await(tracker::isRtkNavOk);
        tracker.stop();
    }

    @Test
    public void hostParametersFallBackWithoutTheHostApp() {
        assertNull(NetworkParamUtils.getSession());
        // Without the host app there is no session, and the channel falls back to "amap7a".
        assertEquals("amap7a", NetworkParamUtils.getAosChannel());
    }

    @Test
    public void networkFixHandedToGnssAlgorithmsKeepsItsTime() {
        LocationSdk.start(RuntimeEnvironment.getApplication());
        AmapLocationNetwork nl = new AmapLocationNetwork();
        nl.setLocationUtcTime(1000);
        new GnssAlgoManager().onNetworkLocation(nl);
        // Handing the fix to the GNSS algorithms must leave its UTC time of 1000 unchanged.
        assertEquals(1000, nl.getLocationUtcTime());
    }
}
