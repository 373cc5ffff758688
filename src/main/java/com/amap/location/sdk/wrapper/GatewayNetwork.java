/*
 * Wraps another INetwork so a local gateway can answer requests before they reach the network.
 * While the gateway is enabled, each get or post first asks it; a non-null LocalHttpResponse is
 * returned as the result, otherwise the delegate performs the request and the gateway is handed
 * the response. updateParams rebuilds the gateway configuration from JSON, and cancelRequest goes
 * straight to the delegate.
 */
package com.amap.location.sdk.wrapper;

import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.network.INetwork;
import com.amap.location.support.network.gateway.LocalGateway;
import com.amap.location.support.network.gateway.LocalGatewayConfig;
import com.amap.location.support.network.gateway.LocalHttpResponse;

import org.json.JSONObject;

/**
 * 本地网关开启时先由其处理请求，未命中再交给底层网络，并把响应交回网关
 */
public class GatewayNetwork implements INetwork {

    private final INetwork delegate;

    private final LocalGateway gateway;

    public GatewayNetwork(INetwork network) {
        this.delegate = network;
        gateway = new LocalGateway();
    }

    @Override
    public void cancelRequest(HttpRequest httpRequest) {
        this.delegate.cancelRequest(httpRequest);
    }

    @Override
    public HttpResponse get(HttpRequest httpRequest) {
        if (gateway.isEnable()) {
            LocalHttpResponse handleRequest = gateway.handleRequest(httpRequest);
            if (handleRequest != null) {
                return handleRequest;
            }
        }
        HttpResponse rs = this.delegate.get(httpRequest);
        // Checked again rather than reused from the first check, so an updateParams call made
        // while the blocking request was running decides whether the response is recorded.
        if (gateway.isEnable()) {
            // The blocking path hands every response to the gateway, null or error ones included,
            // while the callback path below passes only successful ones.
            gateway.handleResponse(rs, httpRequest);
        }
        return rs;
    }

    @Override
    public HttpResponse post(HttpRequest httpRequest) {
        if (gateway.isEnable()) {
            LocalHttpResponse handleRequest = gateway.handleRequest(httpRequest);
            if (handleRequest != null) {
                return handleRequest;
            }
        }
        HttpResponse rs = this.delegate.post(httpRequest);
        if (gateway.isEnable()) {
            gateway.handleResponse(rs, httpRequest);
        }
        return rs;
    }

    @Override
    public void updateParams(JSONObject params) {
        try {
            // Any exception from parsing or updating is only logged, so bad params never reach the
            // caller; if build throws, update is not called.
            LocalGatewayConfig config = LocalGatewayConfig.build(params);
            gateway.update(config);
        } catch (Exception ex) {
            ALLog.d(ex);
        }
    }

    private void request(final HttpRequest httpRequest, final ICallback iCallback, final boolean isPost) {
        // A null request or callback is dropped silently, and the caller then receives no callback
        // at all.
        if (httpRequest == null || iCallback == null) {
            return;
        }
        if (gateway.isEnable()) {
            LocalHttpResponse handleRequest = gateway.handleRequest(httpRequest);
            if (handleRequest != null) {
                // A gateway hit is delivered synchronously on the calling thread and the delegate
                // is never contacted.
                iCallback.onResponse((HttpResponse) handleRequest, httpRequest);
                return;
            }
        }
        ICallback wrappedCallback = new ICallback() {
            @Override
            public void onResponse(HttpResponse httpResponse, HttpRequest httpRequest) {
                // The caller's callback runs first; only a non-null response with errorCode 0 is
                // then passed to the gateway, and only if it is still enabled.
                iCallback.onResponse(httpResponse, httpRequest);
                if (httpResponse != null && httpResponse.errorCode == 0 && gateway.isEnable()) {
                    gateway.handleResponse(httpResponse, httpRequest);
                }
            }
        };
        if (isPost) {
            this.delegate.post(httpRequest, wrappedCallback);
        } else {
            this.delegate.get(httpRequest, wrappedCallback);
        }
    }

    @Override
    public void get(HttpRequest httpRequest, ICallback iCallback) {
        request(httpRequest, iCallback, false);
    }

    @Override
    public void post(HttpRequest httpRequest, ICallback iCallback) {
        request(httpRequest, iCallback, true);
    }
}
