/*
 * Robolectric tests for the core helpers: traffic-status parsing and expansion, route JSON, the
 * payload codec, and reply-code checks. They also cover the tag text TsApiElement writes,
 * statistic events, RouteState parceling, OBJ model loading, foreground tracking, log timing, and
 * matching a car onto a route. Each test builds its inputs inline and checks one unit's output.
 * Two of them read process-wide stores, NaviEnvironment's event list and SPerfLog's entity map.
 */
package com.amap.sctx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Parcel;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.alclog.SLogCore;
import com.amap.sctx.alclog.SLogManager;
import com.amap.sctx.core.LocationMatch2;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.core.routeinfo.RouteState;
import com.amap.sctx.core.routeinfo.RouteTrafficInfo;
import com.amap.sctx.core.statistic.StatisticReporter;
import com.amap.sctx.core.tsapielement.TsApiElement;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.utils.ActivityLifecycleMonitor;
import com.amap.sctx.utils.ApiResponseValidator;
import com.amap.sctx.utils.ObjModelLoader;
import com.amap.sctx.utils.SCTXUtil;
import com.cynetia.log.SPerfLog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.EventRecord;
import unnamed.NaviEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SctxCoreTest {

    @Test
    public void trafficStatusExpandsToOneLevelPerPoint() {
        // Worked: "10-1;20-3" over 25 points gives level 1 for indexes 0-9 and level 3 for 10-19.
        // The number before each dash is therefore a running end index, and points 20-24, past the
        // last segment, get level 0.
        List<Integer> levels = SCTXUtil.expandTrafficStatus(SCTXUtil.parseTrafficStatus("10-1;20-3"), 25);
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            expected.add(i < 10 ? 1 : i < 20 ? 3 : 0);
        }
        assertEquals(expected, levels);
    }

    @Test
    public void routeWithoutTrafficStatusStillSerializes() {
        RouteTrafficInfo route = new RouteTrafficInfo();
        route.setRouteId("r1");
        String json = SCTXUtil.routesToJson(Collections.singletonList(route));
        // The quotes in the route JSON come out backslash-escaped, and a route with no traffic
        // status serializes that field as an empty string.
        assertTrue(json, json.contains("trafficStatus\\\": \\\"\\\"}"));
    }

    @Test
    public void payloadCodecRoundTripsExactly() {
        byte[] plain = "{\"serverTs\":1}".getBytes(StandardCharsets.UTF_8);
        // Encrypting and then decrypting must give back the exact bytes.
        assertArrayEquals(plain, SCTXUtil.decryptPayload(SCTXUtil.encryptPayload(plain)));
    }

    @Test
    public void replyCodesOtherThanSuccessThrowTheirCode() throws Exception {
        // errcode 10000 passes without throwing; any other code tried here, such as 10003, throws
        // an SctxException carrying that code.
        ApiResponseValidator.checkResponse(null, "{\"errcode\":10000,\"errmsg\":\"OK\"}", "a", false);
        try {
            ApiResponseValidator.checkResponse(null, "{\"errcode\":10003,\"errmsg\":\"x\"}", "a", false);
            fail();
        } catch (SctxException e) {
            assertEquals(10003, e.getErrorCode());
        }
    }

    @Test
    public void tsApiElementWritesTheLast100HistoryPointsAsTimeDeltas() {
        List<SCTXTraceLocation> points = new ArrayList<>();
        for (int i = 0; i < 101; i++) {
            SCTXTraceLocation p = new SCTXTraceLocation();
            p.setLocation(new LatLng(39.9, 116.4));
            p.setSpeed(36);
            // Points are 2000 ms apart from 10000 ms: 101 of them, one more than the element
            // writes.
            p.setLocatetime(10000L + i * 2000L);
            points.add(p);
        }
        TsApiElement element = new TsApiElement();
        element.setRouteId("r1");
        element.setHistoryPoints(points);
        String text = element.toString();
        assertTrue(text, text.startsWith("<routeId>r1</routeId><pickupPointType>0</pickupPointType>"));
        // Worked: point 0 is dropped and point 1 (12000 ms) is written first with tm 12, its time
        // in seconds. The next point has tm 2, the 2000 ms gap. Speed 36 is written as 10.0 (36 /
        // 3.6), x is the longitude and y the latitude.
        assertTrue(text, text.contains("<historyPoints><hp ag=\"0.0\" sp=\"10.0\" tm=\"12\" x=\"116.4\" y=\"39.9\"/>"
                + "<hp ag=\"0.0\" sp=\"10.0\" tm=\"2\""));
        // Splitting on "<hp " yields one more piece than there are tags, so 100 tags were written.
        assertEquals(100, text.split("<hp ").length - 1);
        assertTrue(text, text.endsWith("<ferry>0</ferry><routeUserType>0</routeUserType>"
                + "<disableEndDispatch>1</disableEndDispatch><BizScene>0</BizScene>"));
    }

    @Test
    public void statisticEventGoesToTheStatisticsChannel() throws Exception {
        StatisticReporter.reportNeedCalculate(RuntimeEnvironment.getApplication(), "o", 1, new LatLng(39.9, 116.4), true);
        List<EventRecord> events = NaviEnvironment.getEvents();
        EventRecord last = events.get(events.size() - 1);
        // The need-calculate statistic is recorded under event code O011.
        assertEquals("O011", last.getEventCode());
        JSONObject payload = new JSONObject(last.getPayload());
        assertEquals("o", payload.getString("orderId"));
        // The position is written longitude first, and the true flag as the string "1".
        assertEquals("116.4,39.9", payload.getString("position"));
        assertEquals("1", payload.getString("isNeedCalculate"));
    }

    @Test
    public void routeStateSurvivesAParcel() {
        RouteState state = new RouteState();
        state.setStatus(3);
        RouteTrafficInfo route = new RouteTrafficInfo();
        route.setRouteId("r1");
        route.setPoints(Arrays.asList(new LatLng(39.9, 116.4), new LatLng(39.91, 116.4)));
        route.setSegments(SCTXUtil.parseTrafficStatus("1-2"));
        state.setTrafficInfos(Collections.singletonList(route));
        state.setRelayOrderInfo(new SCTXRelayOrderInfo("next", new LatLng(39.92, 116.41)));
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The write leaves the parcel positioned at its end, so reading must restart from position
        // 0.
        parcel.setDataPosition(0);
        RouteState copy = RouteState.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(3, copy.getStatus());
        RouteTrafficInfo copied = copy.getTrafficInfos().get(0);
        assertEquals("r1", copied.getRouteId());
        assertEquals(route.getPoints(), copied.getPoints());
        // "1-2" is a single segment of level 2, and after the parcel it must still be the first
        // texture segment's congestion level.
        assertEquals(2, copied.getTextureSegments().get(0).congestionLevel);
        assertEquals(new LatLng(39.92, 116.41), copy.getRelayOrderInfo().getStartPosition());
    }

    @Test
    public void objModelGivesCornersWithFlippedTextureRows() {
        // Three vertices, three texture coordinates and one triangle face that uses them in order.
        String obj = "v 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0.5 0.25\nvt 1 0\nvt 0 1\nf 1/1/1 2/2/1 3/3/1\n";
        List<Float> xyz = new ArrayList<>();
        List<Float> uv = new ArrayList<>();
        ObjModelLoader.loadObj(new ByteArrayInputStream(obj.getBytes(StandardCharsets.UTF_8)), xyz, uv);
        // One face gives 3 corners of x, y, z: 9 floats.
        assertEquals(9, xyz.size());
        // Worked: each texture v is flipped to 1 - v, so (0.5, 0.25) becomes (0.5, 0.75), (1, 0)
        // becomes (1, 1) and (0, 1) becomes (0, 0).
        assertEquals(Arrays.asList(0.5f, 0.75f, 1f, 1f, 0f, 0f), uv);
    }

    @Test
    public void foregroundAndBackgroundFollowStartedActivities() {
        List<String> events = new ArrayList<>();
        ActivityLifecycleMonitor.getInstance().register(RuntimeEnvironment.getApplication(),
                new ActivityLifecycleMonitor.ForegroundListener() {
                    @Override
                    public void onForeground() {
                        events.add("fg");
                    }

                    @Override
                    public void onBack() {
                        events.add("bg");
                    }
                });
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).create().start();
        a.stop();
        // Two started activities report foreground only once, and stopping one while the other is
        // still started reports nothing.
        assertEquals(Collections.singletonList("fg"), events);
        // Stopping the last started activity is what reports background.
        b.stop();
        assertEquals(Arrays.asList("fg", "bg"), events);
    }

    @Test
    public void pickupRouteCalculationStartsItsTiming() throws Exception {
        // The log manager is set up before the calculation is logged.
        SLogManager.getInstance().initSLog(RuntimeEnvironment.getApplication());
        SLogCore.getInstance().calculateLog("o1", 1, "pickup", "t", "m");
        long end = System.currentTimeMillis() + 5000;
        // The timing entry may be added off the test thread, so the map is polled for up to 5 s.
        while (!SPerfLog.sPerfLogEntityMap.containsKey("pickUpTiming_android")) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void carIsMatchedOntoTheRouteOnlyWhenHeadingAlongIt() {
        // The route runs due north along longitude 116.4, so its bearing is 0.
        List<LatLng> route = Arrays.asList(new LatLng(39.900, 116.4), new LatLng(39.901, 116.4), new LatLng(39.902, 116.4));
        assertEquals(0f, SCTXUtil.calculateBearing(route.get(0), route.get(1)), 0.01f);
        RouteState state = new RouteState();
        // The car sits between points 1 and 2, slightly east of the line, heading 2 degrees, close
        // to the route's bearing.
        state.setPosition(new LatLng(39.9015, 116.40005));
        state.setBearing(2f);
        LocationMatch2 match = SCTXUtil.matchLocationOnPath(route, state, false, false, null);
        assertEquals(1, match.getIndex());
        assertTrue(match.isOnRoute());
        assertEquals(116.4, match.getPosition().longitude, 1e-9);
        // The matched position is the projection onto the line: the longitude snaps to 116.4 and
        // the latitude is unchanged.
        assertEquals(39.9015, match.getPosition().latitude, 1e-9);

        // Heading 180, against the route, yields no match at all.
        state.setBearing(180f);
        assertEquals(null, SCTXUtil.matchLocationOnPath(route, state, false, false, null));
    }
}
