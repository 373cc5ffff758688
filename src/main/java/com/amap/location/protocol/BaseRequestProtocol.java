package com.amap.location.protocol;

/**
 * A network-location request protocol: where a request goes and what its body is.
 */
public abstract class BaseRequestProtocol {
    public abstract String buildUrl(ProtocolRequest request, boolean isOsroad, boolean isSecondTry);

    public abstract byte[] encodeRequest(ProtocolRequest request) throws Exception;
}
