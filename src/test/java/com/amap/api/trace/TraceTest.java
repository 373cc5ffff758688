/*
 * Drives the vehicle trace uploader against a local stub tracking server under Robolectric,
 * feeding simulated GPS fixes and recording each upload callback as a short string. Each test
 * starts a fresh server and manager in setup, which points the test endpoint at the stub and
 * starts tracing for vehicle "v1". Setup then waits until a GPS location request is registered, so
 * fixes sent afterwards reach the manager. Teardown stops and destroys the manager and clears the
 * test-environment flag, so static config does not leak into other tests.
 */
package com.amap.api.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.trace.model.OrderInfo;
import com.amap.api.trace.model.UploadErrorInfo;
import com.amap.api.trace.model.VehicleInfo;
import com.amap.api.feedback.ApiKey;
import com.amap.api.trace.tracecore.LocTraceManager;
import com.amap.sctx.core.CoreConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.SctxServer;

@RunWith(RobolectricTestRunner.class)
public class TraceTest {
    private SctxServer server;
    private LocTraceManager trace;
    /**
     * Synchronized because upload callbacks may add entries while the test thread polls the size
     * and reads the contents.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startTrace() throws Exception {
        // Port 0 lets the stub pick a free port, which url() then reports for the endpoint below.
        server = SctxServer.start(0);
        server.signer = RuntimeEnvironment.getApplication();
        ApiKey.set("k");
        CoreConfig.isTestEnv = true;
        CoreConfig.testTsApiUrl = server.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        trace = new LocTraceManager(RuntimeEnvironment.getApplication());
        trace.setUploadListener(new UploadListener() {
            @Override public void onLocationFail(int code, String info, String detail) {
                results.add("fail " + code);
            }

            @Override public void onUploadFinished(int errorType, int dataType, String json, UploadErrorInfo error) {
                // Entries read "errorType dataType errorCode"; for example "0 1 10000" is the
                // first vehicle upload in the happy-path test.
                results.add(errorType + " " + dataType + " " + error.getErrorCode());
            }
        });
        trace.startTrace(new VehicleInfo("v1", 1));
        // startTrace registers the GPS request asynchronously, so poll up to 250 × 20 ms = 5 s
        // before any test simulates a fix.
        for (int i = 0; i < 250 && shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            Thread.sleep(20);
        }
    }

    @After
    public void stop() {
        trace.stopTrace();
        trace.destroy();
        CoreConfig.isTestEnv = false;
        server.stop();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(l);
        // Idling the main looper delivers the listener callbacks that simulateLocation queued
        // there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 200 × 50 ms = 10 s and returns silently on timeout; the following assertion
     * reports any shortfall.
     */
    private void awaitResults(int n) throws InterruptedException {
        for (int i = 0; i < 200 && results.size() < n; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void fixesAndOrderChangesAreUploaded() throws Exception {
        fix(39.90923, 116.397428);
        awaitResults(1);
        trace.setOrderInfo(new OrderInfo("o1", 1));
        awaitResults(2);
        // One vehicle upload (data type 1) for the fix, then one order upload (data type 2)
        // triggered by setOrderInfo.
        assertEquals("[0 1 10000, 0 2 10000]", results.toString());
        JSONObject vehicle = server.vehicles.get("v1").getJSONObject(0);
        // The server stores coordinates longitude first, so lat 39.90923, lng 116.397428 becomes
        // "116.397428,39.90923".
        assertEquals("116.397428,39.90923", vehicle.getString("location"));
        assertEquals("v1", vehicle.getString("vehicleID"));
        assertEquals(1, vehicle.getInt("locationtype"));
        JSONObject order = server.orders.get("o1").getJSONObject("orderStatus");
        assertEquals("o1", order.getString("orderId"));
        assertEquals("116.397428,39.90923", order.getString("vehicleLocation"));
    }

    @Test
    public void tracingRestartsWhenStartFollowsStop() throws Exception {
        AMapLocationClient stopped = trace.locationClient;
        trace.stopTrace();
        trace.startTrace(new VehicleInfo("v1", 1));
        // A restart is complete only once a new location client, not the stopped one, exists and
        // GPS updates are requested again.
        for (int i = 0; i < 250 && (trace.locationClient == null || trace.locationClient == stopped
                || shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()); i++) {
            Thread.sleep(20);
        }
        fix(39.90923, 116.397428);
        awaitResults(1);
        assertEquals("[0 1 10000]", results.toString());
    }

    @Test
    public void destroyingWhileTracingStopsTheLocationUpdates() throws Exception {
        trace.destroy();
        // Removal of the GPS request may lag destroy(), so poll up to 5 s before asserting that
        // none is left.
        for (int i = 0; i < 250 && !shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void unreachableServiceIsReportedAsNetworkError() throws Exception {
        // Nothing listens on port 1 of localhost, so the connection is refused, giving error type
        // 1 with code 0 and no stored vehicle.
        CoreConfig.testTsApiUrl = "http://127.0.0.1:1/";
        fix(39.9, 116.4);
        awaitResults(1);
        assertEquals("[1 1 0]", results.toString());
        assertTrue(server.vehicles.isEmpty());
    }
}
