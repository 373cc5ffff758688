/*
 * Sends plain HTTP, Aos and download requests, each reporting its outcome to the callback it is
 * given and returning an int; cancel takes an int request id.
 */
package com.cynetia.network.api.http;

import com.cynetia.network.api.http.callback.Callback;
import com.cynetia.network.api.http.callback.DownloadCallback;
import com.cynetia.network.api.http.request.AosRequest;
import com.cynetia.network.api.http.request.DownloadRequest;
import com.cynetia.network.api.http.request.HttpRequest;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public interface IHttpService {

    int sendHttp(HttpRequest request, Callback callback);

    int sendAos(AosRequest request, Callback callback);

    /**
     * The download callback adds progress reports on top of success and failure.
     */
    int download(DownloadRequest request, DownloadCallback callback);

    void cancel(int reqId);

    String getHost(String url);
}
