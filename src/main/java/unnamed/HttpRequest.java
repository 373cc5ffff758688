/*
 * Holds a request's address, method, headers, timeouts and proxy, and is the default
 * RequestListener; HttpRequestExecutor reads the method, timeouts and proxy from it. Because the
 * base getParams and getEntityBytes return null, a plain instance is sent without parameters or
 * body.
 */
package unnamed;

import android.net.Uri;

import java.net.Proxy;
import java.util.Map;

/**
 * One HTTP request: either given as an address and method ({@code new HttpRequest(uri, "GET")}) or described by a
 * subclass through {@link #getURL()}, {@link #getParams()}, {@link #getRequestHead()} and {@link #getEntityBytes()}.
 */
public class HttpRequest implements RequestListener {
    private String url;
    private String method;
    private final Headers headers = new Headers();
    /**
     * Read timeout in milliseconds, passed to setReadTimeout; both timeouts default to 30 seconds.
     */
    private int soTimeout = 30000;
    private int connectionTimeout = 30000;
    private Proxy proxy;

    /**
     * Leaves url and method null; the executor builds one of these for other listeners just to get
     * default timeouts and no proxy.
     */
    public HttpRequest() {
    }

    public HttpRequest(Uri uri, String method) {
        this.url = uri.toString();
        this.method = method;
    }

    public Headers getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }

    @Override
    public String getURL() {
        return url;
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public Map<String, String> getRequestHead() {
        // Builds a new copy of the headers on each call.
        return headers.toMap();
    }

    @Override
    public byte[] getEntityBytes() {
        return null;
    }

    public String getSDKName() {
        return null;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public Proxy getProxy() {
        return proxy;
    }
}
