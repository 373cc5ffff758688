/*
 * Provides one lazily created, process-wide instance through the holder-class idiom. It bundles an
 * HTTP service and a reachability object behind INetworkService; both are built once with the
 * instance and returned as they are.
 */
package com.amap.sctx.alclog.net;

import com.cynetia.network.api.INetworkService;
import com.cynetia.network.api.http.IHttpService;
import com.cynetia.network.api.support.reachability.INetworkReachability;

public class NetworkServiceImpl implements INetworkService {

    private final IHttpService mHttpService = new HttpServiceImpl();
    private final INetworkReachability mNetworkReachability = new NetworkReachability();

    private NetworkServiceImpl() {
    }

    public static NetworkServiceImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        private static final NetworkServiceImpl INSTANCE = new NetworkServiceImpl();

        private SingletonHolder() {
        }
    }

    @Override
    public IHttpService getHttpService() {
        return mHttpService;
    }

    @Override
    public INetworkReachability getNetworkReachability() {
        return mNetworkReachability;
    }

    /**
     * Returns the status label, or "UNKNOWN" when the reachability object reports no status.
     */
    public String getNetworkStatus() {
        if (mNetworkReachability.getNetworkStatus() != null) {
            return mNetworkReachability.getNetworkStatus().description();
        }
        return "UNKNOWN";
    }
}
