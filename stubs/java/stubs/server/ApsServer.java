// Stand-in for the APS network-location service: decodes requests with the project's codecs, locates from its table of known cells and access points, keeps the history and collection records they carry, answers in the same protocol.
package stubs.server;

import com.autonavi.aps.protocol.aps.impl.v55.convert.V55Converter;
import com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest;
import com.autonavi.aps.protocol.aps.impl.v55.vo.V55Request;
import com.autonavi.aps.protocol.aps.impl.v56.codec.ApsV56Codec;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationMessage;
import com.autonavi.aps.protocol.aps.impl.v56.model.ProtoMessage;
import com.autonavi.aps.protocol.aps.impl.v56.model.ProtoWriter;
import com.autonavi.aps.protocol.aps.impl.v56.vo.V56Request;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Response frame: version value (1 byte), flags (1 byte: 1 gzip, 2 XXTEA, 4 payload-encrypted), retype (1 byte),
 * rdesc (2 bytes, big-endian), length and bytes of the rt text ("pb"), then the protobuf body.
 */
public class ApsServer {
    /** retype of an answer with a position, and of the no-result answer. */
    public static final int RETYPE_FOUND = 5;
    public static final int RETYPE_NONE = 0;

    /** Known cells: "lac:cid" to {lat, lon, radius in metres}. */
    public final Map<String, double[]> cells = new HashMap<>();
    /** Known access points: MAC as a number to {lat, lon, radius in metres}. */
    public final Map<Long, double[]> accessPoints = new HashMap<>();
    /** The query string of every request, in order. */
    public final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    /** The history points ({lat, lon}) of every request, in order. */
    public final List<List<double[]>> histories = Collections.synchronizedList(new ArrayList<>());
    /** The collection records that requests carried, in order. */
    public final List<Record> records = Collections.synchronizedList(new ArrayList<>());
    /** Control values ("eab*ctl") of an answer to a request that carried a record; the client reads suc:1 of them. */
    public volatile String control = "1*1";

    /** A collection record and the version its request's "tag" header named. */
    public static class Record {
        public final String tag;
        public final byte[] data;

        Record(String tag, byte[] data) {
            this.tag = tag;
            this.data = data;
        }
    }

    private final HttpServer server;

    public ApsServer(int port) throws IOException {
        // A small shipped table around one city block
        cells.put("4566:12345", new double[]{39.9087, 116.3975, 800});
        cells.put("4566:12346", new double[]{39.9120, 116.4030, 800});
        accessPoints.put(0xaabbccddee01L, new double[]{39.9090, 116.3970, 40});
        accessPoints.put(0xaabbccddee02L, new double[]{39.9094, 116.3980, 40});
        accessPoints.put(0xaabbccddee03L, new double[]{39.9086, 116.3984, 40});
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        queries.add(query);
        byte[] body = exchange.getRequestBody().readAllBytes();
        boolean v56 = query != null && query.contains("ver=5.6");
        byte[] answer;
        try {
            List<double[]> history = new ArrayList<>();
            byte[][] record = new byte[1][];
            double[] fix = locate(v56 ? decodeV56(body, history, record) : decodeV55(body, history, record));
            histories.add(history);
            if (record[0].length > 0) {
                records.add(new Record(exchange.getRequestHeaders().getFirst("tag"), record[0]));
            }
            byte[] payload = body(fix, !v56, record[0].length > 0 ? control : null);
            answer = frame(v56 ? 56 : 55, 0, fix == null ? RETYPE_NONE : RETYPE_FOUND, 0, payload);
        } catch (RuntimeException e) {
            answer = new byte[0];
        }
        exchange.sendResponseHeaders(answer.length == 0 ? 400 : 200, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static RequestMessage message(byte[] body) {
        RequestMessage message = new RequestMessage();
        if (body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b) {
            message.getHeader().enableRequestGzip();
        }
        message.setData(body);
        return message;
    }

    private List<double[]> decodeV55(byte[] body, List<double[]> history, byte[][] record) {
        CellRequest request = ((V55Request) V55Converter.getInstance().decode(message(body))).getBody();
        CellRequest.WifiList sensors = request.wifiInfoList != null ? request.wifiInfoList : new CellRequest.WifiList();
        for (CellRequest.MetricSet point : sensors.hisLocCtxs) {
            history.add(new double[]{point.latitude / 1e7, point.longitude / 1e7});
        }
        record[0] = sensors.orientation;
        List<double[]> found = new ArrayList<>();
        for (CellRequest.CellInfo2 cell : request.cells) {
            add(found, cells.get(cell.lac + ":" + cell.cid), 0);
        }
        for (CellRequest.WifiRecord wifi : request.wifis) {
            add(found, accessPoints.get(wifi.mac), wifi.signal);
        }
        return found;
    }

    private List<double[]> decodeV56(byte[] body, List<double[]> history, byte[][] record) {
        LocationMessage request = ((V56Request) ApsV56Codec.getInstance().decode(message(body))).getPayload();
        LocationMessage.ScanResult2 scan = request.scan != null ? request.scan : new LocationMessage.ScanResult2();
        for (LocationMessage.CellSignalInfo point : scan.wifiSignals) {
            history.add(new double[]{point.signalType / 1e7, point.level / 1e7});
        }
        record[0] = scan.extraRaw;
        List<double[]> found = new ArrayList<>();
        for (LocationMessage.CellLocation2 cell : request.cellLocations) {
            int lac = cell.cellInfo != null ? cell.cellInfo.lac : cell.lac;
            long cid = cell.cellInfo != null ? cell.cellInfo.cid : cell.cellId;
            add(found, cells.get(lac + ":" + cid), 0);
        }
        for (LocationMessage.WifiEntry wifi : request.wifiEntries) {
            add(found, accessPoints.get(wifi.bssid), wifi.rssi);
        }
        return found;
    }

    private static void add(List<double[]> found, double[] known, int rssi) {
        if (known != null) {
            found.add(new double[]{known[0], known[1], known[2], rssi});
        }
    }

    /**
     * Weighted centre of the known points (weight: inverse radius, stronger access points count more) and its
     * accuracy from their spread, never below the smallest radius; null when none is known.
     */
    static double[] locate(List<double[]> points) {
        if (points.isEmpty()) {
            return null;
        }
        double sum = 0, lat = 0, lon = 0, radius = Double.MAX_VALUE;
        for (double[] p : points) {
            double w = (1 / p[2]) * (p[3] < 0 ? 100.0 / -p[3] : 1);
            sum += w;
            lat += w * p[0];
            lon += w * p[1];
            radius = Math.min(radius, p[2]);
        }
        lat /= sum;
        lon /= sum;
        double spread = 0;
        for (double[] p : points) {
            spread = Math.max(spread, metres(lat, lon, p[0], p[1]));
        }
        return new double[]{lat, lon, Math.max(radius, spread)};
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** v5.5 body: position (3: lat and lon times 1e6, accuracy) and flags (7: enabled, control text). */
    public static byte[] encodeV55(double[] fix) {
        return body(fix, true, null);
    }

    /** v5.6 body: the same wire layout under the v5.6 names (settings 3, flags 7). */
    public static byte[] encodeV56(double[] fix) {
        return body(fix, false, null);
    }

    private static byte[] body(double[] fix, boolean v55, String control) {
        ProtoWriter writer = new ProtoWriter();
        try {
            writer.writeInt32(1, v55 ? 55 : 56);
            if (fix != null) {
                writer.writeMessage(3, message(w -> {
                    w.writeInt32(1, (int) Math.round(fix[0] * 1e6));
                    w.writeInt32(2, (int) Math.round(fix[1] * 1e6));
                    w.writeInt32(3, (int) Math.round(fix[2]));
                }));
            }
            writer.writeMessage(7, message(w -> {
                w.writeInt32(1, 1);
                if (control != null) {
                    w.writeString(2, control);
                }
            }));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return writer.toByteArray();
    }

    /** The response frame around a body. */
    public static byte[] frame(int version, int flags, int retype, int rdesc, byte[] body) {
        byte[] rt = "pb".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(version);
        out.write(flags);
        out.write(retype);
        out.write(rdesc >> 8);
        out.write(rdesc);
        out.write(rt.length);
        out.write(rt, 0, rt.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private interface Fields {
        void write(ProtoWriter writer) throws IOException;
    }

    private static ProtoMessage message(Fields fields) {
        return new ProtoMessage() {
            @Override
            public void writeTo(ProtoWriter out) throws IOException {
                fields.write(out);
            }
        };
    }
}
