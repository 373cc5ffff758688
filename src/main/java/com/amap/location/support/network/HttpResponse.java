/*
 * Holds the outcome of an HTTP exchange and provides a helper that drains a stream into a byte
 * array.
 */
package com.amap.location.support.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The answer to an {@link HttpRequest}; errorCode 0 when the exchange itself worked.
 */
public class HttpResponse {
    public int errorCode;
    public Exception errorException;
    public int statusCode;
    public Map<String, String> headers = new HashMap<String, String>();
    /**
     * Either stream or body carries the answer, depending on the request's returnBytes.
     */
    public InputStream stream;
    public byte[] body;

    /**
     * Returns null for a null stream. Otherwise it reads in 4096-byte chunks until end of stream
     * and returns every byte read. An IOException propagates, and the stream is still closed first
     * when close is true.
     */
    public static byte[] getResponseBodyBytesFromStream(InputStream in, boolean close) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed only on request, so a caller that still owns it can pass false.
            if (close) {
                in.close();
            }
        }
    }
}
