package com.amap.location.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.location.sdk.LocationSdk;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.CollectServer;

@RunWith(RobolectricTestRunner.class)
public class UpTunnelTest {
    /** The caller's upload settings: given values, every network allowed. */
    static final class Strategy implements UploadStrategy {
        long interval;
        long timeout;
        int maxCount;
        long batch;
        long retry;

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
        public long getMaxInterval() { return interval; }
        public long getIntervalByNetwork(int networkType) { return interval; }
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
        ClampedConfig low = new ClampedConfig(new Strategy(1, 0, 5, 1, -1));
        assertEquals(60000, low.getMaxInterval());
        assertEquals(1000, low.getTimeout());
        assertEquals(1000, low.getMaxCount());
        assertEquals(0, low.getRetryInterval());
        ClampedConfig high = new ClampedConfig(new Strategy(Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 1, 1));
        assertEquals(86400000, high.getMaxInterval());
        assertEquals(3600000, high.getTimeout());
        assertEquals(600000, high.getMaxCount());
    }

    @Test
    public void commandsAreParsedForTheLogTunnelsOnly() {
        assertEquals(3, ((TunnelTypeCommand) CommandParser.parse(TunnelTypeCommand.buildTunnelCommand(3)))
                .getTunnelType());
        assertNull(CommandParser.parse(TunnelTypeCommand.buildTunnelCommand(5)));
    }

    static final class Item implements BatchBuffer.BufferItem {
        public long getSize() { return 40; }
    }

    @Test
    public void batchBufferFlushesAtItsThresholdOrAfterItsDelay() {
        LocationSdk.start(RuntimeEnvironment.getApplication());
        final List<Integer> flushes = new ArrayList<Integer>();
        BatchBuffer<Item> buffer = new BatchBuffer<Item>();
        buffer.start(new BatchBuffer.BufferListener<Item>() {
            public void onFlush(ArrayList<Item> items) { flushes.add(items.size()); }
            public long getThreshold() { return 100; }
            public long getDelay() { return 5000; }
            public boolean shouldFlush(long size) { return size > 0; }
            public void onStart() { }
            public void onStop() { }
        }, AmapContext.getHandlerThreadManager().getMainAmapLooper());
        for (int i = 0; i < 4; i++) {
            buffer.add(new Item());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(3), flushes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(java.util.Arrays.asList(3, 1), flushes);
    }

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
        ChannelSender.uploadUrl = server.url("/uptunnel");
        try {
            TunnelConfig config = new TunnelConfig();
            config.configTwo = new Strategy(60000, 5000, 1000, 10, 100);
            // sent before the tunnel's thread is ready: kept and replayed
            server.status = 500;
            TunnelManager.initSession(config);
            TunnelManager.sendBytes(7, "hello".getBytes());
            // refused: the record stays stored and is sent again once the service takes it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(300);
            assertEquals(1, UptunnelDb.getInstance().getTotalCount("event"));
            server.status = 200;
            await(() -> !server.uploads.isEmpty());
            CollectServer.Upload upload = server.uploads.get(0);
            assertEquals("/uptunnel?type=2", upload.uri);
            assertTrue(new String(upload.body, "ISO-8859-1").contains("hello"));
            await(() -> UptunnelDb.getInstance().getTotalCount("event") == 0);
            assertTrue(TunnelManager.queryDelay(2) >= 0);
        } finally {
            server.stop();
        }
    }
}
