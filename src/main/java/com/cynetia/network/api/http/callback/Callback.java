/*
 * Receives the outcome of a request: onSuccess with a response, or onFailure with an exception and
 * possibly a response.
 */
package com.cynetia.network.api.http.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynetia.network.api.http.exception.NetworkException;
import com.cynetia.network.api.http.response.Response;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public interface Callback {

    void onSuccess(@NonNull Response response);

    /**
     * The response is nullable here, so handlers must check it before use.
     */
    void onFailure(@Nullable Response response, @NonNull NetworkException ex);
}
