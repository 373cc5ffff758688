/*
 * Exercises the driver-side route manager end to end inside Robolectric, with CoreConfig pointed
 * at a local service stub and a local push stub before each test. Each test feeds the manager
 * order states, start and end points, device fixes or pushed messages, then polls through await
 * until the stub's recorded orders and requests, or the map's markers and polylines, show the
 * expected effect. The main looper stays paused, so await both advances its clock and sleeps
 * briefly to let worker threads finish. Duty status, position uploads, the navigator and the log
 * engine are reached through shared singletons, so tearDown walks duty status back to idle,
 * destroys the manager and navigator and clears the config flags.
 */
package com.amap.sctx.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Rect;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.alibaba.apush.ApushClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.CarInfo;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.WaitPassengerGuideOverlayOptions;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.alclog.SLogCore;
import com.amap.sctx.alclog.net.NetworkServiceImpl;
import com.amap.sctx.cloudconfig.CloudConfigManager;
import com.amap.sctx.cloudconfig.CloudConfigPrefs;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.core.routeinfo.RouteState;
import com.amap.sctx.core.routeinfo.RouteStateCache;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.overlay.OverlayManager;
import com.amap.sctx.driver.forbidparkingarea.core.ForbidParkingAreaManager;
import com.amap.sctx.driver.historyaccident.HistoryAccidentWrapper;
import com.amap.sctx.driver.historyaccident.core.HistoryAccidentCore;
import com.amap.sctx.driver.location.UploadPositionManager;
import com.amap.sctx.driver.navi.DriverTtsReplacer;
import com.amap.sctx.driver.net.DriverNetManager;
import com.amap.sctx.driver.routeintersection.RouteIntersectionInfo;
import com.amap.sctx.driver.routeintersection.util.RouteIntersectionUtils;
import com.amap.sctx.driver.status.DriverStatusManager;
import com.amap.sctx.request.push.PushPayload;
import com.amap.sctx.request.push.route.PushRouteInfo;
import com.amap.sctx.request.selectroute.query.RouteCalcParams;
import com.amap.sctx.request.selectroute.query.RouteCalcRequest;
import com.amap.sctx.request.selectroute.upload.RouteIdUploadParams;
import com.amap.sctx.request.selectroute.upload.RouteIdUploadRequest;
import com.amap.sctx.request.userinfo.upload.LocationReport;
import com.amap.sctx.request.userinfo.upload.UploadLocationRequest;
import com.amap.sctx.utils.ResourceLoader;

import com.cynetia.bundle.logs.LogConfig;
import com.cynetia.minimap.alc.ALCLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PushServer;
import stubs.server.SctxServer;

@RunWith(RobolectricTestRunner.class)
public class DriverSideTest {
    /**
     * Pick-up and end share longitude 116.400 and lie 0.015° of latitude apart (about 1.7 km).
     * "end" is also the title the end marker is found by.
     */
    private static final Poi PICK_UP = new Poi("pick-up", new LatLng(39.905, 116.400), "p1");
    private static final Poi END = new Poi("end", new LatLng(39.920, 116.400), "p2");
    /**
     * Lies 0.0025° of latitude (about 280 m) north of END on the same meridian. Its presence in
     * the navigator's path marks the route restored from the passenger's choice.
     */
    private static final NaviLatLng ASIDE = new NaviLatLng(39.9225, 116.4);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests read this map's markers and polylines to check what the manager drew.
     */
    private final AMap map = new AMap();
    private SctxServer server;
    private PushServer push;
    /**
     * Recreated in each setUp. One test swaps in an instance that draws the passed trace, and
     * tearDown destroys whichever instance is current.
     */
    private DriverRouteManager driver;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The push stub starts first because the service stub is handed it as server.push, and the
        // push URLs below are built from its url().
        push = PushServer.start(0);
        server = SctxServer.start(0);
        server.signer = app;
        server.push = push;
        // CoreConfig fields are static and outlive a test. tearDown clears testMode, useCustomUrl,
        // testKey and debugEnabled; the URLs are overwritten on the next setUp.
        CoreConfig.testMode = true;
        CoreConfig.pushUrl = push.url();
        CoreConfig.pushKey = "sctx_test";
        CoreConfig.debugEnabled = true;
        CoreConfig.prodUrl = push.url() + "v1/push/kpalive";
        CoreConfig.testWebSocketUrl = server.url().replace("http", "ws") + "ws/openapi/driver/sdk";
        CoreConfig.useCustomUrl = true;
        CoreConfig.customTsApiUrl = server.url();
        CoreConfig.customShareApiUrl = server.url();
        CoreConfig.testKey = "k";
        // Every test starts with driver "d1" and order "o1". "o1" is the key under which the stub
        // stores uploads, which track() reads back.
        driver = new DriverRouteManager(app, map, new RouteOverlayOptions());
        driver.setDriverId("d1");
        driver.setOrderProperty(new OrderProperty(0, "o1"));
    }

    @After
    public void tearDown() {
        // An order state cannot go straight to idle (see the duty-state test), so teardown passes
        // through on duty before asking for idle.
        DriverStatusManager.getInstance().toOnDuty();
        DriverStatusManager.getInstance().toIdle();
        driver.destroy();
        // Tests wait on navi.getNaviPath() != null, so the navigator singleton is destroyed here
        // to keep one test's path from satisfying the next test's wait.
        AMapNavi.destroy();
        server.stop();
        push.stop();
        CoreConfig.useCustomUrl = false;
        CoreConfig.testKey = null;
        CoreConfig.testMode = false;
        CoreConfig.debugEnabled = false;
    }

    /**
     * A predicate that may throw, so it can parse stub JSON directly; any exception fails the test
     * at once.
     */
    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Each round advances the paused main looper's clock by 50 ms, running callbacks due in that
     * slice. It then checks the condition and sleeps 20 ms of real time so worker threads
     * progress. The deadline is 60 s of wall time.
     */
    private static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.holds()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that becomes true
            // in the last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Only the coordinate is set. Tests pass this fix to onLocationChange so route planning has a
     * current position.
     */
    private static AMapNaviLocation fix(double lat, double lon) {
        AMapNaviLocation location = new AMapNaviLocation();
        location.setCoord(new NaviLatLng(lat, lon));
        return location;
    }

    /**
     * Null until the stub has stored order "o1"; a stored order without a "track" object also
     * gives null.
     */
    private JSONObject track() {
        JSONObject order = server.orders.get("o1");
        return order == null ? null : order.optJSONObject("track");
    }

    @Test
    public void orderToThePickUpPlansTheRouteDrawsItAndUploadsIt() throws Exception {
        // The points and a fix come before the order state. The timing test shows that state 1
        // without a pick-up point never starts a calculation.
        driver.setStartAndEnd(PICK_UP, END);
        driver.getController().onLocationChange(fix(39.900, 116.400));

        driver.setOrderState(1);

        // An upload may first arrive without points, so the wait is for a non-empty points string,
        // not just any track.
        await(() -> track() != null && track().optString("points").length() > 0);
        JSONObject track = track();
        assertEquals(1, track.getInt("orderstatus"));
        assertEquals("d1", track.getString("driverId"));
        // Points are ";"-separated vertices, e.g. "116.4,39.9;116.4,39.905" splits into 2, the
        // minimum accepted here.
        assertTrue(track.getString("points").split(";").length >= 2);
        // Drawing is checked with its own wait because it need not have happened when the upload
        // reached the stub.
        await(() -> !map.getPolylines().isEmpty());
    }

    @Test
    public void positionUploadCarriesTheDriversStoredPosition() throws Exception {
        DriverStatusManager.getInstance().toOnDuty();
        // uploads are spaced by the upload interval: offer the position until one goes
        await(() -> {
            // Offered again each round until an upload reaches the stub; a call that falls inside
            // the interval sends nothing.
            UploadPositionManager.getInstance().uploadDriverLocation(90f, new LatLng(39.9012, 116.4034));
            return track() != null;
        });
        // The upload writes position as "lon,lat", so LatLng(39.9012, 116.4034) becomes
        // "116.4034,39.9012". The cache keeps the LatLng itself.
        assertEquals("116.4034,39.9012", track().getString("position"));
        assertEquals(new LatLng(39.9012, 116.4034), RouteStateCache.getDriverState().getPosition());
    }

    @Test
    public void whenATripEndsItsPositionUploadsAreLoggedPerOrderStatus() throws Exception {
        File dir = new File(app.getFilesDir(), "statistics");
        // Records are written to files/statistics/records.log and read back once the trip ends.
        startLog(dir);
        driver.setOrderState(3);
        // State 3 is set before going on duty, so the position uploads counted below belong to
        // status 3.
        DriverStatusManager.getInstance().toOnDuty();
        // the route track upload carries points; the driver's position upload does not
        await(() -> {
            UploadPositionManager.getInstance().uploadDriverLocation(90f, new LatLng(39.9012, 116.4034));
            return track() != null && track().optString("points").isEmpty();
        });

        // Ending the order with state 4 is what writes the per-status statistics that are read
        // next.
        driver.setOrderState(4);

        String records = new String(Files.readAllBytes(new File(dir, "records.log").toPath()), "UTF-8");
        ALCLog.uninit();
        // The status-3 object's uploadCount must start with a digit from 1 to 9, i.e. at least one
        // upload. [^}]* keeps the match inside that object, so another status's count cannot
        // satisfy it.
        assertTrue(records, records.matches("(?s).*uploadPositionStatistics.*\\{\"status\":3,[^}]*\"uploadCount\":[1-9].*"));
    }

    @Test
    public void anOrderEndedBeforeItsTripLeavesNoStatisticsToTheNextOrder() throws Exception {
        File dir = new File(app.getFilesDir(), "statistics");
        startLog(dir);
        // o1 goes from 1 straight to 4 without reaching trip state 3, then o2 runs a trip.
        driver.setOrderState(1);
        driver.setOrderState(4);
        driver.setOrderProperty(new OrderProperty(0, "o2"));
        driver.setOrderState(3);
        driver.setOrderState(4);

        String records = new String(Files.readAllBytes(new File(dir, "records.log").toPath()), "UTF-8");
        ALCLog.uninit();
        // o2's data array must open with its status-3 entry, so no o1 status-1 data was carried
        // into it.
        assertTrue(records, records.contains("{\"orderId\":\"o2\",\"data\":[{\"status\":3,"));
    }

    @Test
    public void deviceFixesOnDutyAreUploadedAsTheDriversPosition() throws Exception {
        // A fresh location manager instance is created after setUp granted fine location.
        com.amap.sctx.location.LocationManager.getInstance(app).destroy();
        com.amap.sctx.location.LocationManager.getInstance(app);
        DriverStatusManager.getInstance().toOnDuty();
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9023);
        fix.setLongitude(116.4045);
        fix.setAccuracy(10f);

        await(() -> {
            // The simulated GPS fix is resent every round, because uploads are spaced by an
            // interval.
            shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
            return track() != null;
        });
        // The system fix's longitude and latitude reach the stub as "lon,lat".
        assertEquals("116.4045,39.9023", track().getString("position"));
    }

    /** Goes on duty, waits until the driver's push link is up and sends it a message of this data type. */
    private void pushToDriver(String dataType, JSONObject data) throws Exception {
        DriverStatusManager.getInstance().toOnDuty();
        await(() -> {
            // The connectivity broadcast is repeated until the push stub has seen the client's
            // reqUnReadMsgCount request, which is taken as the link being up.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            return push.received.toString().contains("reqUnReadMsgCount");
        });
        // Addressed by driverId "d1". The message wraps both fields, e.g.
        // {"dataType":"0_7","data":{...}}.
        push.publish(Map.of("driverId", "d1"), null, "0", new JSONObject().put("dataType", dataType).put("data", data).toString());
    }

    @Test
    public void aPushedRateChangeShortensThePositionUploadInterval() throws Exception {
        pushToDriver("0_7", new JSONObject("{\"changeType\":1,\"intervalSeconds\":1,\"durationSeconds\":600}"));

        LatLng first = new LatLng(39.911, 116.411);
        LatLng second = new LatLng(39.912, 116.412);
        // The same cached RouteState is read each round. An upload writing its position there is
        // the sign that the upload went.
        RouteState driverState = RouteStateCache.getDriverState();
        // at the 5 s default a position 1.1 s after an upload is held back; at 1 s both go
        await(() -> {
            Thread.sleep(1100);
            // Clearing first makes the equality check prove that this round's first upload stored
            // the position, not an earlier one.
            driverState.setPosition(null);
            UploadPositionManager.getInstance().uploadDriverLocation(0f, first);
            boolean firstWent = first.equals(driverState.getPosition());
            Thread.sleep(1100);
            UploadPositionManager.getInstance().uploadDriverLocation(0f, second);
            // Under the pushed 1 s interval, each 1.1 s gap exceeds it, so both uploads are
            // accepted. Rounds repeat until the pushed rate is in effect.
            return firstWent && second.equals(driverState.getPosition());
        });
    }

    @Test
    public void aPushedRenderCommandFetchesTheOverlayElementsToDraw() throws Exception {
        // Seeds the stub so that order o1's render answer holds one overlay named "arrow".
        server.orders.put("o1", new JSONObject().put("overlays", new JSONArray().put(new JSONObject().put("name", "arrow"))));

        pushToDriver("0_8", new JSONObject().put("updateTime", "t1").put("id", 2));

        await(() -> !server.requestsTo("v1/route/driving/renders").isEmpty());
        JSONObject ask = new JSONObject(server.requestsTo("v1/route/driving/renders").get(0).bodyText());
        // The pushed id 2 is sent back as sceneType 2, and updateTime "t1" travels inside
        // extParams.
        assertEquals(2, ask.getInt("sceneType"));
        assertEquals("t1", ask.getJSONObject("extParams").getString("updateTime"));
        // overlayNames is private to the controller, so it is read by reflection. Renaming that
        // field breaks this test only at run time.
        Field names = DriverRouteController.class.getDeclaredField("overlayNames");
        names.setAccessible(true);
        await(() -> Arrays.asList("arrow").equals(names.get(driver.getController())));
    }

    @Test
    public void dutyStatesMoveInOrderAndAnOrderCannotGoStraightToRest() {
        DriverStatusManager status = DriverStatusManager.getInstance();
        status.toOnDuty();
        // The codes are 10 on duty, 20 in an order and 0 idle. toIdle from 20 is refused and
        // leaves 20, while on duty to idle gives 0.
        assertEquals(10, status.getStateCode());
        status.toOrder();
        assertEquals(20, status.getStateCode());
        status.toIdle();
        assertEquals(20, status.getStateCode());
        status.toOnDuty();
        status.toIdle();
        assertEquals(0, status.getStateCode());
    }

    @Test
    public void wayPointsAreGroupedPerPassengerAndTheLastOneIsTheEnd() {
        driver.setStartAndEnd(PICK_UP, END);
        WayPointInfo aIn = new WayPointInfo(0, "a", new LatLng(39.906, 116.401));
        WayPointInfo bIn = new WayPointInfo(0, "b", new LatLng(39.908, 116.401));
        WayPointInfo aOut = new WayPointInfo(1, "a", new LatLng(39.912, 116.401));
        WayPointInfo bOut = new WayPointInfo(1, "b", new LatLng(39.915, 116.401));
        // Types 0 and 1 pair up per passenger name, so "a" and "b" form two groups. The last
        // listed point, bOut, replaces END as the end.
        driver.setWayPoints(Arrays.asList(aIn, bIn, aOut, bOut));

        DriverRouteController controller = driver.getController();
        assertEquals(2, controller.getParams().passengerWayPoints.size());
        assertEquals(bOut.getPosition(), controller.getParams().endPoi.getCoordinate());
        // Four points go in and one became the end, which leaves three way points.
        assertEquals(3, controller.getWayPointManager().getWayPointCount());
        Marker end = null;
        // Found by title. If no marker is titled "end", end stays null and getPosition throws.
        for (Marker m : map.getMapScreenMarkers()) {
            if ("end".equals(m.getTitle())) {
                end = m;
            }
        }
        assertEquals(bOut.getPosition(), end.getPosition());
    }

    @Test
    public void nextActionsAreParsedAndNearnessComesFromTheCurrentLink() throws Exception {
        RouteIntersectionInfo info = RouteIntersectionUtils.parseRouteIntersectionInfo(new JSONObject(
                "{\"currLoc\":{\"payload\":\"x\",\"points\":\"116.400,39.900;116.400,39.910\"},"
                        + "\"nextActions\":[{\"type\":\"turn\",\"payload\":\"p\",\"title\":\"left\"}],\"defActionIdx\":0}"));
        assertEquals("left", info.getNextActions().get(0).getTitle());
        com.amap.api.location.AMapLocation near = new com.amap.api.location.AMapLocation("gps");
        near.setLatitude(39.905);
        near.setLongitude(116.4001);
        // The link runs along 116.400 from 39.900 to 39.910. 116.4001 is 0.0001° off, about 8.5 m
        // at this latitude, while 116.41 is 0.01° off, about 850 m.
        assertTrue(RouteIntersectionUtils.isNearRoute(info, near));
        near.setLongitude(116.41);
        assertFalse(RouteIntersectionUtils.isNearRoute(info, near));
    }

    @Test
    public void configCloneEqualsItsSourceAndMarginsCount() {
        DriverConfig config = new DriverConfig();
        config.setPriority(2);
        assertEquals(config, config.clone());
        DriverConfig withMargins = new DriverConfig();
        // Calling getLimits alone is enough to make the instance unequal to a fresh one under
        // equals.
        withMargins.getLimits();
        assertNotEquals(new DriverConfig(), withMargins);
    }

    @Test
    public void noParkingAreasAndPastAccidentsComeForThePlannedRoute() throws Exception {
        driver.setStartAndEnd(PICK_UP, END);
        driver.getController().onLocationChange(fix(39.900, 116.400));
        driver.setOrderState(1);
        AMapNavi navi = AMapNavi.getInstance(app);
        await(() -> navi.getNaviPath() != null);
        // The path id is read only once the plan exists. Accidents are stored under
        // String.valueOf(pathId * 1000), e.g. path 12 gives key "12000".
        long pathId = navi.getNaviPath().getPathid();
        server.forbidAreas.add(new JSONObject().put("forbidType", 1).put("linkCroos", "116.401,39.905;116.402,39.905"));
        // The area link is written as "lon,lat;lon,lat".
        server.accidents.put(String.valueOf(pathId * 1000), new JSONObject().put("eventId", 5).put("lat", 39.9).put("lng", 116.4));

        ForbidParkingAreaManager parking = driver.getController().getForbidParkingAreaManager();
        AtomicInteger drawn = new AtomicInteger();
        parking.setListener(drawn::incrementAndGet);
        parking.setEnabled(true);
        NaviInfo nearEnd = new NaviInfo();
        // 300 m of path left stands for nearing the end; the listener counts draws.
        nearEnd.setPathRetainDistance(300);
        parking.onNaviInfoUpdate(nearEnd);
        await(() -> drawn.get() == 1);
        boolean areaLine = false;
        for (Polyline line : map.getPolylines()) {
            // The link's "lon,lat" pairs come back swapped as LatLng(lat, lon) vertices of one
            // polyline.
            areaLine |= line.getPoints().equals(Arrays.asList(new LatLng(39.905, 116.401), new LatLng(39.905, 116.402)));
        }
        assertTrue(areaLine);

        HistoryAccidentCore accidents = driver.getController().getHistoryAccidentCore();
        AtomicReference<HistoryAccidentWrapper> got = new AtomicReference<>();
        accidents.setListener(got::set);
        accidents.queryHistoryAccident();
        await(() -> got.get() != null);
        // Before any path id reaches the accident core, the query ends with 6001. After the
        // navigator's id is fed in, it returns 0 and the one stored event.
        assertEquals(6001, got.get().getErrorCode());
        got.set(null);
        InnerNaviInfo inner = new InnerNaviInfo();
        inner.setPathId(pathId);
        accidents.onInnerNaviInfoUpdate(new InnerNaviInfo[]{inner});
        accidents.queryHistoryAccident();
        await(() -> got.get() != null);
        assertEquals(0, got.get().getErrorCode());
        assertEquals(1, got.get().getHistoryAccidentDataList().get(0).getEventInfos().size());
    }

    @Test
    public void cloudTtsRulesRewriteTheTextOneAfterAnother() throws Exception {
        CloudConfigPrefs.saveCloudConfigValue("SCTXDriverTTSConfig", "{\"ttsReplaceConfig\":{\"3016\":{\"orderStatus\":[1],"
                + "\"rules\":[{\"pattern\":\"left\",\"replace\":\"right\"},{\"pattern\":\"road\",\"replace\":\"street\"}]}}}");
        CloudConfigManager.getInstance().loadCachedConfigs();

        DriverTtsReplacer tts = DriverTtsReplacer.getInstance();
        // Rules apply in order, each to the previous result: "turn left into road" becomes "turn
        // right into road", then "turn right into street". Status 1 is in the rule's orderStatus
        // list.
        assertEquals("turn right into street", tts.replaceTtsText(2, "turn left into road", 1));
        // Status 3 is not in orderStatus, so no rule applies.
        assertEquals("turn left into road", tts.replaceTtsText(2, "turn left into road", 3));
    }

    @Test
    public void guideBubbleBackgroundKeepsItsNinePatchPadding() throws Exception {
        // A nine-patch reports its content insets as padding; 3 px on each side is expected.
        Drawable background = ResourceLoader.loadDrawable(app, "amap_sctx_wait_psg_guide_left_top.9.png");
        Rect padding = new Rect();
        background.getPadding(padding);
        assertEquals(new Rect(3, 3, 3, 3), padding);
    }

    @Test
    public void thePassengersPositionIsQueriedAndMarkedOnTheDriversMap() throws Exception {
        LocationReport report = new LocationReport();
        report.setUserId("o1");
        report.setSubOrderId("s1");
        report.setLocation(new LatLng(39.9051, 116.4002));
        // The passenger's position is stored on the stub before the order starts, so the query
        // made in state 1 finds it.
        new UploadLocationRequest(app, report).execute();
        driver.setStartAndEnd(PICK_UP, END);

        driver.setOrderState(1);

        await(() -> driver.getController().getPassengerInfo() != null);
        assertEquals(new LatLng(39.9051, 116.4002), driver.getController().getPassengerInfo().location);
        await(() -> {
            for (Marker m : map.getMapScreenMarkers()) {
                if (new LatLng(39.9051, 116.4002).equals(m.getPosition())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void orderInfoUploadCarriesStartAndEnd() throws Exception {
        driver.setStartAndEnd(PICK_UP, END);
        driver.getController().uploadOrderInfo(0);

        await(() -> server.orders.get("o1") != null && server.orders.get("o1").has("orderInfo"));
        JSONObject info = server.orders.get("o1").getJSONObject("orderInfo");
        // "116.4,39.92" is END written lon,lat, with trailing zeros dropped (39.920 becomes
        // 39.92).
        assertTrue(info.toString(), info.toString().contains("116.4,39.92"));
    }

    @Test
    public void waitingAtThePickUpTellsWhetherTheDriverIsThereAndShowsTheFirstTurn() throws Exception {
        WaitPassengerGuideOverlayOptions options = new WaitPassengerGuideOverlayOptions();
        options.setEnable(true);
        // Pick-up is at 39.905. The fixes used below, 39.9049 (about 11 m short) and 39.900 (about
        // 556 m short), both lie inside the 2000 m limit.
        options.setDistanceLimit(2000);
        List<Integer> states = new CopyOnWriteArrayList<>();
        driver.setWaitPassengerGuide(options, states::add);
        driver.setStartAndEnd(PICK_UP, END);
        driver.getController().onLocationChange(fix(39.900, 116.400));
        driver.setOrderState(1);
        AMapNavi navi = AMapNavi.getInstance(app);
        await(() -> navi.getNaviPath() != null);
        driver.setOrderState(2);
        restorePassengersRoute();
        // The bubble is looked up at ASIDE on the restored route. If no marker sits there, bubble
        // is null and the icon check throws.
        driver.getController().onLocationChange(fix(39.9049, 116.400));

        Marker bubble = null;
        for (Marker m : map.getMapScreenMarkers()) {
            if (new LatLng(ASIDE.getLatitude(), ASIDE.getLongitude()).equals(m.getPosition())) {
                bubble = m;
            }
        }
        assertNotNull(bubble.getIcon());
        driver.getController().onLocationChange(fix(39.9000, 116.400));
        // The listener saw 1 at the near fix and 2 after moving away, in that order and nothing
        // else.
        assertEquals(Arrays.asList(1, 2), states);
    }

    @Test
    public void theVehiclePositionIsUploadedForTheOrdersCar() throws Exception {
        OrderProperty order = new OrderProperty(0, "o1");
        order.setCarInfo(new CarInfo("v1", "A12345"));
        driver.setOrderProperty(order);
        Location location = new Location("gps");
        location.setLatitude(39.9012345678);
        location.setLongitude(116.4012345678);
        location.setSpeed(5f);

        // The location goes straight to the net manager, with the order's car "v1" set above.
        DriverNetManager.getManager().onLocation(location);

        await(() -> server.vehicles.containsKey("v1"));
        // Only the first six decimals of the latitude are matched.
        assertTrue(server.vehicles.get("v1").toString(), server.vehicles.get("v1").toString().contains("39.901234"));
    }

    @Test
    public void aRoutePushedAsThePassengersChoiceIsSelectedAndBound() throws Exception {
        List<String> selected = new CopyOnWriteArrayList<>();
        List<Integer> codes = new CopyOnWriteArrayList<>();
        driver.setOnSelectRouteListener((routeId, source) -> selected.add(routeId));
        driver.setOnErrorListener((code, detail) -> codes.add(code));
        driver.setStartAndEnd(PICK_UP, END);
        driver.getController().onLocationChange(fix(39.900, 116.400));
        driver.setOrderState(3);
        AMapNavi navi = AMapNavi.getInstance(app);
        await(() -> navi.getNaviPath() != null);
        String routeId = String.valueOf(navi.getNaviPath().getPathid());

        PushRouteInfo choice = new PushRouteInfo();
        choice.setSelectRouteId(routeId);
        PushPayload push = new PushPayload();
        push.setMessageType("dt_selectpath");
        push.setPayload(choice);
        // The payload is handed straight to the net manager, without the push link.
        DriverNetManager.getManager().onPushMessage(push);

        await(() -> server.orders.containsKey("o1") && routeId.equals(server.orders.get("o1").optString("routeID")));
        assertEquals(Arrays.asList(routeId), selected);
        // 3007 is the code these route-choice tests pair with an id equal to the planned path's
        // id. The next tests pair 3008 with an unknown id.
        assertTrue(codes.toString(), codes.contains(3007));
    }

    @Test
    public void aRouteThePassengerChoseOnTheServiceIsRestoredForTheDriver() throws Exception {
        List<String> selected = new CopyOnWriteArrayList<>();
        driver.setOnSelectRouteListener((routeId, source) -> selected.add(routeId + "/" + source));
        driver.setStartAndEnd(PICK_UP, END);
        driver.getController().onLocationChange(fix(39.900, 116.400));

        restorePassengersRoute();

        // "o1-2" is the id bound in restorePassengersRoute; "/1" is the source the select listener
        // reports for it.
        await(() -> selected.contains("o1-2/1"));
    }

    @Test
    public void aPushedRouteChoiceIsAnsweredOnThePassengersPushLink() throws Exception {
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        // A second push client, connected as passenger p1 of order o1, records every event it gets
        // so the driver's answers can be read.
        ApushClient passenger = ApushClient.getInstance(push.url(), "sctx_test",
                push.url() + "v1/push/kpalive?orderId=o1&userType=0&userId=p1", null, null, null,
                (c, event, ack) -> got.add(event), null, null, null, null);
        driver.setStartAndEnd(PICK_UP, END);
        driver.getController().onLocationChange(fix(39.900, 116.400));
        driver.setOrderState(3);
        AMapNavi navi = AMapNavi.getInstance(app);
        await(() -> navi.getNaviPath() != null && passenger.isConnected());
        String routeId = String.valueOf(navi.getNaviPath().getPathid());

        pushToDriver("dt_selectpath", new JSONObject().put("selectRouteId", routeId));
        // This id matches no path.
        pushToDriver("dt_selectpath", new JSONObject().put("selectRouteId", "999999"));

        await(() -> got.size() >= 2);
        passenger.close();
        List<String> answers = new ArrayList<>();
        for (JSONObject event : List.copyOf(got)) {
            JSONObject data = new JSONObject(event.getString("arg")).getJSONObject("data");
            answers.add(data.getString("selectRouteId") + "/" + data.getInt("errcode"));
        }
        // Compared as sets, so the order in which the two answers arrive does not matter.
        assertEquals(new HashSet<>(Arrays.asList(routeId + "/3007", "999999/3008")), new HashSet<>(answers));
    }

    @Test
    public void aSecondOrdersFirstTrackUploadCarriesNoRouteOfTheFirst() throws Exception {
        driver.setStartAndEnd(PICK_UP, END);
        driver.getController().onLocationChange(fix(39.900, 116.400));
        driver.setOrderState(3);
        await(() -> track() != null && track().optString("points").contains("39.92"));
        driver.setOrderState(4);
        Thread.sleep(1000);   // an upload within a second of the last one waits for the next round

        driver.setOrderProperty(new OrderProperty(0, "o2"));
        driver.setStartAndEnd(new Poi("pick-up 2", new LatLng(39.880, 116.380), "p3"),
                new Poi("end 2", new LatLng(39.870, 116.380), "p4"));
        driver.getController().onLocationChange(fix(39.885, 116.380));
        driver.setOrderState(1);

        // the main looper stays paused, so the new route's callback cannot run before this first upload
        long end = System.currentTimeMillis() + 60000;
        while (server.orders.get("o2") == null || !server.orders.get("o2").has("track")) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        String points = server.orders.get("o2").getJSONObject("track").optString("points");
        // "39.92" can only come from o1's route, whose end is at 39.920. o2's points lie between
        // 39.870 and 39.885.
        assertFalse(points, points.contains("39.92"));
    }

    @Test
    public void aRouteCalculationEndsItsTimingAndOneThatNeverReturnsTimesOut() throws Exception {
        File dir = new File(app.getFilesDir(), "calculate");
        startLog(dir);
        File records = new File(dir, "records.log");
        Field timeout = SLogCore.class.getDeclaredField("mTimeout");
        timeout.setAccessible(true);
        // The cloud value is saved here and put back in finally, so later tests see it unchanged.
        int cloudTimeout = timeout.getInt(SLogCore.getInstance());
        timeout.setInt(SLogCore.getInstance(), 20000);   // the cloud's slogCalTimeout lowered to 20 s
        try {
            driver.setOrderState(1);   // no pick-up point yet: the calculation never starts, so never returns
            // Exactly one timeout record appears, though no calculation started.
            await(() -> calculateRecords(records, "timeout") == 1);

            driver.setStartAndEnd(PICK_UP, END);
            driver.getController().onLocationChange(fix(39.900, 116.400));
            driver.setOrderState(1);
            await(() -> calculateRecords(records, "onCalculateSuccess") == 1);
            String log = Files.readString(records.toPath());
            // The last start entry must precede the first success entry, so the start counted
            // belongs to this successful calculation.
            int calculate = log.lastIndexOf("|sctxCalculate|calculateDriveRoute|");
            assertTrue(calculate >= 0 && calculate < log.indexOf("|sctxCalculate|onCalculateSuccess|"));   // logged in call order
            // 21 s passes the 20 s limit. With the timing already ended, the timeout count must
            // stay at 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
            Thread.sleep(1000);   // the watchdog's thread runs on the advanced clock
            assertEquals(1, calculateRecords(records, "timeout"));
            assertTrue(Files.readString(records.toPath()).contains("{\"errorCode\":0,\"first\":1}"));   // its timing ended
        } finally {
            timeout.setInt(SLogCore.getInstance(), cloudTimeout);
            ALCLog.uninit();
        }
    }

    /** Starts the log engine afresh in dir, keeping every level and group. */
    private void startLog(File dir) {
        ALCLog.uninit();
        ALCLog.setEnableLog(true);
        ALCLog.init(app, new LogConfig.Builder().setVersion("5.3.0").setLogSaveDir(dir.getPath())
                .setRecordLogLevelMask(31).setRecordGroupMask(4294967295L).setNetworkService(NetworkServiceImpl.getInstance()).build());
    }

    /**
     * Counts records.log lines naming the event, e.g. "|sctxCalculate|timeout|". Returns 0 before
     * the file exists.
     */
    private static long calculateRecords(File records, String name) throws Exception {
        return !records.exists() ? 0
                : Files.readAllLines(records.toPath()).stream().filter(l -> l.contains("|sctxCalculate|" + name + "|")).count();
    }

    @Test
    public void withADriverConfigTheWaitingDriverSyncsThePassengersChosenRoute() throws Exception {
        driver.setDriverConfig(new DriverConfig());
        driver.getController().getParams().stepIndex = 1;   // nothing in the tree sets it; the sync asks for 1
        driver.setOrderState(2);

        pushToDriver("dt_selectpath", new JSONObject().put("selectRouteId", "r1"));

        // Only the arrival of a route query request is checked, not its contents.
        await(() -> !server.requestsTo("v1/route/query/all").isEmpty());
    }

    /** The passenger has the service compute routes from the pick-up to the end and binds the second one, which
     * bends at ASIDE; the service pushes the choice (0_4) to the driver, who restores it. */
    private void restorePassengersRoute() throws Exception {
        // Sent from this process as the passenger side of order o1: first the route computation
        // from pick-up to end, then the binding of route id "o1-2".
        RouteCalcParams calc = new RouteCalcParams();
        calc.setOrderId("o1");
        calc.setStartPoint(PICK_UP.getCoordinate());
        calc.setEndPoint(END.getCoordinate());
        new RouteCalcRequest(app, calc).execute();
        RouteIdUploadParams choice = new RouteIdUploadParams();
        choice.setOrderId("o1");
        choice.setRouteId("o1-2");
        new RouteIdUploadRequest(app, choice).execute();

        pushToDriver("0_4", new JSONObject());

        AMapNavi navi = AMapNavi.getInstance(app);
        // Waiting for ASIDE in the path shows the driver follows the restored route, not merely
        // that some path exists.
        await(() -> navi.getNaviPath() != null && navi.getNaviPath().getCoordList().contains(ASIDE));
    }

    @Test
    public void theGuidancePageOpensTowardsThePickUpAndNotWithoutATarget() {
        // No end is set, so only the toast text is asserted.
        driver.startNavi(null, new DriverRouteManager.NaviParams());
        assertEquals("终点为空，无法调起导航！", ShadowToast.getTextOfLatestToast());

        driver.setStartAndEnd(PICK_UP, END);
        driver.setOrderState(1);
        driver.startNavi(null, new DriverRouteManager.NaviParams());

        // In state 1 the guidance page is aimed at the pick-up, not at END.
        assertEquals(PICK_UP, AmapNaviPage.getInstance().getLastParams().getEnd());
    }

    @Test
    public void onTheTripTheWayAlreadyGoneIsDrawnFromTheServicesHistory() throws Exception {
        driver.destroy();
        driver = new DriverRouteManager(app, map, new RouteOverlayOptions().setDrawPassedTrace(true));
        OrderProperty order = new OrderProperty(0, "o1");
        order.setServiceId("s1");
        driver.setOrderProperty(order);
        long now = System.currentTimeMillis();
        JSONArray history = new JSONArray();
        for (String at : Arrays.asList("116.4,39.894", "116.4,39.897", "116.4,39.899", "116.4,39.903")) {
            // Every history point is stamped one minute ago; the points run north along 116.4 up
            // to 39.903.
            history.put(new JSONObject().put("location", at).put("locatetime", now - 60000));
        }
        server.orders.put("o1", new JSONObject().put("history", history));
        driver.setStartAndEnd(PICK_UP, END);
        driver.getController().onLocationChange(fix(39.900, 116.400));
        driver.setOrderState(1);
        AMapNavi navi = AMapNavi.getInstance(app);
        // Waiting for a path that starts at this test's fix (39.900) keeps an earlier path from
        // counting before the trip state is set.
        await(() -> navi.getNaviPath() != null && new NaviLatLng(39.900, 116.400).equals(navi.getNaviPath().getStartPoint()));

        driver.setOrderState(3);

        OverlayManager overlay = driver.getController().getRouteOverlay();
        // Only the first three passed points are asserted; they are the history points south of
        // the 39.900 start.
        await(() -> overlay.getPassedPoints() != null);
        // the driver's own uploads since add points at the route's start, where the trace is cut
        assertEquals(Arrays.asList(new LatLng(39.894, 116.4), new LatLng(39.897, 116.4), new LatLng(39.899, 116.4)),
                overlay.getPassedPoints().subList(0, 3));
    }

    @Test
    public void onTheTripThePlannedRouteRunsThroughTheWayPointsAndTimesThem() throws Exception {
        driver.setStartAndEnd(PICK_UP, END);
        WayPointInfo stop = new WayPointInfo(2, "a", new LatLng(39.910, 116.400));
        // The stop at 39.910 is listed before a way point that coincides with END.
        driver.setWayPoints(Arrays.asList(stop, new WayPointInfo(1, "a", END.getCoordinate())));
        driver.getController().onLocationChange(fix(39.900, 116.400));

        driver.setOrderState(3);

        AMapNavi navi = AMapNavi.getInstance(app);
        WayPoint way = driver.getController().getWayPointManager().getActiveWayPoints().get(0);
        // the path is there before the listeners that time the way points have run
        await(() -> navi.getNaviPath() != null && way.getRank() > 0);
        // One way point on the path: the stop. The other entry sits at the destination.
        assertEquals(1, navi.getNaviPath().getWayPoint().size());
        // 1112 ± 5 matches the roughly 1112 m that 0.01° of latitude spans, from the fix at 39.900
        // to the stop at 39.910.
        assertEquals(1112, way.getRank(), 5);
    }
}
