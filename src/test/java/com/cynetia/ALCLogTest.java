/*
 * Drives the ALC logging engine end to end. Each test initialises it with a config that writes
 * into the app's files directory, then reads the engine.log and records.log files it produces. The
 * tests cover config building, level and group masks, enabling and disabling, the
 * performance-timing pipeline, uploads to a local HTTP server and engine controls. Setup calls
 * uninit before init, and teardown calls uninit, so each test starts from a fresh engine.
 */
package com.cynetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amap.sctx.alclog.net.NetworkServiceImpl;
import com.amap.sctx.core.CoreConfig;
import com.cynetia.bundle.logs.LogConfig;
import com.cynetia.jni.alc.ALCDefaultNetwork;
import com.cynetia.jni.alc.ALCManager;
import com.cynetia.log.SLog;
import com.cynetia.log.SPerfLog;
import com.cynetia.log.SPerfLogEntity;
import com.cynetia.log.SRLog;
import com.cynetia.minimap.alc.ALCLog;
import com.valdevia.business.jni.SGImp;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SctxServer;

@RunWith(RobolectricTestRunner.class)
public class ALCLogTest {

    private File dir;

    @Before
    public void startEngine() {
        // Every file the tests read lives under this directory, which is shared by setup and read.
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "CynetiaLog");
        // Clears any engine left running by an earlier test before re-initialising with this
        // test's config.
        ALCLog.uninit();
        ALCLog.setEnableLog(true);
        // Level mask 31 sets the five low bits and group mask 4294967295 sets all 32 bits, so by
        // default no record is dropped by mask.
        ALCLog.init(RuntimeEnvironment.getApplication(), new LogConfig.Builder().setVersion("5.3.0")
                .setLogSaveDir(dir.getPath()).setMaxFiles(2500).setMaxFileSize(40960)
                .setRecordLogLevelMask(31).setRecordGroupMask(4294967295L)
                .setNetworkService(NetworkServiceImpl.getInstance()).build());
    }

    @After
    public void stopEngine() {
        ALCLog.uninit();
    }

    /**
     * Returns an empty string when the file does not exist yet, so contains and matches checks
     * fail cleanly instead of throwing.
     */
    private String read(String name) throws Exception {
        File f = new File(dir, name);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    @Test
    public void initStartsTheEngineWithTheConfig() throws Exception {
        assertFalse(ALCLog.isLogInitialized());
        assertTrue(AppInterfaces.getNetworkService() == NetworkServiceImpl.getInstance());
        // The first engine line lists the config in a fixed order: version, max file size, max
        // file count, network, group mask, level mask. Here that is 5.3.0, 40960, 2500, network,
        // 4294967295 and 31.
        assertTrue(read("engine.log").startsWith("init|5.3.0|40960|2500|network|4294967295|31\nsetService|"));
        assertEquals("5.3.0", ALCManager.getInstance().getALCVersion());
    }

    @Test
    public void builderRefusesEmptyVersionOrDirAndFillsDefaults() {
        // One builder lacks a version and the other lacks a directory. Each must throw
        // InvalidParameterException from build, and reaching fail() means it did not.
        for (LogConfig.Builder b : Arrays.asList(new LogConfig.Builder().setLogSaveDir("/d"),
                new LogConfig.Builder().setVersion("1"))) {
            try {
                b.build();
                fail();
            } catch (InvalidParameterException expected) {
            }
        }
        LogConfig config = new LogConfig.Builder().setVersion("1").setLogSaveDir("/d").build();
        // Defaults when not set: 20 files, 150 × 1024 = 153 600 bytes per file, and an
        // ALCDefaultNetwork.
        assertEquals(20, config.getMaxFile());
        assertEquals(150 * 1024, config.getMaxFileSize());
        assertTrue(config.getNetwork() instanceof ALCDefaultNetwork);
    }

    @Test
    public void structuredLogsReachTheEngineOnlyWhenInitialisedAndEnabled() throws Exception {
        SLog.i("mod", "Cls", "meth", "hello");
        SRLog.e("mod", "Cls", "boom");
        ALCLog.setEnableLog(false);
        SLog.w("mod", "Cls", "disabled");
        ALCLog.setEnableLog(true);
        // Clears the private init flag by reflection to imitate an uninitialised engine without
        // tearing it down. The finally block restores the flag so teardown still runs against an
        // initialised engine.
        Field init = ALCLog.class.getDeclaredField("mBInit");
        init.setAccessible(true);
        init.set(null, false);
        try {
            SRLog.f("mod", "Cls", "beforeInit");
        } finally {
            init.set(null, true);
        }
        String records = read("records.log");
        // An SLog info record is written with level 2, group 1024 and tag "net". The SRLog error
        // record below carries level 8, group 2147493651 and tag "cynetia.taxi".
        assertTrue(records, records.contains("|SLOG|2|1024|net|mod|Cls|meth||||0|hello\n"));
        assertTrue(records, records.contains("|SLOG|8|2147493651|cynetia.taxi|mod|Cls|||||0|boom\n"));
        assertFalse(records.contains("disabled"));
        assertFalse(records.contains("beforeInit"));
    }

    @Test
    public void recordsOutsideTheLevelAndGroupMasksAreDropped() throws Exception {
        ALCLog.uninit();
        // Level mask 15 keeps the error record at level 8 but drops the fatal one. Group mask 1024
        // keeps SLog's group while the SRLog record is not written.
        ALCLog.init(RuntimeEnvironment.getApplication(), new LogConfig.Builder().setVersion("5.3.0")
                .setLogSaveDir(dir.getPath()).setRecordLogLevelMask(15).setRecordGroupMask(1024)
                .setNetworkService(NetworkServiceImpl.getInstance()).build());
        SLog.e("mod", "Cls", "kept");
        SLog.f("mod", "Cls", "fatal");
        SRLog.e("mod", "Cls", "realtime");
        String records = read("records.log");
        assertTrue(records, records.contains("|SLOG|8|1024|net|mod|Cls|||||0|kept\n"));
        assertFalse(records, records.contains("fatal"));
        assertFalse(records, records.contains("realtime"));
    }

    @Test
    public void perfPipelineEndsWithOneTimingRecord() throws Exception {
        // Only keys in the support list are timed, so "order" has to be registered before start.
        SPerfLog.setSupportKeyList(new ArrayList<>(Arrays.asList("order")));
        SPerfLog.start("order", "a", 3);
        SPerfLog.addTiming("order", "b");
        // The repeated "b" does not add a segment. The record still lists exactly a, b and c,
        // which matches the 3 segments requested at start.
        SPerfLog.addTiming("order", "b");
        SPerfLog.addTiming("order", "c");
        List<String> results = endAndWait("order");
        assertEquals(Arrays.asList("ok"), results);
        String records = read("records.log");
        assertTrue(records, records.matches("(?s).*\\|SPERF\\|2\\|2147493651\\|cynetia\\.taxi\\|custom_performance\\|order\\|"
                + ".*\"c1\":\"a\",\"c1Timing\":\\d+,\"c2\":\"b\",\"c2Timing\":\\d+,\"c3\":\"c\",\"c3Timing\":\\d+,\"timing\":\\d+}\n"));
        SPerfLog.start("order", "a", 3);
        SPerfLog.addTiming("order", "b");
        // With only 2 of the 3 required segments, end reports failure code -2 with a message
        // giving required 3 and actual 2.
        assertEquals(Arrays.asList("-2 段数不符合要求: 要求3段，实际2段"), endAndWait("order"));
        SPerfLog.start("order", "a", 1);
        SPerfLog.remove("order");
        // After remove, end finds no pipeline for the key and calls neither callback, so the list
        // stays empty.
        assertEquals(new ArrayList<String>(), endAndWait("order"));
    }

    /**
     * end delivers its callback on LOG_THREAD_POOL. Queuing a latch countdown on the same pool and
     * waiting up to 5 s relies on that pool running tasks in order, so the callback has run before
     * the results are read.
     */
    private static List<String> endAndWait(String key) throws InterruptedException {
        List<String> results = new ArrayList<>();
        SPerfLog.end(key, new SPerfLog.PerfLogCallback() {
            @Override public void onSuccess() {
                results.add("ok");
            }

            @Override public void onFail(int code, String message) {
                results.add(code + " " + message);
            }
        });
        CountDownLatch done = new CountDownLatch(1);
        SPerfLog.LOG_THREAD_POOL.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return results;
    }

    @Test
    public void perfEntityRefusesUnstartedEndedAndOversizedPipelines() {
        List<String> results = new ArrayList<>();
        SPerfLog.PerfLogCallback cb = new SPerfLog.PerfLogCallback() {
            @Override public void onSuccess() {
                results.add("ok");
            }

            @Override public void onFail(int code, String message) {
                results.add(String.valueOf(code));
            }
        };
        // A pipeline for key "k" with room for 5 segments. The start segment counts as the first.
        SPerfLogEntity entity = new SPerfLogEntity("k", 5);
        // Ending before start reports -3.
        entity.end(cb);
        assertTrue(entity.start("1"));
        for (String key : Arrays.asList("2", "3", "4", "5")) {
            assertTrue(entity.addTiming(key));
        }
        // Start plus four timings fill all 5 slots, so the sixth is refused by both addTiming and
        // addTimingRefresh.
        assertFalse(entity.addTiming("6"));
        assertFalse(entity.addTimingRefresh("6"));
        entity.end(cb);
        // The first end succeeds. Ending a second time reports code 0 instead of succeeding again.
        entity.end(cb);
        assertEquals(Arrays.asList("-3", "ok", "0"), results);
    }

    @Test
    public void uploadTriggersSendRecordsThroughTheAppsHttpService() throws Exception {
        // Port 0 lets the server pick any free port. The custom URL switch points uploads at it,
        // and the finally block restores the static switch so later tests are unaffected.
        SctxServer server = SctxServer.start(0);
        CoreConfig.useCustomUrl = true;
        CoreConfig.customShareApiUrl = server.url();
        try {
            SLog.i("mod", "Cls", "meth", "to-upload");
            ALCLog.upload(2);
            ALCLog.upload(1);
            ALCLog.uploadAllLogsImmediately();
            ALCLog.uploadLogsFrom(20261218000000L, 20261218235959L);
            // Polls for up to 300 × 20 ms = 6 s until three upload successes are logged, then
            // continues anyway so the assertions report what happened.
            for (int i = 0; i < 300 && !read("engine.log").matches("(?s).*success.*success.*success.*"); i++) {
                Thread.sleep(20);
            }
        } finally {
            CoreConfig.useCustomUrl = false;
            server.stop();
        }
        String engine = read("engine.log");
        // upload(2) leaves no record-upload line while upload(1) does. The other two calls log a
        // push upload and an upload for the given range.
        assertFalse(engine, engine.contains("upload|record:2"));
        assertTrue(engine, engine.contains("upload|record:1||0|0|"));
        assertTrue(engine, engine.contains("upload|push:0|net|0|0|"));
        assertTrue(engine, engine.contains("upload|range|net|20261218000000|20261218235959|"));
        assertTrue(engine, engine.matches("(?s).*success\\|reqId=\\d+\\|shadow=\\d+\\|status=200.*"));
        assertTrue(server.logUploads.get(0).get("content").contains("|SLOG|2|1024|net|mod|Cls|meth||||0|to-upload"));
    }

    @Test
    public void cloudRulesAndEngineControlsReachTheEngine() throws Exception {
        ALCLog.updateCloudConfig("{\"rules\":1}");
        ALCManager alc = ALCManager.getInstance();
        // An empty debug group config is refused with this message rather than stored.
        assertEquals("config json is empty", alc.setDebugGroupConfig(""));
        alc.setDebugGroupConfig("{\"g\":1}");
        assertEquals("{\"g\":1}", alc.getDebugGroupConfig());
        alc.setNetEnv(2);
        alc.setSwitchRecordStorage(true);
        SLog.i("mod", "Cls", "stored");
        alc.setSwitchRecordStorage(false);
        alc.sceneLogEx(1L, 2, 3, "msg", "desc", "val", 4, 5);
        assertTrue(read("engine.log").contains("setRecordCloudConfig||{\"rules\":1}\nsetDebugGroupConfig||{\"g\":1}\nsetNetEnv|2\n"));
        assertFalse(read("records.log").contains("stored"));
        // sceneLogEx writes its arguments in call order after the SCENE marker and two zero
        // fields.
        assertTrue(read("records.log").contains("|SCENE|0|0||1|2|3|msg|desc|val|4|5\n"));
    }

    @Test
    public void sgCryptoRuns() {
        SGImp sg = SGImp.getInstance();
        // Only the round trip is checked: decrypt must undo encrypt with these two arguments.
        assertEquals("payload", sg.decrypt(sg.encrypt("payload", 16, 1)));
    }
}
