/*
 * Drives an OverlayManager against an in-memory AMap and checks what it draws. The checks cover
 * the start and end markers, a textured route line whose per-point texture indexes follow the
 * traffic segments, the car marker and camera move, the selection of an alternative route by
 * tapping it, way point and passenger markers, hiding and restoring them, and clearing everything
 * on destroy. Each test builds the manager through newOverlay, which keeps it in a field so
 * tearDown can destroy it, and the manager's selection callback writes into selected. After a
 * route update the tests poll with waitUntil rather than asserting right after the call.
 */
package com.amap.sctx.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.core.routeinfo.CongestionSegment;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.core.routeinfo.RouteState;
import com.amap.sctx.core.routeinfo.RouteTrafficInfo;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.request.userinfo.query.UserInfoItem;
import com.amap.sctx.request.userinfo.query.UserInfoQuery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OverlayManagerTest {
    /**
     * START and END match the first and last points of route(116.400), which runs from latitude
     * 39.900 to 39.904, so the drawn route joins the two markers.
     */
    private static final LatLng START = new LatLng(39.900, 116.400);
    private static final LatLng END = new LatLng(39.904, 116.400);
    /**
     * JUnit makes a new test instance per test, so each test gets a fresh map; the manager draws
     * into it and the assertions read its polylines, markers and camera.
     */
    private final AMap map = new AMap();
    /**
     * Receives whatever the manager passes to the selection callback given as selected::set in
     * newOverlay; only the alternative-route test reads it.
     */
    private final AtomicReference<RouteInfo> selected = new AtomicReference<>();
    private OverlayManager overlay;

    @After
    public void tearDown() {
        // Null when a test already destroyed the manager itself, as the way point test does, so
        // destroy is not called twice.
        if (overlay != null) {
            overlay.destroy();
        }
    }

    private OverlayManager newOverlay() {
        overlay = new OverlayManager(RuntimeEnvironment.getApplication(), map, new RouteOverlayOptions(), START, END,
                selected::set, false, false, true);
        return overlay;
    }

    /**
     * Five points from latitude 39.900 to 39.904 in steps of 0.001 at one longitude; a different
     * lng gives a parallel line, which is how the alternative route at 116.401 is told apart.
     */
    private static List<LatLng> route(double lng) {
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i <= 4; i++) {
            points.add(new LatLng(39.900 + i * 0.001, lng));
        }
        return points;
    }

    private static RouteState state(LatLng car) {
        RouteState state = new RouteState();
        state.setTrackPoints(route(116.400));
        // The segments behave as half-open index ranges: (0, 2, 1) covers points 0 and 1, and (2,
        // 5, 3) covers points 2 to 4, which yields the five-entry list [1, 1, 3, 3, 3] asserted in
        // the first test.
        state.setTrafficSegments(Arrays.asList(new CongestionSegment(0, 2, 1), new CongestionSegment(2, 5, 3)));
        state.setPosition(car);
        state.setStatus(3);
        return state;
    }

    /**
     * Polls every 20 ms for at most 5 seconds and returns at once if the condition already holds;
     * past the deadline the assertion fails with "timed out".
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * The route line is recognised as the polyline with custom texture indexes and exactly five
     * textures; null means it is not drawn yet, which waitUntil treats as keep waiting.
     */
    private Polyline texturedLine() {
        for (Polyline p : map.getPolylines()) {
            if (p.getOptions().getCustomTextureIndex() != null && p.getOptions().getCustomTextureList().size() == 5) {
                return p;
            }
        }
        return null;
    }

    /**
     * Looks markers up by title; null when absent, so a missing marker shows up as a
     * NullPointerException at the call site.
     */
    private Marker marker(String title) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void routeUpdateDrawsMarkersRouteWithTrafficCarAndCamera() throws Exception {
        newOverlay();
        assertEquals(START, marker("start").getPosition());
        assertEquals(END, marker("end").getPosition());
        // waitUntil compares this object by reference, so any new CameraPosition instance counts
        // as a camera move.
        CameraPosition before = map.getCameraPosition();
        LatLng car = new LatLng(39.9015, 116.400);

        overlay.updateRouteDataWithPosition(state(car), true, 2, false, false, 5000, false, null);

        waitUntil(() -> texturedLine() != null && map.getCameraPosition() != before);
        // segments 0-2 smooth (1), 2-5 jammed (3)
        assertEquals(Arrays.asList(1, 1, 3, 3, 3), texturedLine().getOptions().getCustomTextureIndex());
        // The car at latitude 39.9015 lies between route points 1 (39.901) and 2 (39.902), which
        // is why the current index is 1.
        assertEquals(car, overlay.getCarOverlay().getPosition());
        assertEquals(1, overlay.getCarMarkerOverlay().getCurrentIndex());
        assertTrue(map.getCameraPosition().zoom <= 17f);
    }

    @Test
    public void alternativeRouteTapSelectsItAndTellsTheListener() throws Exception {
        newOverlay();
        RouteTrafficInfo main = new RouteTrafficInfo();
        main.setRouteId("r1");
        main.setPoints(route(116.400));
        RouteTrafficInfo alt = new RouteTrafficInfo();
        alt.setRouteId("r2");
        alt.setAvailable(false);
        alt.setPoints(route(116.401));
        RouteState state = state(new LatLng(39.9015, 116.400));
        state.setTrafficInfos(Arrays.asList(main, alt));
        overlay.setWaypointsDirty(true);

        overlay.updateRouteDataWithPosition(state, true, 2, false, false, 5000, false, null);
        waitUntil(() -> map.getPolylines().size() >= 3);

        Polyline altLine = null;
        for (Polyline p : map.getPolylines()) {
            // An exact double comparison works here because the same literal 116.401 built these
            // points in route().
            if (p.getPoints().get(0).longitude == 116.401) {
                altLine = p;
            }
        }
        assertNotNull(altLine);
        // The z index is saved before the tap; the later assertion uses a tolerance of 0, so any
        // change at all counts as the line being raised or lowered on selection.
        float unselectedZ = altLine.getZIndex();
        map.dispatchPolylineClick(altLine);
        assertSame(alt, selected.get());
        assertNotEquals(unselectedZ, altLine.getZIndex(), 0f);
    }

    @Test
    public void wayPointsPassengersVisibilityAndDestroy() {
        newOverlay();
        WayPoint pickUp = new WayPoint(0, "u1", new LatLng(39.901, 116.401), 0);
        WayPoint dropOff = new WayPoint(1, "u1", new LatLng(39.903, 116.401), 1);
        WayPoint passed = new WayPoint(2, "u2", new LatLng(39.902, 116.401), 2);
        passed.setArrived(true);
        overlay.setWaypointList(Arrays.asList(pickUp, dropOff, passed), false);
        UserInfoQuery query = new UserInfoQuery();
        UserInfoItem item = new UserInfoItem();
        item.setSubOrderId("s1");
        item.setLocation(new LatLng(39.905, 116.402));
        query.userInfos = Collections.singletonList(item);
        // The passenger item's sub-order id s1 is also in the id list passed here, so it is drawn
        // as a marker.
        overlay.updateUserLocations(false, 0, query, Collections.singletonList("s1"));
        // start, end, two way points (the reached one is not drawn) and the passenger
        assertEquals(5, map.getMapScreenMarkers().size());

        // Hide and restore are called in this order; only the start and end markers are checked
        // after each step.
        overlay.saveVisibilityAndHide();
        assertTrue(!marker("start").isVisible() && !marker("end").isVisible());
        overlay.restoreVisibility();
        assertTrue(marker("start").isVisible() && marker("end").isVisible());

        overlay.destroy();
        // Cleared so tearDown does not destroy the manager a second time; the map must then hold
        // no markers and no polylines.
        overlay = null;
        assertEquals(Collections.emptyList(), map.getMapScreenMarkers());
        assertEquals(Collections.emptyList(), map.getPolylines());
    }
}
