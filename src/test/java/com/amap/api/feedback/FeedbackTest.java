/*
 * Robolectric tests send traffic feedback through two local stubs: SctxServer receives reports and
 * ObjectStorageServer stores uploaded photos. startServices points CoreConfig's test URLs at the
 * report stub and sets an API key. It also switches off HTTPS and routes HTTP through the storage
 * stub via the proxy system properties. The tests build an event with a temp photo and wait until
 * the report stub has recorded exactly one report. stopServices reverses the global settings so
 * they don't leak into other tests.
 */
package com.amap.api.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.amap.api.feedback.core.FeedbackManager;
import com.amap.api.feedback.model.EventLocationInfo;
import com.amap.api.feedback.model.TrafficAbnormalInfo;
import com.amap.api.maps.model.LatLng;
import com.amap.sctx.core.CoreConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import stubs.server.ObjectStorageServer;
import stubs.server.SctxServer;
import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private SctxServer server;
    private ObjectStorageServer storage;
    /**
     * Arbitrary bytes written to the temp file; the upload test compares the stored object byte
     * for byte with them.
     */
    private final byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    @Before
    public void startServices() throws Exception {
        server = SctxServer.start(0);
        // Links the storage stub to the report stub and keeps a reference to it for the proxy port
        // and the assertions.
        server.storage = storage = new ObjectStorageServer(0);
        server.signer = RuntimeEnvironment.getApplication();
        ApiKey.set("k");
        CoreConfig.isTestEnv = true;
        CoreConfig.testTsApiUrl = server.url();
        CoreConfig.testShareApiUrl = server.url();
        // Plain HTTP is needed because both stubs serve HTTP; stopServices turns HTTPS back on.
        AppConfig.getInstance().setHttps(false);
        // object hosts are "<bucket>.<endPoint host>": reach them through the stand-in as a proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        // ProxyUtil.getProxy reads exactly these two properties, so every request that uses it
        // reaches the storage stub's port.
        System.setProperty("http.proxyPort", String.valueOf(storage.getPort()));
        // Registers png so a MIME lookup for the temp file's extension returns image/png.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
    }

    @After
    public void stopServices() {
        // Clearing the properties makes ProxyUtil.getProxy return null again for later tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        CoreConfig.isTestEnv = false;
        AppConfig.getInstance().setHttps(true);
        server.stop();
        storage.stop();
    }

    /**
     * Each call writes a new temp .png with the photo bytes and adds three points, the last of
     * them empty, plus event type 1 and the photo path.
     */
    private TrafficAbnormalInfo event() throws Exception {
        File pic = File.createTempFile("jam", ".png");
        Files.write(pic.toPath(), photo);
        ArrayList<EventLocationInfo> points = new ArrayList<>();
        for (double[] p : new double[][] {{39.9, 116.1}, {39.91, 116.2}}) {
            EventLocationInfo point = new EventLocationInfo();
            point.setLatLng(new LatLng(p[0], p[1]));
            point.setSpeed(10);
            points.add(point);
        }
        // An EventLocationInfo with no LatLng; the expected gpsX and gpsY below list only two
        // values, so this point must be left out.
        points.add(new EventLocationInfo());
        TrafficAbnormalInfo info = new TrafficAbnormalInfo();
        info.setEventLocationInfos(points);
        info.setEventType(1);
        info.setPicPath(pic.getPath());
        return info;
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds, then requires exactly one report, which
     * also catches a duplicate.
     */
    private JSONObject awaitEvent() throws Exception {
        for (int i = 0; i < 200 && server.events.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, server.events.size());
        return server.events.get(0);
    }

    @Test
    public void reportWithPhotoUploadsSignedObjectAndReport() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AMapFeedbackClient client = AMapFeedbackClient.getAmapFeedbackClient(RuntimeEnvironment.getApplication());
        // The first report is accepted and the immediate second is refused; awaitEvent then
        // confirms only one reached the stub.
        assertTrue(client.onTrafficAbnormalFeedback(event()));
        assertFalse(client.onTrafficAbnormalFeedback(event()));
        JSONObject report = awaitEvent();
        // Longitudes and latitudes are joined with commas in point order: (39.9, 116.1) and
        // (39.91, 116.2) give 116.1,116.2 and 39.9,39.91.
        assertEquals("116.1,116.2", report.getString("gpsX"));
        assertEquals("39.9,39.91", report.getString("gpsY"));
        String picUrl = report.getString("picUrl");
        assertTrue(picUrl, picUrl.startsWith("http://feedback.127.0.0.1:" + storage.getPort() + "/tsapi/"));
        // indexOf plus one skips the slash, so …/tsapi/x.png maps to the storage key
        // feedback/tsapi/x.png.
        assertArrayEquals(photo, storage.objects.get("feedback/" + picUrl.substring(picUrl.indexOf("/tsapi/") + 1)));
    }

    @Test
    public void refusedPhotoUploadStillSendsTheReport() throws Exception {
        // A negative lifetime makes the storage credentials already expired, so the stub refuses
        // the PUT.
        storage.credentialTtlSeconds = -60;
        // Calls FeedbackManager directly, without going through AMapFeedbackClient.
        new FeedbackManager(RuntimeEnvironment.getApplication()).reportRoadEvent(event());
        JSONObject report = awaitEvent();
        assertFalse(report.has("picUrl"));
        assertTrue(storage.objects.isEmpty());
        // Shows the upload was attempted as a PUT under tsapi/ even though nothing was stored and
        // the report went out without picUrl.
        assertTrue(storage.requests.toString(), storage.requests.get(0).startsWith("PUT tsapi/"));
    }
}
