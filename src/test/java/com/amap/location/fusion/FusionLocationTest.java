/*
 * Exercises the fused location pipeline under Robolectric, from GNSS and network sources through
 * forgery, jump, indoor, INS and drift checks to sensor-derived heading and tilt. Setup installs
 * an up-tunnel that records every count id, event payload and block-data id in shared collections,
 * and it starts the SDK. Tests then assert on those ids and on the fixes that mainListener
 * receives. Teardown clears the static tunnel, local semantic and GNSS block state, so earlier
 * tests do not affect later ones. Many steps poll with await because the providers deliver results
 * on the SDK's work looper.
 */
package com.amap.location.fusion;

import static com.amap.location.sdk.LocationSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssClock;
import android.location.GnssMeasurementsEvent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.amap.location.fusion.iod.GnssInsDetector;
import com.amap.location.fusion.iod.LocationRecorder;
import com.amap.location.fusion.original.specific.indoor.WifiIndoorLocator;
import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.protocol.config.ProtocolConstants;
import com.amap.location.sdk.LocationSdk;
import com.amap.location.sdk.uptunnel.UpTunnelProvider;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.LocalSemantic;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.gnssblockstate.GnssBlockState;
import com.amap.location.support.location.AbstractLocationCallback;
import com.amap.location.support.rtk.EphemerisManager;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.sensor.ISensorListener;
import com.amap.location.support.uptunnel.IUpTunnel;
import com.amap.location.support.util.CloudSdkUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.ApsServer;

@RunWith(RobolectricTestRunner.class)
public class FusionLocationTest {
    /**
     * Concurrent collections because the tunnel and listener may add entries while await polls
     * from the test thread.
     */
    private final List<Integer> counts = new CopyOnWriteArrayList<Integer>();
    /**
     * Keyed by event id, so a later event with the same id replaces the earlier payload; null data
     * is stored as "".
     */
    private final Map<Integer, String> events = new ConcurrentHashMap<Integer, String>();
    private final List<Integer> blocks = new CopyOnWriteArrayList<Integer>();
    private final List<AmapLocation> fixes = new CopyOnWriteArrayList<AmapLocation>();
    private LocationManager lm;

    /**
     * Collects every fix the fusion provider hands out, in order; most tests read the first or
     * last one.
     */
    private final AmapLocationListener mainListener = new AmapLocationListener() {
        public void onLocationChanged(AmapLocation location) { fixes.add(location); }
        public void onProviderEnabled(String provider) { }
        public void onProviderDisabled(String provider) { }
        public void onStatusChanged(String provider, int status) { }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        UpTunnelProvider.setUpTunnel(new IUpTunnel() {
            public void addCount(int id) { counts.add(id); }
            public void reportEvent(int id, byte[] data) { events.put(id, data == null ? "" : new String(data)); }
            public void reportEvent(int id, byte[] data, int option) { reportEvent(id, data); }
            public void reportEvent(int id, byte[] data, String extra) { reportEvent(id, data); }
            public void reportEvent(int id, byte[] data, String extra, int option) { reportEvent(id, data); }
            public void reportBlockData(int id, byte[] data) { blocks.add(id); }
            public void reportBlockData(int id, byte[] data, String extra) { blocks.add(id); }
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
        MessageCenter.setLastLocalSemantic(null);
        GnssBlockState.setGnssBlockState(0, 0, false);
    }

    /**
     * Builds a raw platform GPS fix with fixed accuracy, speed and bearing, stamped with current
     * wall-clock and elapsed-realtime times.
     */
    private static Location gps(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(8);
        l.setSpeed(5);
        l.setBearing(90);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /**
     * Builds an already-fused fix at a fixed longitude of 116.0, so two calls differ only in
     * latitude and UTC time.
     */
    private static AmapLocation fix(double lat, long time) {
        AmapLocation l = new AmapLocation("gps", 1, 0);
        l.setLatitude(lat);
        l.setLongitude(116.0);
        l.setLocationUtcTime(time);
        return l;
    }

    @Test
    public void gnssFixIsFusedAndVettedForRepeats() throws Exception {
        // Enables the common forgery check through cloud config, which the repeated fix later in
        // this test depends on.
        AmapCloudManager.getInstance().update(new JSONObject("{\"forgery\":{\"common\":true}}"));
        LocalSemantic semantic = new LocalSemantic();
        semantic.source = 2;
        semantic.scene = 7;
        // Scene 7 set here must reappear in the fused fix's semantics as "scenes":7 and as the
        // "#7" suffix of the forgery event.
        MessageCenter.setLastLocalSemantic(semantic);
        FusionLocationProvider provider = new FusionLocationProvider(mainListener, false, new JSONObject(),
                AmapContext.getWorkLooper());
        provider.requestFromMain(1, 1000, 0, false, false);
        // Fixes are simulated only after the GNSS request is live; an earlier fix would not reach
        // the provider.
        await(() -> AmapContext.getSignalManager().getGnss().isOnGnssRequest());
        shadowOf(lm).simulateLocation(gps(39.9, 116.3));
        await(() -> !fixes.isEmpty());
        AmapLocation fused = fixes.get(0);
        assertEquals("gps", fused.getProvider());
        assertTrue(fused.getSemantics().contains("\"scenes\":7"));
        await(() -> counts.contains(106));

        // the same position and accuracy again is taken for a forged fix and dropped
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Two seconds later, a fix with identical position and accuracy is flagged as a repeat and
        // reported as event 110102 rather than delivered.
        shadowOf(lm).simulateLocation(gps(39.9, 116.3));
        await(() -> events.containsKey(110102));
        assertTrue(events.get(110102).endsWith("#7"));
        provider.removeFromMain();
    }

    @Test(expected = IllegalArgumentException.class)
    public void indoorTypeAloneIsRefused() {
        // Request type 4 on its own is rejected with IllegalArgumentException as soon as it is
        // requested.
        new FusionLocationProvider(mainListener, false, new JSONObject(), AmapContext.getWorkLooper())
                .requestFromMain(4, 1000, 0, false, false);
    }

    @Test
    public void jumpsAreCountedAndConfirmedByTheNextFix() {
        LocationRecorder recorder = LocationRecorder.getInstance();
        recorder.onLocation(fix(30.0, 0));
        // A 0.09° latitude step is about 0.09 × 111 km ≈ 10 km in 5 s, about 2,000 m/s, which the
        // recorder counts as a jump.
        recorder.onLocation(fix(30.09, 5000));
        assertTrue(counts.contains(100148));
        assertTrue(counts.contains(100700));
        // A further 0.09° step in another 5 s continues the same motion, and count 100204 confirms
        // the jump.
        recorder.onLocation(fix(30.18, 10000));
        assertTrue(counts.contains(100204));
    }

    @Test
    public void wifiIndoorFixGoesOutAsIndoorWithGcjCoordinates() {
        List<AmapLocation> reported = new CopyOnWriteArrayList<AmapLocation>();
        WifiIndoorLocator locator = new WifiIndoorLocator();
        locator.setCallback(new AbstractLocationCallback() {
            public void onLocationChanged(AmapLocation location) { reported.add(location); }
            public void onSubLocationChanged(AmapLocation location) { }
            public void onStatusChanged(String provider, int status) { }
        });
        AmapLocationNetwork nl = new AmapLocationNetwork();
        nl.setProvider("network");
        nl.setLatitude(39.9);
        nl.setLongitude(116.3);
        nl.setRetype("-1");
        nl.setResubtype("3");
        // Drives the locator's network listener directly, without a real network source, so the
        // result arrives synchronously and one report is expected.
        locator.networkListener.onLocationChanged(nl, null);
        assertEquals(1, reported.size());
        AmapLocation indoor = reported.get(0);
        assertEquals("indoor", indoor.getProvider());
        assertEquals(-9, indoor.getSubType());
        // The converted longitude must be greater than the 116.3 input, so the indoor fix carries
        // shifted GCJ coordinates.
        assertTrue(indoor.getOptAttrDouble("gcjlng", 0) > 116.3);
        assertTrue(counts.contains(102140));
    }

    @Test
    public void ggaSentenceMarksFixAndFarPositionIsReported() throws Exception {
        GnssInsDetector detector = GnssInsDetector.getInstance();
        // The detector stays off unless enabled by config; it is disabled again at the end so it
        // does not affect later tests.
        detector.configure(new JSONObject("{\"enable\":true}"));
        detector.setLooper(AmapContext.getWorkLooper());
        AmapLocation fix = fix(39.9, System.currentTimeMillis());
        fix.setAccuracy(50);
        detector.detectInsLocation(fix);
        // With no NMEA data yet, the detector stamps the fix with subtype 771.
        assertEquals(771, fix.getSubType());
        await(() -> {
            // In this GGA sentence, 3954.0000 N and 11618.0000 E are 39°54' = 39.9 and 116°18' =
            // 116.3, fix quality 6 and HDOP 1.2. The sentence is resent until the detector picks
            // it up.
            shadowOf(lm).simulateNmeaMessage("$GPGGA,020000.00,3954.0000,N,11618.0000,E,6,08,1.2,50.0,M,,,,*00",
                    fix.getLocationUtcTime());
            Thread.sleep(20);
            detector.detectInsLocation(fix);
            return fix.getSubType() == 770;
        });
        // The GGA HDOP field, 1.2, is copied onto the fix as the "hodp" attribute.
        assertEquals(1.2, fix.getOptAttrDouble("hodp", 0), 1e-9);
        // The GGA position lies 0.3° of longitude, about 25.6 km at this latitude, from the fix's
        // 116.0, and is reported as block data 100816.
        assertTrue(blocks.contains(100816));
        detector.stopListening();
        detector.configure(new JSONObject("{\"enable\":false}"));
    }

    @Test
    public void gnssFixOutranksNetworkWhileFreshAndNetworkTakesOverWhenItStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE");
        ApsServer aps = new ApsServer(0);
        // Routes the network locator's requests to the local stub APS server; OSROAD is static and
        // is reset in finally.
        ProtocolConstants.OSROAD = true;
        ProtocolConstants.SECURE_URL = "http://127.0.0.1:" + aps.getPort() + "/aps?ver=";
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(
                Collections.<CellInfo>singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(
                        CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00").setTac(4566).setCi(12345)
                                .build()).build()));
        ScanResult r = new ScanResult();
        r.BSSID = "aa:bb:cc:dd:ee:01";
        r.level = -55;
        // The shadowed cell and Wi-Fi scan supply the signals the network request is built from.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(r));
        FusionLocationProvider provider = new FusionLocationProvider(mainListener, false, new JSONObject(),
                AmapContext.getWorkLooper());
        try {
            // the network listener takes one fix a second
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            provider.requestFromMain(3, 1000, 0, false, false);
            await(() -> !fixes.isEmpty());
            assertEquals("network", fixes.get(0).getProvider());
            shadowOf(lm).simulateLocation(gps(39.8, 116.2));
            // The latest fix turns to gps once the simulated GNSS fix arrives, since a fresh GNSS
            // fix outranks network.
            await(() -> "gps".equals(fixes.get(fixes.size() - 1).getProvider()));
            int n = fixes.size();
            // no fix for the filter's 5 s: the network source is asked again and its fix goes out
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
            await(() -> fixes.size() > n);
            assertEquals("network", fixes.get(n).getProvider());
        } finally {
            provider.removeFromMain();
            ProtocolConstants.OSROAD = false;
            aps.stop();
        }
    }

    @Test
    public void speedJumpTriggersTheSoftGnssDriftCheck() throws Exception {
        AmapCloudManager.getInstance().update(new JSONObject("{\"gnssdrift\":{\"netSoftCheckEnabled\":true}}"));
        // The ephemeris file lets the GNSS algorithms run the drift check, which is enabled by the
        // cloud flag above.
        EphemerisManager.getInstance().setEphemeris("/data/brdc0010.26n", "brdc0010.26n");
        // Unlike the other tests, this provider is built with true as its second argument.
        FusionLocationProvider provider = new FusionLocationProvider(mainListener, true, new JSONObject(),
                AmapContext.getWorkLooper());
        try {
            provider.requestFromMain(1, 1000, 0, false, false);
            await(() -> AmapContext.getSignalManager().getGnss().isOnGnssRequest());
            Location still = gps(39.95, 116.35);
            still.setSpeed(0);
            shadowOf(lm).simulateLocation(still);
            await(() -> fixes.size() == 1);
            int before = CloudSdkUtils.getCount("request_agnss_drift_count");
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            // 0.0001° of latitude in 1 s is only about 11 m, while the reported speed jumps from 0
            // to 22.3 m/s.
            Location fast = gps(39.9501, 116.35);
            fast.setSpeed(22.3f);
            fast.setTime(still.getTime() + 1000);
            shadowOf(lm).simulateLocation(fast);
            await(() -> fixes.size() == 2);
            // Measurement events drive the GNSS algorithms; they are sent repeatedly until the
            // drift-request counter rises above its value before the jump.
            await(() -> {
                shadowOf(lm).simulateGnssMeasurementsEvent(
                        new GnssMeasurementsEvent.Builder().setClock(new GnssClock()).build());
                Thread.sleep(20);
                return CloudSdkUtils.getCount("request_agnss_drift_count") > before;
            });
        } finally {
            provider.removeFromMain();
            // the GNSS algorithms stop with the request, before another test starts its own
            await(() -> !AmapContext.getSignalManager().getGnss().isOnGnssRequest());
            GnssAlgoConfig.netSoftCheckEnabled = false;
        }
    }

    @Test
    public void sensorEventsGiveHeadingPressureAndTilt() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor baro = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);
        shadowOf(sm).addSensor(baro);
        final Map<String, float[]> got = new ConcurrentHashMap<String, float[]>();
        FusionLocationProvider provider = new FusionLocationProvider(mainListener, false, new JSONObject(),
                AmapContext.getWorkLooper());
        // A dynamic proxy records any listener call, skipping the first two arguments, reading the
        // rest as Floats and keeping only the latest values for each method name.
        provider.addSensorListener((ISensorListener) java.lang.reflect.Proxy.newProxyInstance(
                ISensorListener.class.getClassLoader(), new Class[]{ISensorListener.class}, (proxy, method, args) -> {
                    float[] v = new float[args.length - 2];
                    for (int i = 2; i < args.length; i++) {
                        v[i - 2] = (Float) args[i];
                    }
                    got.put(method.getName(), v);
                    return null;
                }));
        // The fourth argument true asks for sensor data, so this request also registers the
        // accelerometer, magnetometer and barometer listeners.
        provider.requestFromMain(1, 1000, 0, true, false);
        // Events are sent only once all three sensor listeners are registered.
        await(() -> shadowOf(sm).getListeners().size() >= 3);
        ShadowSystemClock.advanceBy(Duration.ofHours(1)); // past the throttle time an earlier start left
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[]{20, 0, -40}).build());
        // This vector has magnitude sqrt(4.9² + 4.9² + 6.93²) = 9.8; asin(4.9 / 9.8) = 30° and
        // atan(4.9 / 6.93) ≈ 35.26° give the tilt angles asserted below.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{4.9f, 4.9f, 6.93f}).build());
        // Advancing 200 ms before the pressure event keeps it from being throttled after the
        // heading and tilt events.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(baro, new float[]{1013.25f}).build());
        provider.removeFromMain();
        // top edge raised 30 degrees, right edge 35.3, magnetic north to the right
        assertEquals(285.0, got.get("onSetHeading")[0], 0.1);
        assertEquals(1013.25, got.get("onSetPressure")[0], 0.01);
        float[] tilt = got.get("onSetOrientation");
        // The first tilt value is the 30° pitch with a negative sign and the second the 35.26°
        // roll; the third repeats the heading.
        assertEquals(-30.0, tilt[0], 0.1);
        assertEquals(35.26, tilt[1], 0.1);
        assertEquals(285.0, tilt[2], 0.1);
    }
}
