package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous HTTP: runs requests through {@link HttpRequestExecutor} on its own event-loop thread, and runs
 * delayed tasks there too.
 */
public class HttpClient {
    private static HttpClient defaultInstance;
    private final ScheduledExecutorService loop = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "HttpClient");
        t.setDaemon(true);
        return t;
    });

    public static synchronized HttpClient getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new HttpClient();
        }
        return defaultInstance;
    }

    /** The event loop that runs this client's callbacks and delayed tasks. */
    public HttpClient getEventLoop() {
        return this;
    }

    public void postDelayed(Runnable task, long delayMillis) {
        loop.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Runs the request on the event loop and hands its body as text to the callback. */
    public void executeString(HttpRequest request, StringCallback callback) {
        loop.execute(() -> {
            HttpResponse response = null;
            String text = null;
            Exception error = null;
            try {
                response = HttpRequestExecutor.getInstance(false).makeBinaryRequest(request, false);
                text = new String(response.data, "UTF-8");
            } catch (Exception e) {
                error = e;
            }
            callback.onCompleted(error, response, text);
        });
    }

    public abstract static class StringCallback {
        public abstract void onCompleted(Exception e, HttpResponse response, String result);
    }
}
