/*
 * Extends the success and failure callback with a response-code notice and with data chunks
 * delivered as they arrive.
 */
package com.cynetia.network.api.http.callback;

import androidx.annotation.Keep;

import com.cynetia.network.api.http.response.ByteArray;
import com.cynetia.network.api.http.response.Response;

import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public interface ContinuousCallback extends Callback {

    void onResponseCode(Response response);

    void onDataReceived(ByteArray data);
}
