/*
 * Tests the passenger-side network layer against a local SctxServer stub. Each test starts the
 * stub on a free port, points the static CoreConfig URLs at it, sets a test key and seeds order o1
 * with a two-point track. Request classes are executed synchronously and return their result
 * directly. PassengerNetManager instead posts results to a handler on the main looper, which
 * stores copies in got; await idles that looper and returns the p_result parcelable of the first
 * message with the wanted what code. tearDown stops the stub and resets the CoreConfig flags,
 * since those fields are static and outlive the test.
 */
package com.amap.sctx.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.core.waypoint.WayPointInfo2;
import com.amap.sctx.passenger.net.PassengerNetManager;
import com.amap.sctx.request.track.query.TrackQueryParams;
import com.amap.sctx.request.track.query.TrackQueryRequest;
import com.amap.sctx.request.track.query.TrackQueryResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.request.track.upload.RouteTrackUploadRequest;
import com.amap.sctx.request.track.upload.TrackUploadParcel;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.sctx.request.selectroute.query.RouteCalcParams;
import com.amap.sctx.request.selectroute.query.RouteCalcResult;
import com.amap.sctx.request.selectroute.upload.RouteIdUploadParams;
import com.amap.sctx.request.selectroute.upload.RouteIdUploadResult;
import com.amap.sctx.request.userinfo.upload.LocationReport;
import com.amap.sctx.request.waypoints.upload.TrackUploadInfo;
import com.amap.sctx.request.waypoints.upload.TrackUploadParam;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.SctxServer;

@RunWith(RobolectricTestRunner.class)
public class PassengerNetManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SctxServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() then gives the address the stub really
        // listens on.
        server = SctxServer.start(0);
        server.signer = app;
        CoreConfig.useCustomUrl = true;
        CoreConfig.customTsApiUrl = server.url();
        CoreConfig.customShareApiUrl = server.url();
        CoreConfig.testKey = "k";
        // Points are written as longitude,latitude pairs separated by semicolons, the same order
        // the upload test later expects for via points; this track has two points, which the query
        // tests count.
        JSONObject track = new JSONObject().put("id", "o1").put("position", "116.2,39.2")
                .put("points", "116.1,39.1;116.2,39.2").put("orderstatus", 3);
        server.orders.put("o1", new JSONObject().put("track", track));
    }

    @After
    public void tearDown() {
        server.stop();
        CoreConfig.useCustomUrl = false;
        CoreConfig.testKey = null;
    }

    private static TrackQueryParams params() {
        return new TrackQueryParams("o1", 0, "", "", 0, false, 3, "");
    }

    @Test
    public void signedQueryReturnsTheDriversTrack() throws Exception {
        TrackQueryResult result = new TrackQueryRequest(app, params()).execute();

        assertEquals(10000, result.errorCode);
        assertEquals(2, result.trackQuery.points.size());
        // Reads the first recorded request to the query path; the key must carry the test key and
        // a scode parameter must be present.
        Map<String, String> sent = server.requestsTo("v1/traffic/track/query").get(0).params;
        assertEquals("k", sent.get("key"));
        assertNotNull(sent.get("scode"));
    }

    @Test
    public void serviceErrorCodeIsThrownAfterTheRetries() {
        // Without a test key the stub answers error code 10001; with retryCount 2 the request must
        // throw SctxException after exactly two calls reach the stub.
        CoreConfig.testKey = null;
        TrackQueryRequest request = new TrackQueryRequest(app, params());
        request.retryCount = 2;
        try {
            request.execute();
            // AssertionError is not an SctxException, so it escapes the catch and fails the test
            // if execute returns normally.
            throw new AssertionError("no error");
        } catch (SctxException e) {
            assertEquals(10001, e.getErrorCode());
        }
        assertEquals(2, server.requests.size());
    }

    /**
     * A copy-on-write list, so the loops over it in await do not fail if the handler adds a
     * message meanwhile.
     */
    private final List<Message> got = new CopyOnWriteArrayList<>();

    private PassengerNetManager manager() {
        PassengerNetManager manager = new PassengerNetManager();
        manager.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message because the looper recycles the original once
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        });
        return manager;
    }

    /** The result of the first message {@code what} that reaches the main thread. */
    private <T> T await(int what) throws InterruptedException {
        // At most 2400 rounds of 25 ms, roughly a minute; each round first runs any messages
        // queued on the main looper, then scans what has arrived.
        for (int i = 0; i < 2400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : got) {
                if (m.what == what) {
                    // The generic return is an unchecked cast, so asking for the wrong type fails
                    // with ClassCastException in the caller, not here.
                    return m.getData().getParcelable("p_result");
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no message " + what);
    }

    /**
     * Unlike await it never idles the main looper, so it only suits conditions on the stub's
     * state.
     */
    private static void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void polledTrackReachesTheHandler() throws Exception {
        manager().queryRouteTrack(params());

        TrackQueryResult result = await(2000);
        assertEquals(2, result.trackQuery.points.size());
    }

    @Test
    public void trackQueryBackfillsTheDriversHistory() throws Exception {
        LatLng a = new LatLng(39.10, 116.10), b = new LatLng(39.11, 116.10), c = new LatLng(39.12, 116.10);
        // Three uploads a, b, c for o2 must backfill [a, b], and a single upload a for o3 must
        // backfill [a]; separate order ids keep the two histories apart.
        assertEquals(Arrays.asList(a, b), historyAfterUploads("o2", a, b, c));
        assertEquals(Arrays.asList(a), historyAfterUploads("o3", a));
    }

    /** The driver's history that a track query backfills after the driver uploaded these positions. */
    private List<LatLng> historyAfterUploads(String orderId, LatLng... positions) throws Exception {
        for (LatLng at : positions) {
            // Fully qualified because the waypoints package's TrackUploadInfo is the one imported.
            com.amap.sctx.request.track.upload.TrackUploadInfo info = new com.amap.sctx.request.track.upload.TrackUploadInfo();
            info.id = orderId;
            info.cipher = "1";
            info.orderStatus = 3;
            info.position = at;
            info.points = Arrays.asList(at, new LatLng(39.13, 116.10));
            new RouteTrackUploadRequest(app, new TrackUploadParcel(info)).execute();
        }
        // Cleared because this helper runs twice in one test and await would otherwise return the
        // earlier query's message.
        got.clear();
        PassengerNetManager manager = manager();
        // The order property with its service id is set before the query, since it is taken along
        // with the query parameters.
        manager.orderProperty = new OrderProperty(0, orderId);
        manager.orderProperty.setServiceId("s1");
        manager.queryRouteTrack(new TrackQueryParams(orderId, 0, "", "", 0, true, 3, ""));

        TrackQueryResult result = await(2000);
        return result.trackQuery.historyPoints;
    }

    @Test
    public void uploadsReachTheOrder() throws Exception {
        PassengerNetManager manager = manager();
        TrackUploadInfo info = new TrackUploadInfo();
        info.orderId = "o1";
        info.viaPoints = Arrays.asList(new LatLng(39.15, 116.15));
        // Both uploads run asynchronously, so the test polls the stub's stored order until both
        // entries appear.
        manager.uploadWayPoints(new TrackUploadParam(info));
        LocationReport me = new LocationReport();
        me.setUserId("o1");
        me.setLocation(new LatLng(39.3, 116.3));
        manager.uploadPassengerPosition(me, "tq");

        awaitTrue(() -> server.orders.get("o1").has("waypoints") && server.orders.get("o1").has("passenger"));
        assertEquals("116.15,39.15", server.orders.get("o1").getJSONObject("waypoints").getString("viaPoints"));
        // Only the longitude prefix of the stored location is checked, not the full string.
        assertTrue(server.orders.get("o1").getJSONObject("passenger").getString("location").startsWith("116.3"));
    }

    @Test
    public void routeChoiceCalculatesAndBinds() throws Exception {
        PassengerNetManager manager = manager();
        RouteCalcParams calc = new RouteCalcParams();
        calc.setOrderId("o1");
        calc.setStartPoint(new LatLng(39.1, 116.1));
        calc.setEndPoint(new LatLng(39.2, 116.2));
        manager.calcRouteForSelect(calc);
        RouteCalcResult routes = await(2002);
        assertEquals(2, routes.selectRouteQuery.routeInfos.size());

        RouteIdUploadParams bind = new RouteIdUploadParams();
        bind.setOrderId("o1");
        // Binds the second calculated route; the stub then stores its id as o1-2 on the order.
        bind.setRouteId(routes.selectRouteQuery.routeInfos.get(1).getRouteId());
        manager.uploadSelectedRouteId(bind);
        RouteIdUploadResult bound = await(2003);
        assertEquals(10000, bound.errorCode);
        assertEquals("o1-2", server.orders.get("o1").getString("routeID"));
    }

    @Test
    public void routeCalcSendsTheViaPointsNameAndPoiId() throws Exception {
        WayPointInfo2 via = new WayPointInfo2();
        via.setName("Mall");
        via.setAddress("1 Main St");
        via.setPoiId("B0001");
        via.setLocation(new LatLng(39.15, 116.15));
        RouteCalcParams calc = new RouteCalcParams();
        calc.setOrderId("o1");
        calc.setStartPoint(new LatLng(39.1, 116.1));
        calc.setEndPoint(new LatLng(39.2, 116.2));
        calc.setWayPoints(Arrays.asList(via));
        manager().calcRouteForSelect(calc);
        await(2002);

        // viaInfo is sent as a JSON array string; the first element must carry the way point's
        // name and poiId.
        JSONObject sent = new JSONArray(server.requestsTo("v1/route/calc").get(0).params.get("viaInfo")).getJSONObject(0);
        assertEquals("Mall", sent.getString("name"));
        assertEquals("B0001", sent.getString("poiId"));
    }

    @Test
    public void plansDriveAndWalkRoutesForDisplay() throws Exception {
        PassengerNetManager manager = manager();
        manager.init(app);
        // The final flag picks the mode: true gives a drive result as message 2005, false a walk
        // result as message 2001. init runs first.
        manager.requestRoute(new LatLng(39.1, 116.1), new LatLng(39.2, 116.1), true);
        DriveRouteResult drive = await(2005);
        // The two points differ by 0.1 degree of latitude, about 11,119 m on a spherical earth,
        // checked with a 50 m tolerance; the walk uses the same point twice, so its distance is 0.
        assertEquals(11119, drive.getDistance(), 50);
        manager.requestRoute(new LatLng(39.1, 116.1), new LatLng(39.1, 116.1), false);
        WalkRouteResult walk = await(2001);
        assertEquals(0, walk.getDistance(), 0.1);
    }
}
