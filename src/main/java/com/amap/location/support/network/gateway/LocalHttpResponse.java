package com.amap.location.support.network.gateway;

import com.amap.location.support.network.HttpResponse;

/**
 * A response the local gateway answered from its cache.
 */
public class LocalHttpResponse extends HttpResponse {
}
