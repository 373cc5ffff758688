/*
 * Holds one process-wide network service in a static field and hands out either it or its HTTP and
 * reachability parts. Each getter returns null until setupNetworkService has stored a non-null
 * service.
 */
package com.cynetia;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.cynetia.network.api.INetworkService;
import com.cynetia.network.api.http.IHttpService;
import com.cynetia.network.api.support.reachability.INetworkReachability;

import proguard.annotation.KeepClassMembers;

/**
 * Where the interfaces are stored.
 */
@Keep
@KeepClassMembers
public class AppInterfaces {
    /**
     * Volatile, so a service stored by one thread is seen by getters on other threads without
     * locking.
     */
    private static volatile INetworkService sNetworkService = null;

    @Nullable
    public static IHttpService getHttpService() {
        return sNetworkService == null ? null : sNetworkService.getHttpService();
    }

    @Nullable
    public static INetworkReachability getNetworkReachability() {
        return sNetworkService == null ? null : sNetworkService.getNetworkReachability();
    }

    @Nullable
    public static INetworkService getNetworkService() {
        return sNetworkService;
    }

    public static void setupNetworkService(INetworkService service) {
        sNetworkService = service;
    }
}
