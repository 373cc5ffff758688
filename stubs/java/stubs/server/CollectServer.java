// Stand-in for the collection service behind the up-tunnel and the crowd-sourced collection: stores each upload it receives and answers with the status it is set to.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectServer {
    /** One upload: its path with the query, and its body. */
    public static final class Upload {
        public final String uri;
        public final byte[] body;

        Upload(String uri, byte[] body) {
            this.uri = uri;
            this.body = body;
        }
    }

    /** Every upload received, in order. */
    public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    /** The status answered (200 takes the upload, 429 asks to wait). */
    public volatile int status = 200;
    private final HttpServer server;

    public CollectServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            int answer = status;
            if (answer == 200) {
                uploads.add(new Upload(exchange.getRequestURI().toString(), body.toByteArray()));
            }
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
