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
import com.amap.sctx.passenger.net.PassengerNetManager;
import com.amap.sctx.request.track.query.TrackQueryParams;
import com.amap.sctx.request.track.query.TrackQueryRequest;
import com.amap.sctx.request.track.query.TrackQueryResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        server = SctxServer.start(0);
        server.signer = app;
        CoreConfig.useCustomUrl = true;
        CoreConfig.customTsApiUrl = server.url();
        CoreConfig.customShareApiUrl = server.url();
        CoreConfig.testKey = "k";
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
        Map<String, String> sent = server.requestsTo("v1/traffic/track/query").get(0).params;
        assertEquals("k", sent.get("key"));
        assertNotNull(sent.get("scode"));
    }

    @Test
    public void serviceErrorCodeIsThrownAfterTheRetries() {
        CoreConfig.testKey = null;
        TrackQueryRequest request = new TrackQueryRequest(app, params());
        request.retryCount = 2;
        try {
            request.execute();
            throw new AssertionError("no error");
        } catch (SctxException e) {
            assertEquals(10001, e.getErrorCode());
        }
        assertEquals(2, server.requests.size());
    }

    @Test
    public void polledTrackReachesTheHandler() throws Exception {
        List<Message> got = new CopyOnWriteArrayList<>();
        PassengerNetManager manager = new PassengerNetManager();
        manager.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        manager.queryRouteTrack(params());
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2000, got.get(0).what);
        TrackQueryResult result = got.get(0).getData().getParcelable("p_result");
        assertTrue(result.trackQuery.points.size() == 2);
    }
}
