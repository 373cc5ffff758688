/*
 * Runs each request type synchronously against the SctxServer stub and checks answers the stub
 * builds from uploads made earlier in the same test. Passenger positions feed the car-pool query
 * and the user info request, an order info upload is read back from the stub's stored order, a
 * bound route id shows up in the render data, the whitelist mirrors the stub's shareApiPaths, and
 * two vehicle uploads produce a track of the matching length. Setup points the static CoreConfig
 * URLs at the stub and sets a test key, and tearDown resets the flags.
 */
package com.amap.sctx.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.request.aosUserInfo.UserInfoRequest;
import com.amap.sctx.request.cloud.CloudUrlConfigRequest;
import com.amap.sctx.request.orderinfo.OrderInfoParcel;
import com.amap.sctx.request.orderinfo.OrderInfoUploadHandler;
import com.amap.sctx.request.orderinfo.OrderInfoUploadParams;
import com.amap.sctx.request.renders.DrivingRendersRequest;
import com.amap.sctx.request.renders.RenderData;
import com.amap.sctx.request.renders.RendersRequestParam;
import com.amap.sctx.request.selectroute.upload.RouteIdUploadParams;
import com.amap.sctx.request.selectroute.upload.RouteIdUploadRequest;
import com.amap.sctx.request.userinfo.query.QueryIds;
import com.amap.sctx.request.userinfo.query.QueryUserInfoRequest;
import com.amap.sctx.request.userinfo.query.UserInfoQuery;
import com.amap.sctx.request.userinfo.upload.LocationReport;
import com.amap.sctx.request.userinfo.upload.UploadLocationRequest;
import com.amap.sctx.request.vehicle.VehicleGroup;
import com.amap.sctx.request.vehicle.VehicleHolder;
import com.amap.sctx.request.vehicle.VehicleInfo2;
import com.amap.sctx.request.vehicle.VehicleUploadRequest;
import com.amap.sctx.request.vehicletrack.TrackQuery;
import com.amap.sctx.request.vehicletrack.TrackResult;
import com.amap.sctx.request.vehicletrack.VehicleTrackRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SctxServer;

@RunWith(RobolectricTestRunner.class)
public class RequestTypesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SctxServer server;

    @Before
    public void setUp() throws Exception {
        server = SctxServer.start(0);
        server.signer = app;
        CoreConfig.useCustomUrl = true;
        CoreConfig.customTsApiUrl = server.url();
        CoreConfig.customShareApiUrl = server.url();
        CoreConfig.testKey = "k";
    }

    @After
    public void tearDown() {
        server.stop();
        CoreConfig.useCustomUrl = false;
        CoreConfig.testKey = null;
    }

    /**
     * Uploads one position per call for the given order and sub-order; the car-pool test calls it
     * twice under the same order id.
     */
    private void passenger(String id, String subOrderId, LatLng at) throws Exception {
        LocationReport report = new LocationReport();
        report.setUserId(id);
        report.setSubOrderId(subOrderId);
        report.setLocation(at);
        new UploadLocationRequest(app, report).execute();
    }

    @Test
    public void carPoolQueryAndUserIdAnswerFromThePassengersPositions() throws Exception {
        passenger("o1", "s1", new LatLng(39.1, 116.1));
        passenger("o1", "s2", new LatLng(39.2, 116.2));

        // The two uploads under order o1 with sub-orders s1 and s2 must come back as two entries.
        UserInfoQuery pool = new QueryUserInfoRequest(app, new QueryIds("o1")).execute().userInfoQuery;
        assertEquals(2, pool.userInfos.size());
        assertEquals("o1", new UserInfoRequest(app, "o1").execute().adiu);
    }

    @Test
    public void orderInfoUploadIsKeptDecrypted() throws Exception {
        OrderInfoUploadParams order = new OrderInfoUploadParams();
        order.orderId = "o1";
        order.driverPosition = new LatLng(39.1, 116.1);
        new OrderInfoUploadHandler(app, new OrderInfoParcel(order)).uploadOrder();

        // The stub keeps the driver position as longitude,latitude, so LatLng(39.1, 116.1) reads
        // back as 116.1,39.1.
        assertEquals("116.1,39.1", server.orders.get("o1").getJSONObject("orderInfo").getString("driverPosition"));
    }

    @Test
    public void rendersCarryTheBoundRoute() throws Exception {
        RouteIdUploadParams bind = new RouteIdUploadParams();
        bind.setOrderId("o1");
        bind.setRouteId("r7");
        new RouteIdUploadRequest(app, bind).execute();
        RendersRequestParam ask = new RendersRequestParam();
        ask.setOrderId("o1");

        RenderData data = new DrivingRendersRequest(app, ask).execute().renderData;
        assertEquals(1, data.getRouteCorrelations().size());
        // Only checks that the correlation's string form contains the bound id r7.
        assertTrue(data.getRouteCorrelations().get(0).toString().contains("r7"));
    }

    @Test
    public void whitelistComesFromTheService() throws Exception {
        // The whitelist is whatever this list holds, so adding one path must yield a one-element
        // list.
        server.shareApiPaths.add("v1/traffic/track/query");

        assertEquals("[v1/traffic/track/query]",
                new CloudUrlConfigRequest(app).execute().config.getUrlPattern().getWhiteUrls().toString());
    }

    @Test
    public void fleetUploadsMakeTheVehicleTrack() throws Exception {
        VehicleGroup group = new VehicleGroup();
        LatLng a = new LatLng(39.1, 116.1), b = new LatLng(39.1, 116.2);
        for (LatLng at : new LatLng[] {a, b}) {
            VehicleInfo2 car = new VehicleInfo2();
            car.vehicleId = "v1";
            car.orderId = "o1";
            car.location = at;
            // Timestamps 1000 and 2000 both fall inside the query window of 0 to 5000 set below.
            car.timestamp = at == a ? 1000 : 2000;
            group.vehicles.add(car);
        }
        new VehicleUploadRequest(app, new VehicleHolder(group)).execute();
        TrackQuery query = new TrackQuery();
        query.setVehicleId("v1");
        query.setOrderId("o1");
        query.setStartTime(0);
        query.setEndTime(5000);

        TrackResult track = new VehicleTrackRequest(app, query, false).execute();
        // The expected length is the straight-line distance from a to b, 0.1 degree of longitude
        // at latitude 39.1, roughly 8.6 km, cast to long to match the track's distance.
        assertEquals((long) AMapUtils.calculateLineDistance(a, b), track.getData().getDistance());
    }
}
