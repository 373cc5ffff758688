/*
 * Adapts a raw network callback into two outcomes for subclasses: onResponseParsed for a decoded
 * location, onFailure otherwise. onResponse first notifies the optional RequestPreparedListener,
 * passing null when the request is not a ProtocolRequest. It then either parses a zero-error
 * response with ResponseParser or reports the failure with the response's exception and code.
 */
package com.amap.location.protocol;

import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.network.INetwork;
import com.amap.location.support.util.TextUtils;

public abstract class ProtocolCallback implements INetwork.ICallback {

    private RequestPreparedListener listener;

    public void setListener(RequestPreparedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {
        ProtocolRequest protocolRequest = null;
        if (request instanceof ProtocolRequest) {
            protocolRequest = (ProtocolRequest) request;
        }

        // Copying to a local keeps a concurrent setListener(null) from turning into a null call
        // between the check and the call.
        RequestPreparedListener curListener = listener;
        if (curListener != null) {
            curListener.onRequestPrepared(protocolRequest);
        }

        Exception exception = null;
        // -99 is reported only when no response object arrives at all, together with a null
        // exception.
        int errorCode = -99;
        if (response != null) {
            exception = response.errorException;
            errorCode = response.errorCode;
        } else {
            onFailure(exception, errorCode, protocolRequest);
            return;
        }

        if (errorCode == 0) {
            ResponseParser parser = new ResponseParser(response);
            AmapLocationNetwork network = parser.getNetwork();
            if (network != null) {
                //带上本次请求的id 返回给业务方
                if (protocolRequest != null && !TextUtils.isEmpty(protocolRequest.getRequestId())) {
                    network.setServerTraceId(protocolRequest.getRequestId());
                }
                onResponseParsed(parser, protocolRequest);
                return;
            }else {
                // A zero-error response whose body does not decode into a location is reported as
                // -98 with the response's exception.
                errorCode = -98;
            }
        } 
        onFailure(exception, errorCode, protocolRequest);
    }

    public abstract void onResponseParsed(ResponseParser parser, ProtocolRequest request);

    public abstract void onFailure(Exception ex, int errorCode, ProtocolRequest request);
}
