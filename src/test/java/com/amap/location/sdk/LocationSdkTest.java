/*
 * Exercises LocationSdk start-up under Robolectric and then drives one subsystem per test: handler
 * threads, platform status, the database, cloud config with the gateway cache, discern, scene
 * start and gather commands. Each test checks what that subsystem observably produces. setUp
 * starts the SDK with an ILog that records every line, so each test runs against a filled
 * AmapContext and can assert on which log levels got through. The static await helper polls a
 * condition while draining the main looper, and other test classes reuse it for asynchronous
 * results. Some tests reset global state they change, such as the cloud URL and the Icecream
 * plugin.
 */
package com.amap.location.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.amap.location.handler.LooperThread;
import com.amap.location.runtime.AppInfo;
import com.amap.location.sdk.wrapper.CloudService;
import com.amap.location.sdk.wrapper.GatewayNetwork;
import com.amap.location.sdk.wrapper.GatherController;
import com.amap.location.sdk.wrapper.SceneController;
import com.amap.location.networklocator.config.ConfigHolder;
import com.amap.location.platform.HttpNetwork;
import com.amap.location.support.AmapContext;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.common.IBroadcastListener;
import com.amap.location.support.cloud.LocationCloudRequester;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.db.TableNotExistException;
import com.amap.location.support.db.annotation.Column;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.DiscernManager;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.type.location.Location;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.icecream.IcecreamHostUtils;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.log.ILog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.util.CloudSwitchHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.LocationCloudServer;

@RunWith(RobolectricTestRunner.class)
public class LocationSdkTest {
    private Application app;
    /**
     * Each ILog call appends a level letter, a colon and the message, so assertions can tell which
     * levels reached the logger; tags and the s-level extra are dropped.
     */
    private final List<String> logLines = new ArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each test sees a started SDK whose log output lands in
        // logLines.
        LocationSdk.start(app, new ILog() {
            public void d(String tag, String msg) { logLines.add("d:" + msg); }
            public void e(String tag, String msg) { logLines.add("e:" + msg); }
            public void i(String tag, String msg) { logLines.add("i:" + msg); }
            public void w(String tag, String msg) { logLines.add("w:" + msg); }
            public void s(String tag, String msg, String extra) { logLines.add("s:" + msg); }
        });
    }

    /**
     * Calls done until it returns true and fails the test after 60 s; exceptions thrown by done
     * propagate to the caller.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling the main looper each round runs main-thread work posted meanwhile, and the 10
            // ms sleep gives background threads time to progress before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void startFillsContextAndWrapsLogAndUpTunnel() {
        assertNotNull(AmapContext.getHandlerThreadManager());
        assertNotNull(AmapContext.getPlatformStatus());
        assertNotNull(AmapContext.getDbManager());
        assertNotNull(AmapContext.getSignalManager().getGnss());
        assertTrue(AmapContext.getNetwork() instanceof GatewayNetwork);
        // The work looper must already sit on a live thread, so messages posted to it run without
        // any further start call.
        assertTrue(((android.os.Looper) AmapContext.getWorkLooper().getAndroidLooperObject()).getThread().isAlive());
        ALLog.d("t", "debug");
        ALLog.i("t", "info");
        com.amap.location.support.uptunnel.UpTunnel.reportEvent(7, "x".getBytes());
        // The test expects the d-level line to be held back while the i-level line reaches the
        // ILog.
        assertFalse(logLines.contains("d:debug"));
        assertTrue(logLines.contains("i:info"));
        // The event id and payload are expected to surface through the ILog s method as "7@x": the
        // id, an at sign, then the payload bytes as text.
        assertTrue(logLines.contains("s:7@x"));
    }

    @Test
    public void handlerThreadDeliversUntilQuit() throws Exception {
        final AtomicReference<String> prepared = new AtomicReference<String>();
        final AtomicReference<String> got = new AtomicReference<String>();
        AmapHandlerThread t = AmapContext.getHandlerThreadManager().createHandlerThread("w", 0, new OnLooperPrepared() {
            @Override
            public void onAmapLooperPrepared(AmapLooper looper) {
                // Recording the thread name proves the prepared callback ran on the new thread
                // "w", not on the caller's.
                prepared.set(Thread.currentThread().getName());
            }
        });
        t.start();
        AmapHandler h = AmapContext.getHandlerThreadManager().createHandler(t.getAmapLooper(), new OnHandleMessage() {
            @Override
            public void handleMessage(int what, int arg1, int arg2, Object obj) {
                got.set(what + "," + arg1 + "," + arg2 + "," + obj);
            }
        });
        // sendMessage returns true while the looper is alive; the four fields arrive unchanged and
        // are joined as "5,1,2,x".
        assertTrue(h.sendMessage(5, 1, 2, "x"));
        await(() -> "5,1,2,x".equals(got.get()));
        assertEquals("w", prepared.get());
        // Quit and then join for up to 2 s, so the thread has ended before the next check expects
        // sending to fail.
        t.quitThread();
        ((LooperThread) t).join(2000);
        // Once the looper has quit, sendMessage reports failure instead of queuing.
        assertFalse(h.sendMessage(1));
        // An argument that is not a looper yields null rather than an exception.
        assertNull(AmapContext.getHandlerThreadManager().createHandlerBySystemLooper("notALooper", null));
    }

    @Test
    public void platformStatusAndAppInfo() throws Exception {
        // The shadow battery capacity of 77 must come back unchanged through the platform status.
        shadowOf((BatteryManager) app.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        assertEquals(77, AmapContext.getPlatformStatus().getBatteryPropertyCapacity());
        final AtomicReference<String> received = new AtomicReference<String>();
        // The listener asks for action "X" with a string extra under "k"; the null keys mean no
        // long or boolean extra and no sender permission.
        AmapContext.getPlatformStatus().registerReceiver(new IBroadcastListener() {
            public String getAction() { return "X"; }
            public String getStringExtraKey() { return "k"; }
            public String getLongExtraKey() { return null; }
            public String getBooleanExtraKey() { return null; }
            public String getBroadcastPermission() { return null; }
            public void onReceive(String action, String s, long l, boolean b) { received.set(action + "," + s); }
        });
        app.sendBroadcast(new Intent("X").putExtra("k", "v"));
        // Broadcast delivery is posted to the main looper, so it must be idled before received is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("X,v", received.get());
        // Element 2 of the version info is expected to be the application label.
        assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString(),
                AppInfo.getVersionInfo()[2]);
        assertEquals(app.getPackageName(), HeaderConfig.getProcessName());
        assertTrue(MessageCenter.isMainProcess());
    }

    public static class Row {
        @Column(index = 1, name = "a")
        public int a;
        @Column(index = 2, name = "b")
        public String b;

        Row(int a, String b) {
            this.a = a;
            this.b = b;
        }
    }

    @Test
    public void databaseInsertsQueriesAndNamesMissingTables() throws Exception {
        final IDbHelper db = AmapContext.getDbManager().getDbHelper("t.db", 1);
        // onCreate builds table t; the upgrade and downgrade hooks stay empty because the version
        // is fixed at 1.
        db.initDb(new OnInitDbListener() {
            public void onCreate() { db.createTable("CREATE TABLE t(a INTEGER, b TEXT)"); }
            public void onUpgrade(int o, int n) { }
            public void onDowngrade(int o, int n) { }
        });
        AmapContentValues values = new AmapContentValues();
        values.put("a", 1);
        values.put("b", "x");
        db.insert("t", values);
        // With every filter argument null the query reads the whole table, which holds only the
        // one row inserted above.
        IAmapCursor cursor = db.query("t", null, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Column index 1 is b, per the CREATE TABLE order.
        assertEquals("x", cursor.getString(1));
        cursor.close();
        // The two Row objects go in through the annotation-mapped insert: 1 existing row + 2 new
        // rows = 3.
        db.insert("t", Arrays.asList(new Row(2, "y"), new Row(3, "z")));
        assertEquals(3, db.getTotalCount("t"));
        // Querying an absent table must throw TableNotExistException rather than return an empty
        // cursor.
        try {
            db.query("nope", null, null, null, null, null);
            fail();
        } catch (TableNotExistException expected) {
        }
    }

    @Test
    public void cloudServiceTakesServedConfigAndGatewayCachesIt() throws Exception {
        LocationCloudServer server = new LocationCloudServer(0);
        try {
            // The PUT stores the JSON the stub server will serve later; 204 confirms it was
            // accepted.
            HttpURLConnection put = (HttpURLConnection) new URL(server.getUrl()).openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            OutputStream out = put.getOutputStream();
            out.write("{\"heartbeat\":{\"time\":5},\"switch\":{\"sw_a\":true}}".getBytes());
            out.close();
            assertEquals(204, put.getResponseCode());

            // The service is initialised and stopped before the URL is swapped, so the restart
            // fetches config from the stub server.
            CloudService.init(false, AmapContext.getWorkLooper());
            CloudService.stop();
            LocationCloudRequester.setUrl(server.getUrl());
            CloudService.start();
            // Waiting on sw_a shows the served config has been applied, which makes the heartbeat
            // check below meaningful.
            await(() -> CloudSwitchHelper.getSwitchStatus("sw_a", false));
            assertEquals(5, AmapCloudManager.getInstance().getCloud("heartbeat", new JSONObject()).optInt("time"));
            // getAllSwitch is expected to join entries as name, colon, value and the "#@#"
            // separator.
            assertTrue(CloudSwitchHelper.getAllSwitch().contains("sw_a:true#@#"));

            GatewayNetwork gateway = new GatewayNetwork(new HttpNetwork());
            // Enables gateway caching for the "/config" path with a ttl of 60.
            gateway.updateParams(new JSONObject("{\"enable\":true,\"paths\":[\"/config\"],\"ttl\":60}"));
            int before = server.fetches.get();
            HttpRequest request = new HttpRequest();
            request.url = server.getUrl();
            request.returnBytes = true;
            // Two gets of the same URL raise the server's fetch count by only one, so the second
            // response must come from the cache; its body still carries the stored config.
            assertEquals(200, gateway.get(request).statusCode);
            HttpResponse cached = gateway.get(request);
            assertEquals(before + 1, server.fetches.get());
            assertTrue(new String(cached.body).contains("heartbeat"));
        } finally {
            // Runs even on failure, so later tests do not send requests to the server that is
            // about to stop.
            LocationCloudRequester.setUrl(null);
            server.stop();
        }
    }

    @Test
    public void discernFindsMissingSelfApp() {
        // The stored "VALoc" entry lists only "com.x" as apps, which is not the test app's
        // package; discern is expected to answer with code 1, type 13 (the first value of
        // "stagy"), confidence 100 and "no self".
        GlobalStorageSync.putString("VALoc", "{\"stagy\":\"13,29\",\"apps\":\"com.x\",\"time\":1}");
        Location location = new Location();
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        VALocationResult result = DiscernManager.getInstance().discern(location, null);
        assertEquals(1, result.code);
        assertEquals(13, result.discernType);
        assertEquals(100, result.confidence);
        assertEquals("no self", result.msg);
    }

    @Test
    public void sceneSessionRegistersItsRecordProviderAfterStart() {
        SceneController.getInstance().scheduleStart(Looper.getMainLooper());
        // Advancing the main looper 15 s lets the scheduled start run even if it is delayed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        assertNotNull(ConfigHolder.getProvider());
        assertEquals(com.amap.location.collect.Uploader.getVersion(), ConfigHolder.getProvider().getVersion());
        // Right after start the provider has no request to build yet, so buildRequest returns
        // null.
        assertNull(ConfigHolder.getProvider().buildRequest());
    }

    @Test
    public void gatherCommandSetsIndoorIdAndSendsParam() {
        final List<String> params = new ArrayList<String>();
        // The plugin records each param string the SDK sends so the test can compare them
        // afterwards.
        IcecreamHostUtils.setPlugin(new IcecreamHostUtils.IcecreamPlugin() {
            public void onSignal(long type, Object[] values) { }
            public void onParam(String param) { params.add(param); }
        });
        // This command is expected to set GatherParams.id to the last argument and send exactly
        // one param, {"poscol_cmd":0}.
        GatherController.onCommand(5, 1, 0, 0, "b1");
        // The plugin is cleared before the asserts, so it is reset even when an assert fails.
        IcecreamHostUtils.setPlugin(null);
        assertEquals("b1", com.amap.api.col.nightmode.GatherParams.id);
        assertArrayEquals(new String[]{"{\"poscol_cmd\":0}"}, params.toArray());
    }
}
