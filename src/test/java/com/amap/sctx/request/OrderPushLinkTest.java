/*
 * Tests the passenger's push link end to end against two local stubs, a push server and an
 * SctxServer, with CoreConfig pointing the push, keep-alive and WebSocket URLs at them. setUp
 * creates a PassengerNetManager for order o1 and keeps broadcasting a connectivity change until
 * handler message 1000 has arrived and isPushConnected reports true. The tests publish pushes and
 * wait for the matching handler messages, cut and restore the network, exchange messages with a
 * second push client standing in for the driver, send positions over the WebSocket link, and check
 * the reconnect after a refused upload. Because has advances the shadow clock each time it is
 * called, waiting also moves time forward.
 */
package com.amap.sctx.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.apush.ApushClient;
import com.amap.api.maps.model.LatLng;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.passenger.net.PassengerNetManager;
import com.amap.sctx.request.push.alert.PushAlert;
import com.amap.sctx.request.push.exchange.ExchangeMessageUtil;
import com.amap.sctx.request.push.exchange.ExchangeResult;
import com.amap.sctx.request.track.query.TrackQueryResult;
import com.amap.sctx.request.userinfo.upload.LocationReport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.PushServer;
import stubs.server.SctxServer;

@RunWith(RobolectricTestRunner.class)
public class OrderPushLinkTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Message> got = new CopyOnWriteArrayList<>();
    private SctxServer server;
    private PushServer push;
    private PassengerNetManager passenger;

    @Before
    public void setUp() throws Exception {
        push = PushServer.start(0);
        push.pollMillis = 300;
        server = SctxServer.start(0);
        server.signer = app;
        server.push = push;
        CoreConfig.useCustomUrl = true;
        CoreConfig.customTsApiUrl = server.url();
        CoreConfig.customShareApiUrl = server.url();
        CoreConfig.testKey = "k";
        CoreConfig.testMode = true;
        CoreConfig.pushUrl = push.url();
        CoreConfig.pushKey = "sctx_test";
        CoreConfig.debugEnabled = true;
        // The keep-alive URL is the push stub's kpalive path, the same path the driver client in
        // the exchange test connects to.
        CoreConfig.prodUrl = push.url() + "v1/push/kpalive";
        // replace swaps the scheme of the stub's URL to ws; connects() later counts requests on
        // this same path.
        CoreConfig.testWebSocketUrl = server.url().replace("http", "ws") + "ws/openapi/driver/sdk";

        passenger = new PassengerNetManager();
        passenger.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        passenger.setOrderProperty(new OrderProperty(0, "o1"));
        // The broadcast is re-sent on every poll, and each has call advances the main looper,
        // until the link reports itself up.
        await(() -> {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            return has(1000) && passenger.isPushConnected();
        });
    }

    @After
    public void tearDown() {
        // The manager is released before the stubs stop, and the static CoreConfig flags are reset
        // so later tests start clean.
        passenger.release();
        server.stop();
        push.stop();
        CoreConfig.useCustomUrl = false;
        CoreConfig.testKey = null;
        CoreConfig.testMode = false;
        CoreConfig.debugEnabled = false;
    }

    private boolean has(int what) {
        // idleFor advances the shadow clock by 100 ms and runs any messages that have become due
        // before the scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (Message m : got) {
            if (m.what == what) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does not idle the looper; it is only called after has has already seen the message.
     */
    private <T> T result(int what) {
        for (Message m : got) {
            if (m.what == what) {
                return m.getData().getParcelable("p_result");
            }
        }
        throw new AssertionError("no message " + what);
    }

    /**
     * Polls every 25 ms for at most 2400 rounds, roughly a minute, then asserts once more so a
     * timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pushesOfTheOrderReachTheHandler() throws Exception {
        Map<String, String> me = Map.of("orderId", "o1", "userType", "0");
        // The push stub must deliver this push to exactly one session, the manager's own, matched
        // by order id and user type.
        assertEquals(1, push.publish(me, "sctx_test", "0", "{\"dataType\":\"0_2\",\"data\":{}}"));
        await(() -> has(1004));

        // buildAlertJson carries code 3008 and its detail text, and the handler must receive them
        // as a PushAlert in message 1005.
        push.publish(me, "sctx_test", "0", ExchangeMessageUtil.buildAlertJson("c1", 0, 3008, "no route"));
        await(() -> has(1005));
        PushAlert alert = result(1005);
        assertEquals(3008, alert.getErrorCode());
        assertEquals("no route", alert.getDetail());

        // A pushed track payload must trigger both message 1002 and a track result as 2000, with
        // the pushed string's two points.
        push.publish(me, "sctx_test", "0", "{\"dataType\":\"0_1\",\"data\":{\"position\":\"116.2,39.2\","
                + "\"points\":\"116.2,39.2;116.3,39.3\",\"orderstatus\":3}}");
        await(() -> has(1002) && has(2000));
        assertEquals(2, ((TrackQueryResult) result(2000)).trackQuery.points.size());
    }

    @Test
    public void pushSentWhileTheLinkIsDownArrivesAsUnread() throws Exception {
        // The sessions are dropped before publishing, so the push is sent while the link is down
        // and only arrives once the manager has reconnected.
        push.dropSessions();
        push.publish(Map.of("orderId", "o1", "userType", "0"), null, "0", "{\"dataType\":\"0_2\",\"data\":{}}");

        await(() -> has(1001) && has(1004));
        // List.copyOf takes a snapshot, so frames arriving during the stream do not disturb it;
        // the reconnect must have sent a frame holding reqUnReadMsg and sctx_test,1.
        assertTrue(List.copyOf(push.received).stream().anyMatch(f -> f.contains("\"reqUnReadMsg\"") && f.contains("sctx_test,1")));
    }

    @Test
    public void networkLossPausesThePushLinkAndItsReturnResumesIt() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo up = cm.getActiveNetworkInfo();
        // A null active network plus the broadcast makes the manager see no connection; the stub
        // must then receive the frame 0:: and the handler message 1001.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> has(1001));
        assertTrue(push.received.contains("0::"));

        // Cleared so the 1000 message from setUp does not satisfy the wait for the resumed link.
        got.clear();
        shadowOf(cm).setActiveNetworkInfo(up);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> has(1000));
    }

    @Test
    public void exchangeMessageReachesTheOrdersOtherSide() throws Exception {
        List<JSONObject> driverGot = new CopyOnWriteArrayList<>();
        // A second push client on the same order with userType 1 and userId d1 stands in for the
        // other side; its listener collects every event it gets.
        ApushClient driver = ApushClient.getInstance(push.url(), "sctx_test",
                push.url() + "v1/push/kpalive?orderId=o1&userType=1&userId=d1", null, null, null,
                (c, event, ack) -> driverGot.add(event), null, null, null, null);
        await(driver::isConnected);

        passenger.postExchangeMessage(ExchangeMessageUtil.buildAlertJson("c2", 0, 3007, "ok"));
        await(() -> has(2004));
        assertEquals(10000, ((ExchangeResult) result(2004)).errorCode);
        await(() -> !driverGot.isEmpty());
        // The event's arg field is itself a JSON string, so it is parsed again to read the
        // dataType.
        assertTrue(new JSONObject(driverGot.get(0).getString("arg")).getString("dataType").equals("dt_alert"));
        driver.close();

        passenger.postExchangeCommand(0, "done", "c2");
        await(() -> !server.requestsTo("v1/push/exchange/command/reply").isEmpty());
        // The command reply goes to the stub as a request whose body JSON must carry the command
        // id c2.
        JSONObject reply = new JSONObject(server.requestsTo("v1/push/exchange/command/reply").get(0).bodyText());
        assertEquals("c2", reply.getString("cmdId"));
    }

    @Test
    public void ownPositionGoesOverTheWebSocketLink() throws Exception {
        LocationReport me = new LocationReport();
        me.setUserId("o1");
        me.setLocation(new LatLng(39.3, 116.3));
        passenger.uploadPassengerPosition(me, null);

        await(() -> server.orders.containsKey("o1") && server.orders.get("o1").has("passenger"));
        SctxServer.Request sent = server.requestsTo("v1/traffic/track/userinfo/upload").get(0);
        // The upload must carry b64=1 on the userinfo upload path.
        assertEquals("1", sent.params.get("b64"));
    }

    private long connects() {
        // Counts only WebSocket requests whose body contains "connect", so uploads on the link are
        // not counted.
        return server.requestsTo("ws/openapi/driver/sdk").stream().filter(r -> r.bodyText().contains("\"connect\"")).count();
    }

    @Test
    public void failedUploadOnTheLinkReconnectsAfterAMinute() throws Exception {
        // Requests whose body contains "message" throw, while every other request gets errcode
        // 10000, so the connect succeeds and the upload fails.
        server.handle("ws/openapi/driver/sdk", r -> {
            if (r.bodyText().contains("\"message\"")) {
                throw new IllegalStateException("upload refused");
            }
            return "{\"errcode\":10000}";
        });
        LocationReport me = new LocationReport();
        me.setUserId("o1");
        me.setLocation(new LatLng(39.3, 116.3));
        passenger.uploadPassengerPosition(me, null);
        await(() -> !passenger.isPushConnected());
        // After the short pause there must still be exactly one connect, so the link does not
        // reconnect at once after the failure.
        Thread.sleep(200);
        assertEquals(1, connects());

        // Moves the shadow clock 61 seconds ahead, past one minute, after which a second connect
        // must follow.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        await(() -> connects() == 2);
    }
}
