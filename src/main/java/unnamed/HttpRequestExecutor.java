/*
 * Turns a RequestListener into one HttpURLConnection exchange and returns the status, the gsid
 * header and the whole body in an HttpResponse. makeBinaryRequest and makeRequest only prepare the
 * URL and body, and both pass them to send. send applies the proxy, timeouts and headers, writes
 * any body, and checks for a 2xx status. Each failure becomes a NetworkException2 whose message
 * names its kind.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Sends a {@link RequestListener}'s request over {@link HttpURLConnection} and returns the reply.
 * A binary request sends {@link RequestListener#getEntityBytes()} (POST, with the parameters in the query) or, with no
 * body, a GET of {@link RequestListener#getURL()}; a plain request posts its parameters as a form.
 */
public class HttpRequestExecutor {
    private static final HttpRequestExecutor INSTANCE = new HttpRequestExecutor();

    /**
     * The debug flag is ignored; every caller gets the same shared instance.
     */
    public static HttpRequestExecutor getInstance(boolean debug) {
        return INSTANCE;
    }

    public HttpResponse makeBinaryRequest(RequestListener request, boolean https) throws NetworkException2 {
        byte[] body = request.getEntityBytes();
        String url = request.getURL();
        if (body != null && body.length > 0) {
            String query = encode(request.getParams());
            if (query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
        }
        return send(request, url, body, null, https);
    }

    public HttpResponse makeRequest(RequestListener request, boolean https) throws NetworkException2 {
        String form = encode(request.getParams());
        // An empty form sends no body, so send takes its no-body branch and sets no form
        // Content-Type.
        byte[] body = form.length() > 0 ? form.getBytes() : null;
        return send(request, request.getURL(), body, "application/x-www-form-urlencoded; charset=UTF-8", https);
    }

    private HttpResponse send(RequestListener request, String url, byte[] body, String formType, boolean https)
            throws NetworkException2 {
        if (https && url.startsWith("http://")) {
            url = "https://" + url.substring(7);
        }
        HttpResponse response = new HttpResponse();
        // Each call makes a fresh random csid, which is sent as a request header and kept on the
        // response.
        response.csid = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            // Listeners that aren't HttpRequests get a blank HttpRequest, with 30 s timeouts, no
            // proxy and a null method.
            HttpRequest settings = request instanceof HttpRequest ? (HttpRequest) request : new HttpRequest();
            URL target = new URL(url);
            conn = (HttpURLConnection) (settings.getProxy() != null ? target.openConnection(settings.getProxy())
                    : target.openConnection());
            conn.setConnectTimeout(settings.getConnectionTimeout());
            conn.setReadTimeout(settings.getSoTimeout());
            conn.setRequestProperty("csid", response.csid);
            Map<String, String> head = request.getRequestHead();
            if (head != null) {
                for (Map.Entry<String, String> entry : head.entrySet()) {
                    // Headers with null values are skipped.
                    if (entry.getValue() != null) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            // The method, output mode and fixed length must all be set before getOutputStream
            // connects. A body defaults the method to POST, and fixed-length mode declares
            // body.length up front.
            if (body != null) {
                if (formType != null) {
                    conn.setRequestProperty("Content-Type", formType);
                }
                conn.setRequestMethod(settings.getMethod() != null ? settings.getMethod() : "POST");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            } else if (settings.getMethod() != null) {
                conn.setRequestMethod(settings.getMethod());
            }
            response.statusCode = conn.getResponseCode();
            response.gsid = conn.getHeaderField("gsid");
            // Any status outside 200–299 throws a NetworkException2 carrying that status, so a 404
            // gives status code 404.
            if (response.statusCode < 200 || response.statusCode >= 300) {
                throw new NetworkException2("http状态码错误 - HttpStatusException", "status " + response.statusCode,
                        response.statusCode);
            }
            InputStream in = conn.getInputStream();
            // Only a gzip Content-Encoding is unzipped here; any other encoding is returned as
            // received.
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            response.data = readAll(in);
            return response;
        } catch (NetworkException2 e) {
            throw e;
        } catch (ConnectException e) {
            throw new NetworkException2("http连接失败 - ConnectionException", e.getMessage(), 0);
        } catch (SocketTimeoutException e) {
            throw new NetworkException2("socket 连接超时 - SocketTimeoutException", e.getMessage(), 0);
        } catch (SocketException e) {
            throw new NetworkException2("socket 连接异常 - SocketException", e.getMessage(), 0);
        } catch (UnknownHostException e) {
            throw new NetworkException2("未知主机 - UnKnowHostException", e.getMessage(), 0);
        } catch (UnknownServiceException e) {
            throw new NetworkException2("服务器连接失败 - UnknownServiceException", e.getMessage(), 0);
        } catch (Throwable e) {
            throw new NetworkException2("未知的错误", String.valueOf(e), 0);
        } finally {
            // Runs on every path, after the body has been read into memory.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // A read returning -1, at end of stream, ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even if reading fails.
            in.close();
        }
    }

    /**
     * Keys and values are URL-encoded in the map's iteration order, and a null value becomes
     * empty, so {a: null, b: "1"} gives "a=&b=1". Null params give "".
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey())).append('=').append(URLEncoder.encode(value));
            }
        }
        return sb.toString();
    }
}
