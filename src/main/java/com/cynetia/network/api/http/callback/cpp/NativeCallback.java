package com.cynetia.network.api.http.callback.cpp;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynetia.network.api.http.callback.Callback;
import com.cynetia.network.api.http.exception.NetworkException;
import com.cynetia.network.api.http.response.Response;

import proguard.annotation.KeepClassMembers;

/**
 * Callback for asynchronous network requests in native implementations.
 */
@Keep
@KeepClassMembers
public class NativeCallback implements Callback {

    public int mReqId;

    public long mShadow;

    /**
     * Constructs a new NativeCallback with a shadow object
     *
     * @param shadow the shadow object for native calls
     */
    public NativeCallback(final long shadow) {
        mShadow = shadow;
    }

    public NativeCallback() {
    }

    @Override
    public void onSuccess(@NonNull final Response response) {
        nativeOnSuccess(mReqId, response, mShadow);
        mShadow = 0;
    }

    @Override
    public void onFailure(@Nullable final Response response, @NonNull final NetworkException ex) {
        nativeOnFailure(mReqId, response, ex, mShadow);
        mShadow = 0;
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
     * Set request ID for native layer
     *
     * @param reqId the request ID
     */
    public void setReqId(final int reqId) {
        mReqId = reqId;
    }
}
