package com.cynetia.network.api.http.callback.cpp;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynetia.network.api.http.callback.ContinuousCallback;
import com.cynetia.network.api.http.exception.NetworkException;
import com.cynetia.network.api.http.response.ByteArray;
import com.cynetia.network.api.http.response.Response;

import proguard.annotation.KeepClassMembers;

/**
 * Callback for asynchronous network requests in native implementations.
 */
@Keep
@KeepClassMembers
public class NativeContinuousCallback implements ContinuousCallback {

    public int mReqId;

    public long mShadow;

    /**
     * Constructs a new NativeContinuousCallback with a shadow object
     *
     * @param shadow the shadow object for native calls
     */
    public NativeContinuousCallback(final long shadow) {
        mShadow = shadow;
    }

    public NativeContinuousCallback() {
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
    public void onResponseCode(final Response response) {
        nativeOnResponseCode(mReqId, response, mShadow);
    }

    @Override
    public void onDataReceived(final ByteArray data) {
        nativeOnDataReceived(mReqId, data, mShadow);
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
     * Native method called on response code received to notify shadow
     *
     * @param reqId    the unique request identifier
     * @param response the network response
     * @param shadow   the shadow object for native calls
     */
    private native void nativeOnResponseCode(int reqId, Response response, long shadow);

    /**
     * Native method called on data received to notify shadow
     *
     * @param reqId the unique request identifier
     * @param data  byte array of received data
     * @param shadow the shadow object for native calls
     */
    private native void nativeOnDataReceived(int reqId, ByteArray data, long shadow);

    /**
     * Set request ID for native layer
     *
     * @param reqId the request ID
     */
    public void setReqId(final int reqId) {
        mReqId = reqId;
    }
}
