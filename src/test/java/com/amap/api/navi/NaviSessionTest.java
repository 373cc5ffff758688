/*
 * Robolectric tests drive a navigation session through AMapNavi. setUp grants fine location, gets
 * the instance and registers a dynamic-proxy listener that records every callback in calls as the
 * method name followed by its arguments. Helpers pump the main looper until an expected callback
 * appears and feed GPS fixes through the shadow LocationManager. The tests check route lengths,
 * guidance, traffic, voice, logs and teardown. tearDown destroys the session after each test.
 * Expected distances follow from about 111.2 km per degree of latitude.
 */
package com.amap.api.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Base64;

import com.amap.api.col.nightmode.CloudConfigStore;
import com.amap.api.col.nightmode.NaviFlags;
import com.amap.api.col.nightmode.NaviMapView;
import com.amap.api.col.nightmode.UserTraceLog;
import com.amap.api.col.nightmode.UserTraceUploader;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.core.AMapNaviSupport;
import com.amap.api.navi.core.NaviEyrieObserver;
import com.amap.api.navi.core.NaviUtil;
import com.amap.api.navi.core.network.NetworkConfig;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPathGroup;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.autonavi.ae.eyrie.TextureWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.server.NaviServer;

@RunWith(RobolectricTestRunner.class)
public class NaviSessionTest {
    /**
     * Callbacks arrive from engine threads while the test reads; the wrapper guards single calls,
     * and iteration locks the list explicitly.
     */
    private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    private AMapNavi navi;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        navi = AMapNavi.getInstance(app);
        // One recorder implements both listener interfaces, so drive and general callbacks land in
        // the same log.
        navi.addAMapNaviListener(recorder(MyNaviListener.class, AMapNaviDriveListener.class));
    }

    @After
    public void tearDown() {
        AMapNavi.destroy();
    }

    /** A listener of the given types that records each call: method name, then the arguments. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, Class<?>... more) {
        // Builds the interface array with the main type first and the extra types after it.
        Class<?>[] types = new Class<?>[more.length + 1];
        types[0] = type;
        System.arraycopy(more, 0, types, 1, more.length);
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), types, (proxy, m, args) -> {
            switch (m.getName()) {
                // equals, hashCode and toString are answered by identity and not recorded, so
                // adding or removing the listener in collections behaves normally.
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "recorder";
                default:
                    // A call with no arguments records just the name: onStartNavi becomes a
                    // one-element array.
                    Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                    call[0] = m.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    calls.add(call);
                    // Every recorded call returns null, so recorded listener methods must be void
                    // or return an object; a primitive return would throw NullPointerException.
                    return null;
            }
        });
    }

    /**
     * Scans from the end so the most recent call of that name wins; returns null if there is none.
     */
    private Object[] last(String name) {
        // Iterating a synchronized list requires holding its lock, or a callback thread could
        // change it mid-scan.
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i)[0].equals(name)) {
                    return calls.get(i);
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (the engine's observer thread posts to it). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 60 seconds of wall time, because engine work runs on real threads.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Runs posted main-looper tasks before each check, so callbacks the observer thread
            // posted get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private void awaitCall(String name) throws InterruptedException {
        await(() -> last(name) != null);
    }

    /**
     * Builds a GPS fix at 10 m/s with 5 m accuracy, stamped with the current wall time and elapsed
     * time.
     */
    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(10f);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private void gps(double lat, double lon) {
        // Advances Robolectric's clock by one second and runs due tasks, so consecutive fixes
        // carry increasing times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix(lat, lon));
    }

    @Test
    public void driveRouteIsGuidedFromGpsFixesToArrival() throws Exception {
        assertNotNull(AMapNaviSupport.mAMapNaviCore);
        // One waypoint at 39.905, halfway between the start at 39.90 and the destination at 39.91.
        List<NaviLatLng> ways = Collections.singletonList(new NaviLatLng(39.905, 116.40));
        assertTrue(navi.calculateDriveRoute(Collections.singletonList(new NaviLatLng(39.90, 116.40)),
                Collections.singletonList(new NaviLatLng(39.91, 116.40)), ways, 0));
        awaitCall("onCalculateRouteSuccess");
        // 0.01° of latitude is about 1112 m, within a tolerance of 2.
        assertEquals(1112, navi.getNaviPath().getAllLength(), 2);
        assertEquals(1, navi.getNaviPath().getWayPoint().size());

        assertTrue(navi.startNavi(1));
        awaitCall("onStartNavi");
        gps(39.906, 116.4001);
        await(() -> last("onNaviInfoUpdate") != null && last("onArrivedWayPoint") != null);
        NaviInfo info = (NaviInfo) last("onNaviInfoUpdate")[1];
        // From 39.906 to the destination at 39.91 is 0.004°, about 445 m.
        assertEquals(445, info.getPathRetainDistance(), 3);
        // Index 0 is the only waypoint, at 39.905, which lies behind the fix at 39.906.
        assertEquals(0, last("onArrivedWayPoint")[1]);
        assertEquals(39.906, navi.getNaviPath() == null ? 0 : ((com.amap.api.navi.model.AMapNaviLocation)
                last("onLocationChange")[1]).getCoord().getLatitude(), 1e-6);

        gps(39.91, 116.40);
        awaitCall("onArriveDestination");
        // After arrival the state reads -1, the same value the stop test expects.
        assertEquals(-1, navi.getNaviState());
        // The last guidance text must begin with the fixed arrival phrase.
        assertTrue(((String) last("onGetNavigationText")[1]).startsWith("到达目的地"));

        navi.setUseInnerVoice(true);
        AMapNavi.destroy();
        // destroy clears the static core reference and resets the inner-voice flag that was set
        // just before.
        assertNull(AMapNaviSupport.mAMapNaviCore);
        assertFalse(NaviFlags.useInnerVoice);
    }

    private static NaviPoi poi(double lat, double lon) {
        return new NaviPoi("p", new LatLng(lat, lon), null);
    }

    @Test
    public void independentRouteGoesToItsListenerAndErrorsAreMapped() throws Exception {
        // A separate recorder, so independent-route results are checked apart from the main
        // listener.
        AMapNaviIndependentRouteListener l = recorder(AMapNaviIndependentRouteListener.class);
        assertTrue(navi.independentCalculateRoute(poi(39.90, 116.40), poi(39.91, 116.40), null, 0, 1, l));
        awaitCall("onIndependentCalculateSuccess");
        AMapNaviPathGroup group = (AMapNaviPathGroup) last("onIndependentCalculateSuccess")[1];
        assertEquals(1, group.getPathCount());
        assertEquals(group.getPathId(), group.getPaths()[0].getPathId());
        assertEquals(1112, group.getPaths()[0].getAllLength(), 2);
        // The independent result must not replace the session's current path.
        assertNull(navi.getNaviPath());

        // walking beyond the 100 km limit set at start-up: engine state 19 is reported as 20
        navi.independentCalculateRoute(poi(39.90, 116.40), poi(41.00, 116.40), null, 0, 3, l);
        awaitCall("onIndependentCalculateFail");
        assertEquals(20, ((AMapCalcRouteResult) last("onIndependentCalculateFail")[1]).getErrorCode());

        navi.checkRestrictArea(group.getPaths()[0].amapNaviPath, recorder(AMapNaviRestrictAreaInfoListener.class));
        awaitCall("onRestrictAreaInfoResult");
        // The first argument reported to the restrict-area listener must be true.
        assertEquals(true, last("onRestrictAreaInfoResult")[1]);
    }

    @Test
    public void poiRoutesAreResolvedOnTheTaskThread() throws Exception {
        // The destination POI has only an id and no coordinates, and the request must fail with
        // error code 6.
        navi.calculateDriveRoute(poi(39.90, 116.40), new NaviPoi("shop", null, "B0001"), null, 0);
        awaitCall("onCalculateRouteFailure");
        assertEquals(6, ((AMapCalcRouteResult) last("onCalculateRouteFailure")[1]).getErrorCode());

        // no route data handed over: the route is calculated between the POIs
        navi.pushRouteGuideWithData((JSONObject) null, poi(39.90, 116.40), poi(39.91, 116.40), null, 0);
        awaitCall("onCalculateRouteSuccess");
        assertEquals(1112, navi.getNaviPath().getAllLength(), 2);

        // Clearing the log makes awaitCall wait for a new success instead of the earlier one.
        calls.clear();
        // The route field is Base64 of plain coordinate text "39.90,116.40;39.95,116.40"; merge is
        // false.
        JSONObject json = new JSONObject().put("merge", false)
                .put("route", Base64.encodeToString("39.90,116.40;39.95,116.40".getBytes("UTF-8"), 0))
                .put("guide", Base64.encodeToString(new byte[] {1}, 0));
        navi.pushRouteGuideWithData(json, poi(39.90, 116.40), poi(39.95, 116.40), null, 0);
        awaitCall("onCalculateRouteSuccess");
        // 39.90 to 39.95 is 0.05° of latitude, about 5560 m, which matches the supplied route
        // rather than the 1112 m one.
        assertEquals(5560, navi.getNaviPath().getAllLength(), 3);
    }

    @Test
    public void externalFixesReplaceTheBuiltInSource() throws Exception {
        navi.calculateDriveRoute(Collections.singletonList(new NaviLatLng(40.70, -74.00)),
                Collections.singletonList(new NaviLatLng(40.71, -74.00)), null, 0);
        awaitCall("onCalculateRouteSuccess");
        // Enabled before startNavi, so the session should use fixes passed to setExtraGPSData.
        navi.setIsUseExtraGPSData(true);
        assertTrue(navi.startNavi(1));
        gps(40.702, -74.00);
        // The built-in fix at 40.702 would leave about 890 m, while this external fix at 40.706
        // leaves 0.004°, about 445 m.
        navi.setExtraGPSData(1, fix(40.706, -74.00));
        awaitCall("onNaviInfoUpdate");
        // The short sleep and idle let any late update from the built-in fix arrive before every
        // recorded update is checked.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (calls) {
            for (Object[] c : calls) {
                if (c[0].equals("onNaviInfoUpdate")) {
                    assertEquals(445, ((NaviInfo) c[1]).getPathRetainDistance(), 3);
                }
            }
        }
        // The helper's current location must match the external fix, not the built-in one.
        NaviLatLng here = NaviUtil.getCurrentLocation(app);
        assertEquals(-74.00, here.getLongitude(), 1e-6);
        assertEquals(40.706, here.getLatitude(), 1e-6);
    }

    @Test
    public void voiceGoesToTheInnerPlayerAndCustomTextCanBeSwitchedOff() throws Exception {
        navi.setUseInnerVoice(true);
        // Robolectric keeps the last TextToSpeech created; calling its init listener with SUCCESS
        // makes it ready to speak.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(navi.playTTS("前方路口右转", true));
        awaitCall("onGetNavigationText");
        assertEquals("前方路口右转", shadowOf(tts).getLastSpokenText());

        // Turning off the tts_custom_able cloud switch makes playTTS refuse custom text and return
        // false.
        CloudConfigStore.put(app, "tts_custom_able", false);
        assertFalse(navi.playTTS("再次播报", true));
    }

    @Test
    public void fullLinkLogReachesTheAppCallbackAndTheLogFile() throws Exception {
        List<String> logs = new ArrayList<>();
        AMapNavi.setFullLinkLogCallback((json, time) -> logs.add(json));
        // stopNavi with no guidance running still emits one full-link log entry.
        navi.stopNavi();
        AMapNavi.setFullLinkLogCallback(null);
        assertEquals(1, logs.size());
        String content = new JSONObject(logs.get(0)).getString("content");
        // The content must be the module tag, a numeric time tag and the action, with nothing
        // else.
        assertTrue(content, content.matches("\\[LM:AMapNavi\\]\\[LT:\\d+\\]action:stopNavi"));
        AMapNavi.destroy();
        // The log file path combines the files directory, navi_log and the package name.
        File log = new File(app.getFilesDir(), "navi_log/navi_" + app.getPackageName() + ".log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("action:stopNavi"));

        AMapNavi.setSoTimeout(1500);
        // Asking for 1500 ms leaves soTimeout at 3000, so this value is not stored as given.
        assertEquals(3000, NetworkConfig.soTimeout);
    }

    @Test
    public void mapViewFollowsGuidanceAndIsDestroyedWithTheSession() throws Exception {
        NaviMapView view = new NaviMapView(app);
        // Loads texture 10001 through the observer; the test expects width 32, type 0 and a first
        // byte of 0x89.
        TextureWrapper car = new NaviEyrieObserver(app, view).loadTextureData(0, 10001);
        assertEquals(32, car.width);
        assertEquals(0, car.type);
        assertEquals(0x89, car.data[0] & 0xff);
        navi.calculateDriveRoute(Collections.singletonList(new NaviLatLng(39.90, 116.40)),
                Collections.singletonList(new NaviLatLng(39.91, 116.40)), null, 0);
        awaitCall("onCalculateRouteSuccess");
        navi.startNavi(1);
        gps(39.905, 116.4002);
        awaitCall("onLocationChange");
        // The camera tracks the fix's latitude of 39.905. The longitude matches 116.40 to within
        // 1e-6 although the fix is at 116.4002, so the target sits on the route line.
        assertEquals(39.905, view.getMap().getCameraPosition().target.latitude, 1e-6);
        assertEquals(116.40, view.getMap().getCameraPosition().target.longitude, 1e-6);
        AMapNavi.destroy();
        // Map view destruction finishes later, so the test waits instead of asserting right away.
        await(() -> view.getMapView().isDestroyed());
    }

    @Test
    public void engineRequestsGoThroughTheProxyToTheTrafficService() throws Exception {
        NaviServer server = new NaviServer(0);
        // Sends engine network traffic to the stub; the finally block restores it so other tests
        // use the default host.
        NetworkConfig.hostOverride = server.url();
        try {
            // Recording the network proxy captures its onResponseExtParam callbacks for the
            // assertion below.
            AMapNaviNetWorkProxy proxy = recorder(AMapNaviNetWorkProxy.class);
            navi.setNetWorkProxy(proxy);
            navi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.PICKUP);
            navi.setTrafficInfoUpdateEnabled(true);
            navi.calculateDriveRoute(Collections.singletonList(new NaviLatLng(39.90, 116.40)),
                    Collections.singletonList(new NaviLatLng(39.91, 116.40)), null, 0);
            awaitCall("onTrafficStatusUpdate");
            assertTrue(server.requests.get(0), server.requests.get(0).startsWith("/ws/navigation/driving/traffic?"));
            // The traffic request must name the calculated route's path id.
            assertTrue(server.requests.get(0).contains("path_id=" + navi.getNaviPath().getPathid()));
            awaitCall("onResponseExtParam");
            // The third recorded element, which is the second argument, must read pathid:1112: the
            // route's id and its length in metres.
            assertEquals(navi.getNaviPath().getPathid() + ":1112", last("onResponseExtParam")[2]);
            navi.startNavi(1);
            // Starting guidance must trigger exactly one more request, to a different endpoint.
            await(() -> server.requests.size() == 2);
            assertTrue(server.requests.get(1), server.requests.get(1).startsWith("/ws/perception/open/platform/?"));
        } finally {
            NetworkConfig.hostOverride = null;
            server.stop();
        }
    }

    @Test
    public void guidedRouteGivesItsTrafficAndReadsOutGuidanceAndTrafficAhead() throws Exception {
        NaviServer server = new NaviServer(0);
        // Adds one jam entry to the stub at 39.9075, 116.40, with 100 as its third value.
        server.jams.add(new double[] {39.9075, 116.40, 100});
        NetworkConfig.hostOverride = server.url();
        try {
            navi.setTrafficInfoUpdateEnabled(true);
            navi.calculateDriveRoute(Collections.singletonList(new NaviLatLng(39.90, 116.40)),
                    Collections.singletonList(new NaviLatLng(39.91, 116.40)),
                    Collections.singletonList(new NaviLatLng(39.905, 116.40)), 0);
            awaitCall("onTrafficStatusUpdate");
            assertTrue(navi.startNavi(1));
            gps(39.902, 116.40);
            awaitCall("onNaviInfoUpdate");

            // The first 556 m, 39.90 to the waypoint at 39.905, has status 1; the rest has status
            // 3.
            List<AMapTrafficStatus> all = navi.getTrafficStatuses(0, 1200);
            assertEquals(2, all.size());
            assertEquals(556, all.get(0).getLength(), 1);
            assertEquals(1, all.get(0).getStatus());
            assertEquals(3, all.get(1).getStatus());
            // Asking for only the first 500 m returns just the first segment.
            assertEquals(1, navi.getTrafficStatuses(0, 500).size());

            assertTrue(navi.readNaviInfo());
            // The expected text embeds the remaining distance from the latest update, so it
            // follows wherever the fix lands.
            String left = "距离目的地还有" + ((NaviInfo) last("onNaviInfoUpdate")[1]).getPathRetainDistance() + "米";
            await(() -> left.equals(last("onGetNavigationText")[1]));
            assertTrue(navi.readTrafficInfo(200));
            // The fix at 39.902 is about 222 m along the route, so 200 m ahead ends near 422 m,
            // still inside the 556 m status 1 segment.
            await(() -> "前方200米道路畅通".equals(last("onGetNavigationText")[1]));
            assertTrue(navi.readTrafficInfo(500));
            // 500 m ahead reaches about 722 m, into the status 3 segment, so the congestion phrase
            // is spoken.
            await(() -> "前方500米有拥堵".equals(last("onGetNavigationText")[1]));
        } finally {
            NetworkConfig.hostOverride = null;
            server.stop();
        }
    }

    @Test
    public void guidanceIsSwitchedPausedStoppedAndEmulated() throws Exception {
        // High-accuracy location mode leads onGpsOpenStatus below to report true.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        navi.calculateDriveRoute(Collections.singletonList(new NaviLatLng(39.90, 116.40)),
                Collections.singletonList(new NaviLatLng(39.91, 116.40)), null, 0);
        awaitCall("onCalculateRouteSuccess");
        int first = navi.getNaviPath().getPathid();
        // Clearing the log makes the next awaitCall see only the second route's success.
        calls.clear();
        navi.calculateDriveRoute(Collections.singletonList(new NaviLatLng(39.90, 116.40)),
                Collections.singletonList(new NaviLatLng(39.90, 116.41)), null, 0);
        awaitCall("onCalculateRouteSuccess");
        // Switching back to the first route by its id makes it the current path again.
        assertTrue(navi.selectRouteId(first));
        awaitCall("onSelectRouteId");
        assertEquals(first, navi.getNaviPath().getPathid());
        AMapNaviSupport support = AMapNaviSupport.getInstance(app);
        // Expects the first link's id to be the path id times 1000; path id 7 would give 7000.
        assertEquals(first * 1000L, support.getLinkId(navi.getNaviPath().getSteps().get(0).getLinks().get(0)));

        assertTrue(navi.startNavi(1));
        // A second start while guidance is already running is refused.
        assertFalse(navi.startNavi(1));
        await(() -> last("onStartNavi") != null && last("onGpsOpenStatus") != null);
        assertEquals(true, last("onGpsOpenStatus")[1]);
        boolean traced = false;
        for (UserTraceLog log : UserTraceUploader.drain()) {
            // Looks for a trace entry with code O004 among the drained user-trace logs.
            traced |= log.getCode().equals("O004");
        }
        assertTrue(traced);
        // A fix delivered while paused must not produce a guidance update, even after resume.
        navi.pauseNavi();
        gps(39.905, 116.40);
        shadowOf(Looper.getMainLooper()).idle();
        navi.resumeNavi();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(last("onNaviInfoUpdate"));
        // A fresh fix after resume does produce one.
        gps(39.905, 116.40);
        awaitCall("onNaviInfoUpdate");
        navi.stopNavi();
        awaitCall("onStopNavi");
        assertEquals(-1, navi.getNaviState());

        // A very high emulation speed lets the emulated run in mode 2 end quickly; it ends with
        // onEndEmulatorNavi and no onArriveDestination.
        navi.setEmulatorNaviSpeed(5000);
        assertTrue(navi.startNavi(2));
        awaitCall("onEndEmulatorNavi");
        assertNull(last("onArriveDestination"));
    }
}
