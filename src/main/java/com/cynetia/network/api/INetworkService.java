/*
 * Exposes network reachability checks and the HTTP service as separate objects, both reached
 * through this one entry point.
 */
package com.cynetia.network.api;

import androidx.annotation.Keep;

import com.cynetia.network.api.http.IHttpService;
import com.cynetia.network.api.support.reachability.INetworkReachability;

import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public interface INetworkService {

    INetworkReachability getNetworkReachability();

    IHttpService getHttpService();
}
