package com.cynetia.network.api.http.callback.cpp;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynetia.network.api.http.callback.DownloadCallback;
import com.cynetia.network.api.http.exception.NetworkException;
import com.cynetia.network.api.http.response.Response;

import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class NativeDownloadCallback implements DownloadCallback {

    public int mReqId;

    public long mShadow;

    /**
     * Constructs a new NativeDownloadCallback with a shadow object
     *
     * @param shadow the shadow object for native calls
     */
    public NativeDownloadCallback(final long shadow) {
        mShadow = shadow;
    }

    public NativeDownloadCallback() {
    }

    @Override
    public void onSuccess(@NonNull final Response response) {
        nativeOnSuccess(mReqId, response, mShadow);
    }

    @Override
    public void onFailure(@Nullable final Response response, @NonNull final NetworkException ex) {
        nativeOnFailure(mReqId, response, ex, mShadow);
    }

    @Override
    public void onProgress(final long count, final long total) {
        nativeOnProgress(mReqId, count, total, mShadow);
    }

    /**
     * Native method called on successful network request to notify shadow
     *
     * @param reqId    the unique request identifier
     * @param response the network response
     * @param shadow   the shadow object for native calls
     */
    private native void nativeOnSuccess(int reqId, Response response, long shadow);

    /**
     * Native method called on failed network request to notify shadow
     *
     * @param reqId     the unique request identifier
     * @param response  the network response, can be null
     * @param exception the network exception that caused the failure
     * @param shadow    the shadow object for native calls
     */
    private native void nativeOnFailure(int reqId, Response response, NetworkException exception, long shadow);

    /**
     * Native method called on download progress received to notify shadow
     *
     * @param reqId    the unique request identifier
     * @param count    number of bytes loaded so far
     * @param total    total count of bytes in a file
     * @param shadow   the shadow object for native calls
     */
    private native void nativeOnProgress(int reqId, long count, long total, long shadow);

    /**
     * Set request ID for native layer
     *
     * @param reqId the request ID
     */
    public void setReqId(final int reqId) {
        mReqId = reqId;
    }
}
