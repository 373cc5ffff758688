/*
 * End-to-end Robolectric tests of SDK start-up against a local stub server: fetching and
 * decrypting cloud config, syncing the clock and uploading logs. They also cover clearing cached
 * config and sending listed request paths to a separate share API host. setUp starts a new server
 * and points every configurable URL at it, and tearDown stops it and resets those static settings.
 * Name order runs the two clearedCloudConfig tests first, and neither calls SCTXConfig.init, so
 * initFetchesCloudConfigSyncsClockAndUploadsLogs is the first to start the SDK.
 */
package com.amap.sctx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.amap.sctx.cloudconfig.CloudConfigManager;
import com.amap.sctx.cloudconfig.CloudConfigPrefs;
import com.amap.sctx.cloudconfig.bean.LogCloudConfig;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.core.proxy.RouteProxy;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.aosUserInfo.UserInfoRequest;
import com.amap.sctx.request.userinfo.query.QueryIds;
import com.amap.sctx.request.userinfo.query.QueryUserInfoRequest;
import com.amap.sctx.utils.SCTXUtil;
import com.cynetia.log.SLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SctxServer;

import unnamed.CloudConfigClient;
import unnamed.LogController;

// the SDK's logger starts once per run: the clock sync is checked by the first test that starts the SDK
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class SctxStartTest {
    /**
     * Cloud config key under which the log settings are served, cached and listened for.
     */
    private static final String SLOG_KEY = "SCTXDriverSLogConfig";
    private SctxServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SctxServer.start(0);
        // Custom URLs are switched on together with the URL values, and tearDown switches them off
        // again.
        CoreConfig.useCustomUrl = true;
        CoreConfig.customTsApiUrl = server.url();
        CoreConfig.customShareApiUrl = server.url();
        CloudConfigClient.serverUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
        // The share API path set lives on a singleton, so it is emptied to keep one test's paths
        // out of the next.
        RouteProxy.getInstance().getShareApiUris().clear();
        CoreConfig.useCustomUrl = false;
        CloudConfigClient.serverUrl = null;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 60 s of wall-clock time, idling the main looper and sleeping 20 ms each
        // pass.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void initFetchesCloudConfigSyncsClockAndUploadsLogs() throws Exception {
        long day = 24 * 3600 * 1000L;
        // The server's clock runs one day ahead, and the sync is checked against that offset
        // below.
        server.clockOffsetMillis = day;
        server.debugMode = true;
        server.putCloudConfig(SLOG_KEY, "{\"slogEnable\":1,\"slogRules\":\"r\"}", "7");
        List<String> updates = new CopyOnWriteArrayList<>();
        CloudConfigManager.getInstance().registerListener(SLOG_KEY, updates::add);
        // SDK config "17E" enables the older logger, with a filter of "a&b" and forced upload on.
        server.putSdkConfig("17E", new JSONObject().put("able", "1").put("filter", "a&b").put("forcedUpload", "1"));

        SCTXConfig.init(app);
        SLog.i("sctxTest", "start", "hello-upload");
        // Five virtual seconds let start-up work that was scheduled on the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // the log written after start reaches the service, md5-checked
        await(() -> {
            // The uploads list is copied before scanning, so the server thread can keep adding to
            // it.
            for (Map<String, String> upload : List.copyOf(server.logUploads)) {
                if (upload.get("content").contains("hello-upload")) {
                    return true;
                }
            }
            return false;
        });
        // the encrypted cloud reply is decrypted, stored, cached and handed to the listener
        await(() -> !updates.isEmpty());
        await(() -> {
            LogCloudConfig config = CloudConfigManager.getInstance().getCloudConfig(SLOG_KEY);
            return config != null && "r".equals(config.getSlogRules()) && config.isSlogEnable();
        });
        assertEquals("7", CloudConfigPrefs.getCloudConfigVersion(SLOG_KEY));
        // the older logger took the server's clock
        await(() -> !server.requestsTo("v1/meta/cc").isEmpty());
        // The synced time must be within a minute of the local time plus one day.
        await(() -> Math.abs(SdkLogger.getServerTime() - (System.currentTimeMillis() + day)) < 60000);
        // the older logger's cloud settings are stored and applied
        await(() -> SCTXUtil.loadLogConfig(app, false) != null);
        assertTrue(SCTXUtil.loadLogConfig(app, false).isEnabled());
        // The filter "a&b" is split on '&' into ["a", "b"].
        assertEquals(Arrays.asList("a", "b"), LogController.getInstance(SCTXUtil.getSdkConfig()).getFilter());
        assertTrue(LogController.getInstance(SCTXUtil.getSdkConfig()).isLastFlushForced());
    }

    @Test
    public void clearedCloudConfigLeavesTheCache() throws Exception {
        // Seeds the stored value and version, so the manager's cache starts out with an enabled
        // config.
        CloudConfigPrefs.saveCloudConfigValue(SLOG_KEY, "{\"slogEnable\":1}");
        CloudConfigPrefs.saveCloudConfigVersion(SLOG_KEY, "1");
        CloudConfigManager.getInstance().loadCachedConfigs();
        assertTrue(((LogCloudConfig) CloudConfigManager.getInstance().getCloudConfig(SLOG_KEY)).isSlogEnable());

        server.putCloudConfig(SLOG_KEY, "{\"slogEnable\":1}", "1");
        // The server now answers with version 2 and no value for the key.
        server.clearCloudConfig(SLOG_KEY, "2");
        CloudConfigManager.getInstance().requestCloudConfig();
        await(() -> CloudConfigManager.getInstance().getCloudConfig(SLOG_KEY) == null);
        // Clearing leaves an empty stored value and records the new version 2.
        assertEquals("", CloudConfigPrefs.getCloudConfigValue(SLOG_KEY));
        assertEquals("2", CloudConfigPrefs.getCloudConfigVersion(SLOG_KEY));
    }

    @Test
    public void clearedCloudConfigGivesItsListenerNoValue() throws Exception {
        List<String> updates = new CopyOnWriteArrayList<>();
        CloudConfigManager.getInstance().registerListener(SLOG_KEY, updates::add);
        server.putCloudConfig(SLOG_KEY, "{\"slogEnable\":1}", "1");
        server.clearCloudConfig(SLOG_KEY, "2");
        CloudConfigManager.getInstance().requestCloudConfig();
        await(() -> !updates.isEmpty());
        // The listener gets exactly one update, and it is an empty string.
        assertEquals(Arrays.asList(""), updates);
    }

    @Test
    public void initRoutesTheServedShareApiPathsToTheShareApi() throws Exception {
        SctxServer share = SctxServer.start(0);
        try {
            // A second server stands in for the share API host, so the test can see which host
            // each request reaches.
            CoreConfig.customShareApiUrl = share.url();
            CoreConfig.testKey = "k";
            // The main server lists this path as one the share API serves, and init stores it in
            // the route proxy.
            server.shareApiPaths.add("v1/aos/route/userinfo");
            SCTXConfig.init(app);
            await(() -> RouteProxy.getInstance().getShareApiUris().contains("v1/aos/route/userinfo"));

            new UserInfoRequest(app, "o1").execute();
            new QueryUserInfoRequest(app, new QueryIds("o1")).execute();
            // The listed userinfo path goes once to the share host, while the unlisted query path
            // stays on the main server.
            assertEquals(1, share.requestsTo("v1/aos/route/userinfo").size());
            assertTrue(share.requestsTo("v1/traffic/track/userinfo/query").isEmpty());
            assertEquals(1, server.requestsTo("v1/traffic/track/userinfo/query").size());
        } finally {
            CoreConfig.testKey = null;
            share.stop();
        }
    }
}
