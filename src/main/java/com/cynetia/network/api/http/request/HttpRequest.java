/*
 * Describes one HTTP request before it is sent: method, target, timeout, retries, body, headers,
 * query parameters, priority and two delivery flags. The target is given either as a full url
 * through setUrl(String) or as a host key plus path through setUrl(String, String); the two
 * overloads write separate fields and neither clears the other. Headers and queries start null and
 * are created by the first add call, so their getters return null until then.
 */
package com.cynetia.network.api.http.request;

import com.cynetia.network.api.http.body.RequestBody;

import java.util.HashMap;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class HttpRequest {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_HEAD = "HEAD";

    private static final int DEFAULT_TIMEOUT_SECONDS = 20;
    private static final int DEFAULT_RETRY_COUNT = 3;

    /**
     * Priorities run 150, 250 and 450; setPriority takes any int, so values between or beyond
     * these are kept as given.
     */
    public static final int PRIORITY_CRITICAL = 450;
    public static final int PRIORITY_NORMAL = 250;
    public static final int PRIORITY_LOW = 150;

    /**
     * Defaults are GET, 20 seconds, 3 retries, PRIORITY_NORMAL, from -1, callbacks not on the main
     * thread and a response that is not streamed.
     */
    private String mMethod = METHOD_GET;
    private String mUrl;
    private String mPath;
    private String mHostKey;
    private double mTimeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
    private int mRetryCount = DEFAULT_RETRY_COUNT;
    private RequestBody mBody;

    private Map<String, String> mHeaders;
    private Map<String, String> mQueries;

    private int mPriority = PRIORITY_NORMAL;
    private int mFrom = -1;
    private boolean mCallbackOnMainThread = false;
    private boolean mResponseWithStream = false;

    /**
     * The map is created even when value is null, but a null value is skipped rather than stored,
     * so an earlier value for the same key stays; a non-null value replaces it.
     */
    public void addHeader(String key, String value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }

        if (value != null) {
            mHeaders.put(key, value);
        }
    }

    /**
     * Unlike addHeader, entries are copied as they are, so null values in the given map are stored
     * and overwrite earlier ones.
     */
    public void addHeaders(Map<String, String> headers) {
        if (headers == null) {
            return;
        }

        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }

        mHeaders.putAll(headers);
    }

    public void addQueries(Map<String, String> queries) {
        if (queries == null) {
            return;
        }

        if (mQueries == null) {
            mQueries = new HashMap<>();
        }

        mQueries.putAll(queries);
    }

    /**
     * Same rules as addHeader: the map is created first, null values are dropped, and later values
     * for a key overwrite earlier ones.
     */
    public void addQuery(String key, String value) {
        if (mQueries == null) {
            mQueries = new HashMap<>();
        }

        if (value != null) {
            mQueries.put(key, value);
        }
    }

    public RequestBody getBody() {
        return mBody;
    }

    public int getFrom() {
        return mFrom;
    }

    /**
     * Returns the live map rather than a copy, so edits made through it change this request.
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public String getHostKey() {
        return mHostKey;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getPath() {
        return mPath;
    }

    public int getPriority() {
        return mPriority;
    }

    public Map<String, String> getQueries() {
        return mQueries;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public double getTimeoutSeconds() {
        return mTimeoutSeconds;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isCallbackOnMainThread() {
        return mCallbackOnMainThread;
    }

    public boolean isResponseWithStream() {
        return mResponseWithStream;
    }

    public void setBody(RequestBody body) {
        mBody = body;
    }

    public void setCallbackOnMainThread(boolean callbackOnMainThread) {
        mCallbackOnMainThread = callbackOnMainThread;
    }

    public void setFrom(int from) {
        mFrom = from;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setResponseWithStream(boolean responseWithStream) {
        mResponseWithStream = responseWithStream;
    }

    public void setTimeoutSeconds(double timeoutSeconds) {
        mTimeoutSeconds = timeoutSeconds;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Sets the request target as a host key plus a path instead of a full url.
     */
    public void setUrl(String host, String path) {
        mHostKey = host;
        mPath = path;
    }
}
