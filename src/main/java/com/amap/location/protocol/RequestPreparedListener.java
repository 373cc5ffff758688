/*
 * Receives the request, possibly null, before ProtocolCallback handles its response.
 */
package com.amap.location.protocol;

public interface RequestPreparedListener {

    void onRequestPrepared(ProtocolRequest request);
}
