/*
 * Robolectric tests for the location SDK's upload path. They cover how ClampedConfig bounds a
 * caller's strategy values, which tunnel-type commands the parser accepts, and when the batch
 * buffer flushes. They also check that tunnel records are stored, uploaded to a local stub collect
 * server and then cleared, and how the upload controller retries. Most tests start LocationSdk and
 * drive queued work by idling the main looper, some with short real sleeps so background threads
 * can progress. The helpers await, tick and checkUntil loop until a condition holds or a 10 second
 * wall-clock limit passes, and onWifi marks the active network as Wi-Fi before the SDK starts.
 */
package com.amap.location.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.location.sdk.LocationSdk;
import com.amap.location.support.AmapContext;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.upload.UploadController;
import com.amap.location.upload.UploadResult;
import com.amap.location.tunnel.command.CommandParser;
import com.amap.location.tunnel.command.TunnelTypeCommand;
import com.amap.location.upload.strategy.UploadStrategy;
import com.amap.location.support.AmapContext;
import com.amap.location.upload.batch.BatchBuffer;
import com.amap.location.uptunnel.config.ChannelSender;
import com.amap.location.uptunnel.config.ClampedConfig;
import com.amap.location.uptunnel.db.UptunnelDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import stubs.server.CollectServer;

@RunWith(RobolectricTestRunner.class)
public class UpTunnelTest {
    /** The caller's upload settings: given values, every network allowed. */
    static final class Strategy implements UploadStrategy {
        /**
         * Each field is returned unchanged by the getters below, so a test can feed ClampedConfig
         * values outside its bounds and read back what it keeps.
         */
        long interval;
        long timeout;
        int maxCount;
        long batch;
        long retry;

        /**
         * Argument order is interval, timeout, maxCount, batch, retry; the tests below rely on
         * this order when reading their literals.
         */
        Strategy(long interval, long timeout, int maxCount, long batch, long retry) {
            this.interval = interval;
            this.timeout = timeout;
            this.maxCount = maxCount;
            this.batch = batch;
            this.retry = retry;
        }

        public boolean isEnabled() { return true; }
        public long getFlushInterval() { return interval; }
        public long getBatchSize() { return batch; }
        public long getMinInterval() { return 0; }
        /**
         * The same interval also serves as the flush interval and the per-network interval, so one
         * constructor value drives all three.
         */
        public long getMaxInterval() { return interval; }
        public long getIntervalByNetwork(int networkType) { return interval; }
        /**
         * The per-network limit is fixed at 1000 whatever the interval, timeout or count passed
         * in.
         */
        public long getLimitByNetwork(int networkType) { return 1000; }
        public long getTimeout() { return timeout; }
        public long getDelayOnFailure() { return retry; }
        public boolean isScreenOnRequired() { return false; }
        public int getMaxCount() { return maxCount; }
        public long getRetryInterval() { return retry; }
        public boolean isNetworkAllowed(int networkType) { return true; }
        public void reset() { }
    }

    @Test
    public void strategyValuesAreClampedToTheirBounds() {
        // Worked low case: interval 1 comes back as a 60000 ms max interval, timeout 0 as 1000,
        // max count 5 as 1000, and retry -1 as 0.
        ClampedConfig low = new ClampedConfig(new Strategy(1, 0, 5, 1, -1));
        assertEquals(60000, low.getMaxInterval());
        assertEquals(1000, low.getTimeout());
        assertEquals(1000, low.getMaxCount());
        assertEquals(0, low.getRetryInterval());
        // At the largest long and int inputs the values are capped at 86400000 ms (24 h) for the
        // interval, 3600000 ms (1 h) for the timeout, and 600000 for the count.
        ClampedConfig high = new ClampedConfig(new Strategy(Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 1, 1));
        assertEquals(86400000, high.getMaxInterval());
        assertEquals(3600000, high.getTimeout());
        assertEquals(600000, high.getMaxCount());
    }

    @Test
    public void commandsAreParsedForTheLogTunnelsOnly() {
        // A command built for type 3 parses back to a TunnelTypeCommand carrying 3, while the one
        // built for type 5 parses to null.
        assertEquals(3, ((TunnelTypeCommand) CommandParser.parse(TunnelTypeCommand.buildTunnelCommand(3)))
                .getTunnelType());
        assertNull(CommandParser.parse(TunnelTypeCommand.buildTunnelCommand(5)));
    }

    static final class Item implements BatchBuffer.BufferItem {
        /**
         * Every item reports size 40, so the listener's threshold of 100 is crossed by size, not
         * by item count.
         */
        public long getSize() { return 40; }
    }

    /** A buffer on the SDK's main looper that flushes at 100 items or 5 s, noting each flush's size. */
    private static BatchBuffer<Item> startBuffer(final List<Integer> flushes) {
        BatchBuffer<Item> buffer = new BatchBuffer<Item>();
        // The listener only records how many items each flush delivered, so the tests compare
        // lists of batch sizes.
        buffer.start(new BatchBuffer.BufferListener<Item>() {
            public void onFlush(ArrayList<Item> items) { flushes.add(items.size()); }
            public long getThreshold() { return 100; }
            public long getDelay() { return 5000; }
            public boolean shouldFlush(long size) { return size > 0; }
            public void onStart() { }
            public void onStop() { }
        }, AmapContext.getHandlerThreadManager().getMainAmapLooper());
        return buffer;
    }

    @Test
    public void batchBufferFlushesAtItsThresholdOrAfterItsDelay() {
        LocationSdk.start(RuntimeEnvironment.getApplication());
        final List<Integer> flushes = new ArrayList<Integer>();
        BatchBuffer<Item> buffer = startBuffer(flushes);
        // Worked: sizes add up 40, 80, 120, so the third item passes the 100 threshold and those
        // three flush together, while the fourth is left for the 5000 ms delay.
        for (int i = 0; i < 4; i++) {
            buffer.add(new Item());
        }
        // idle runs only the tasks already due, without moving the clock, so the delayed flush
        // must not have fired yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(3), flushes);
        // Moving the shadow clock 5 s lets the delay expire, and the leftover single item flushes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(java.util.Arrays.asList(3, 1), flushes);
    }

    @Test
    public void batchBufferStoppedFromAnotherThreadFlushesWhatWasQueued() throws Exception {
        LocationSdk.start(RuntimeEnvironment.getApplication());
        final List<Integer> flushes = new ArrayList<Integer>();
        final BatchBuffer<Item> buffer = startBuffer(flushes);
        // The adds and the stop happen off the looper thread; the test expects stop to hand over
        // the two queued items in a single flush of 2.
        Thread producer = new Thread(() -> {
            buffer.add(new Item());
            buffer.add(new Item());
            buffer.stop();
        });
        producer.start();
        // Joining first makes sure all three calls are made before the main looper is idled.
        producer.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(2), flushes);
    }

    /**
     * Each pass moves the main looper on 200 ms of virtual time and sleeps 20 ms of real time so
     * other threads can run, failing after 10 s of wall-clock time.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    @Test
    public void recordsAreStoredRoutedUploadedAndCleared() throws Exception {
        LocationSdk.start(RuntimeEnvironment.getApplication());
        CollectServer server = new CollectServer(0);
        // The upload URL is a static field, so every later upload in this process goes to this
        // stub server until it is set again.
        ChannelSender.uploadUrl = server.url("/uptunnel");
        try {
            TunnelConfig config = new TunnelConfig();
            // Strategy for channel two: 60000 ms interval, 5000 ms timeout, max count 1000, batch
            // 10, retry 100 ms.
            config.configTwo = new Strategy(60000, 5000, 1000, 10, 100);
            // sent before the tunnel's thread is ready: kept and replayed
            server.status = 500;
            TunnelManager.closeTunnel(0);
            TunnelManager.initSession(config);
            // The record is sent with type 7, yet the upload below arrives under type=2, so the
            // tunnel routes type 7 to channel two.
            TunnelManager.sendBytes(7, "hello".getBytes());
            // refused: the record stays stored and is sent again once the service takes it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(300);
            // While the server answers 500, the record must remain in the "event" table rather
            // than being dropped.
            assertTrue(UptunnelDb.getInstance().getTotalCount("event") >= 1);
            // Once the server accepts uploads, the stored record is retried and goes through.
            server.status = 200;
            await(() -> !server.uploads.isEmpty());
            CollectServer.Upload upload = server.uploads.get(0);
            assertEquals("/uptunnel?type=2", upload.uri);
            // ISO-8859-1 maps every byte to one char, so the text check works whatever bytes
            // surround the payload.
            assertTrue(new String(upload.body, "ISO-8859-1").contains("hello"));
            // After a successful upload the stored rows are deleted, and the count falls to zero.
            await(() -> UptunnelDb.getInstance().getTotalCount("event") == 0);
            assertTrue(TunnelManager.queryDelay(2) >= 0);
        } finally {
            server.stop();
        }
    }

    /** Moves the clock on and runs what is due on the main and the tunnel's threads. */
    private static void tick(Duration step) {
        // The clock moves before the loopers idle, so delayed tasks that have come due run in this
        // same call.
        ShadowSystemClock.advanceBy(step);
        shadowOf(Looper.getMainLooper()).idle();
        // Only loopers whose thread is still alive and named UpTunnelWorkThread are idled besides
        // the main one; other threads' loopers are left alone.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l.getThread().isAlive() && l.getThread().getName().equals("UpTunnelWorkThread")) {
                try {
                    shadowOf(l).idle();
                } catch (IllegalStateException quitting) {
                    // a closed session's thread ending
                }
            }
        }
    }

    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Marks the current active network as having Wi-Fi transport, so connectivity checks see
        // Wi-Fi.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void sdkStatisticsGoUpTheTunnel() throws Exception {
        onWifi();
        LocationSdk.start(RuntimeEnvironment.getApplication());
        CollectServer server = new CollectServer(0);
        ChannelSender.uploadUrl = server.url("/uptunnel");
        try {
            // An SDK statistic reported with type 17 is expected to come out on the type=2
            // channel, carrying its bytes.
            UpTunnel.reportEvent(17, "sdk-stat".getBytes());
            long end = System.currentTimeMillis() + 10000;
            boolean sent = false;
            while (!sent && System.currentTimeMillis() < end) {
                // Each pass moves the clock a whole minute, so interval-driven uploads come due
                // quickly in virtual time.
                tick(Duration.ofMinutes(1));
                Thread.sleep(20);
                // A copy of the uploads list is scanned, leaving the server thread free to keep
                // appending while the loop reads.
                for (CollectServer.Upload u : new ArrayList<CollectServer.Upload>(server.uploads)) {
                    sent |= u.uri.endsWith("type=2") && new String(u.body, "ISO-8859-1").contains("sdk-stat");
                }
            }
            assertTrue(sent);
        } finally {
            server.stop();
        }
    }

    /** A collection source on any network, collecting one row at a time and checked every second. */
    private abstract static class Source implements UploadController.CollectionSource {
        /**
         * The defaults accept every network, need no screen, collect one row at a time with no
         * collect interval, and ask for a check every 1000 ms; subclasses supply the data and
         * upload behaviour.
         */
        public void onUploadResult(int result) { }
        public boolean needScreenOn() { return false; }
        public void onNetworkChanged() { }
        public int getUploadTimeout() { return 60000; }
        public long getCheckDelay() { return 1000; }
        public void onStart() { }
        public long getCollectInterval() { return 0; }
        public void onTaskFinished(int netType, Object data) { }
        public long getCollectSize(int netType) { return 1; }
        public boolean isNetworkAllowed(int netType) { return true; }
        public long getUploadLimit(int netType) { return 10; }
        public boolean isCollectDisabled() { return false; }
    }

    /** Starts the controller's checks and runs its looper until the condition holds or 10 s pass. */
    private static void checkUntil(UploadController controller, java.util.function.BooleanSupplier done)
            throws InterruptedException {
        // A delay of 0 queues the first check at once; each loop pass then moves the looper 1 s,
        // matching getCheckDelay.
        controller.scheduleCheckDelayed(0);
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
    }

    @Test
    public void rateLimitedUploadIsTriedAgainAfterItsDelay() throws Exception {
        onWifi();
        LocationSdk.start(RuntimeEnvironment.getApplication());
        final List<Long> tries = new CopyOnWriteArrayList<Long>();
        final boolean[] removed = new boolean[1];
        UploadController controller = new UploadController();
        controller.start(new Source() {
            // Once removeUploaded has run, collect returns null and getAvailableSize returns 0, so
            // nothing more is offered for upload.
            public Object collect(long size) { return removed[0] ? null : "rows"; }
            public void removeUploaded(Object data) { removed[0] = true; }
            public UploadResult upload(Object data) {
                tries.add(SystemClock.elapsedRealtime());
                // The first try returns result -1 with a 5000 ms delay, and every later try
                // returns result 1.
                return tries.size() == 1 ? new UploadResult(-1, 5000) : new UploadResult(1, 0);
            }
            public long getAvailableSize() { return removed[0] ? 0 : 1; }
            public int getMaxRetryCount() { return 3; }
        }, AmapContext.getHandlerThreadManager().getMainAmapLooper());
        checkUntil(controller, () -> removed[0]);
        assertTrue(removed[0]);
        // Exactly two tries are expected: after the second, the row is removed and the source
        // offers nothing more.
        assertEquals(2, tries.size());
        // Elapsed realtime follows the shadow clock, so the gap between the tries is measured in
        // virtual milliseconds and must be at least 6000.
        assertTrue(tries.get(1) - tries.get(0) >= 6000);
        controller.stop();
    }

    @Test
    public void failuresBetweenSuccessfulUploadsDoNotStopTheUploads() throws Exception {
        onWifi();
        LocationSdk.start(RuntimeEnvironment.getApplication());
        final List<Long> tries = new CopyOnWriteArrayList<Long>();
        final int[] uploaded = new int[1];
        UploadController controller = new UploadController();
        controller.start(new Source() {
            public Object collect(long size) { return uploaded[0] < 3 ? "rows" : null; }
            public void removeUploaded(Object data) { uploaded[0]++; }
            public UploadResult upload(Object data) {
                tries.add(SystemClock.elapsedRealtime());
                // Worked: tries 1, 3 and 5 get result 0 and tries 2, 4 and 6 get result 1,
                // alternating by the parity of the try count.
                return new UploadResult(tries.size() % 2 == 0 ? 1 : 0, 0);
            }
            public long getAvailableSize() { return uploaded[0] < 3 ? 1 : 0; }
            public int getMaxRetryCount() { return 2; }
        }, AmapContext.getHandlerThreadManager().getMainAmapLooper());
        // The test expects uploads to keep going through the result-0 tries until removeUploaded
        // has run three times; after that, collect returns null.
        checkUntil(controller, () -> uploaded[0] >= 3);
        assertEquals(3, uploaded[0]);
        controller.stop();
    }
}
