package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.alibaba.android.ark.AIMConvService;
import com.alibaba.android.ark.AIMGroupService;
import com.alibaba.android.ark.AIMMediaService;
import com.alibaba.android.ark.AIMMsgService;
import com.autonavi.amap.app.AMapAppGlobal;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class IMImageLoaderTest {
    private HttpServer server;
    /**
     * Counts every request the server handles, so a cache hit can be told apart from a second
     * download.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private String base;

    private Bitmap bitmap;
    private ImageLoadException failure;
    private GifDrawable gif;

    /**
     * JUnit makes a new instance for each test, so the three fields start null every time; each
     * callback only records its argument.
     */
    private final ImageLoadListener listener = new ImageLoadListener() {
        @Override
        public void onLoadFailed(ImageLoadException exception) {
            failure = exception;
        }

        @Override
        public void onBitmapLoaded(Bitmap bm) {
            bitmap = bm;
        }

        @Override
        public void onGifLoaded(GifDrawable drawable) {
            gif = drawable;
        }
    };

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/a.png") ? png.toByteArray()
                    : path.equals("/a.gif") ? "GIF89a\1\0\1\0".getBytes(StandardCharsets.ISO_8859_1) : null;
            // A length of -1 tells HttpServer to send no body, which fits the 404 case.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        AMapAppGlobal.setApplication(RuntimeEnvironment.getApplication());
        AppContainer.getInstance().onLogin(new AIMMsgService(), new AIMConvService(), new AIMGroupService(),
                new AIMMediaService());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void awaitResult() throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about 5 s, and idling the main looper each round runs
        // callbacks posted to the main thread. On timeout the loop ends without failing, so the
        // assertions after it catch a missing result.
        for (int i = 0; i < 500 && bitmap == null && failure == null && gif == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void imageComesFromTheNetworkOnceThenFromMemory() throws Exception {
        IMImageLoader.getInstance().loadUrl("im_" + base + "/a.png?token=1", listener);
        awaitResult();
        assertNotNull(bitmap);
        assertEquals(7, bitmap.getWidth());
        assertEquals(5, bitmap.getHeight());

        // There is no awaitResult here, so the bitmap must already be delivered when loadUrl
        // returns. The request count staying at 1 shows that the token=2 load never reached the
        // server.
        bitmap = null;
        IMImageLoader.getInstance().loadUrl("im_" + base + "/a.png?token=2", listener);
        assertNotNull(bitmap);
        assertEquals(1, requests.get());
    }

    @Test
    public void gifIsSniffedAndHandedOnAsAGif() throws Exception {
        IMImageLoader.getInstance().loadUrl(base + "/a.gif", listener);
        awaitResult();
        assertEquals('G', gif.bytes[0]);
        assertNull(bitmap);
    }

    @Test
    public void missingImageFailsWithFetchError() throws Exception {
        IMImageLoader.getInstance().loadUrl(base + "/missing.png", listener);
        awaitResult();
        assertEquals(-9, failure.getCode());
        // loadingTasks is read right after the failure, so the failed load must have removed its
        // entry by the time the failure was delivered.
        assertEquals(0, IMImageLoader.getInstance().loadingTasks.size());
    }
}
