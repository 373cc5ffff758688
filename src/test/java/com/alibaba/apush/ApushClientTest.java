/*
 * Robolectric tests run ApushClient against a local PushServer stub. setUp starts the stub on a
 * free port and builds a client whose callbacks append tagged strings to seen. It waits for the
 * first connection before each test. The tests then trigger server or client actions and poll seen
 * or the server's received frames for the expected result. tearDown closes the client before
 * stopping the server.
 */
package com.alibaba.apush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.PushServer;

@RunWith(RobolectricTestRunner.class)
public class ApushClientTest {
    private PushServer server;
    private ApushClient client;
    /**
     * Callbacks append from the client's threads while the test thread reads, so a copy-on-write
     * list avoids concurrent-modification failures.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() then reports the one chosen.
        server = PushServer.start(0);
        server.pollMillis = 300;
        // Each callback appends a tag to seen: messages as msgType:arg, connections as
        // connected:uid,ecnt, reconnections as reconnected:uid, and disconnects as disconnected.
        // Tests wait on exact strings such as 0:hello.
        client = ApushClient.getInstance(server.url(), "A", server.url() + "v1/push/kpalive?userId=u1", null, null,
                null, (c, event, ack) -> seen.add(event.optString("msgType") + ":" + event.optString("arg")),
                (c, uid, ecnt) -> seen.add("connected:" + uid + "," + ecnt),
                (c, uid, ecnt) -> seen.add("reconnected:" + uid),
                c -> seen.add("disconnected"), null);
        // The user id u1 comes from the keep-alive URL's userId parameter, and no reconnection
        // should have happened yet, hence the ecnt value of 0.
        await(() -> seen.contains("connected:u1,0"));
    }

    @After
    public void tearDown() {
        client.close();
        server.stop();
    }

    /**
     * Polls up to 400 times at 50 ms, about 20 seconds, then asserts once more, so a condition
     * never met fails the test instead of hanging it.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void receivesAcksAndPullsUnreadMessages() throws Exception {
        assertTrue(client.isConnected());
        // Publishes to user u1 under app A and expects the stub to report a count of 1.
        assertEquals(1, server.publish(Map.of("userId", "u1"), "A", "0", "hello"));
        await(() -> seen.contains("0:hello"));
        // List.copyOf takes a snapshot first, because the server keeps adding frames while the
        // stream is walked.
        await(() -> List.copyOf(server.received).stream().anyMatch(f -> f.contains("ackMsg") && f.contains("\"msgId\":\"m2\"")));

        client.reqUnReadMsgCount();
        // The unread-count reply comes back through the message callback as msgType
        // reqUnReadMsgCount with arg 0.
        await(() -> seen.contains("reqUnReadMsgCount:0"));
    }

    @Test
    public void subscribesTopicsAndRenewsAnExpiredToken() throws Exception {
        client.subscribeTopic("T");
        // Waits until the stub has received a subscribe frame that mentions A_t_T before
        // publishing to topic T.
        await(() -> List.copyOf(server.received).stream().anyMatch(f -> f.contains("subscribeTopicMsg") && f.contains("A_t_T")));
        server.publishTopic("A", "T", "news", "x");
        await(() -> seen.contains("news:x"));

        // The stub marks tokens expired and then drops sessions, so the client must disconnect,
        // fetch a new token and reconnect on its own.
        server.expireTokens();
        server.dropSessions();
        await(() -> seen.contains("reconnected:u1"));
        assertTrue(seen.contains("disconnected"));
        // Expects exactly three token requests in the stub's log after the renewal.
        assertEquals(3, server.tokenRequests.size());
        assertTrue(client.isConnected());
    }

    @Test
    public void closeEndsTheSession() throws Exception {
        client.close();
        // Checks the stub's received list for the exact frame 0:: after close().
        await(() -> server.received.contains("0::"));
    }
}
