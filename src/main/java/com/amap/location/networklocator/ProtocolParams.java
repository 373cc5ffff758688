package com.amap.location.networklocator;

/**
 * Identity of the product and session sent with protocol requests.
 */
public class ProtocolParams {
    public String productId;
    public String productVersion;
    public String channel;
    public String deviceId;
    public String userId;
    public String sessionId;
    public boolean compressed;
    public boolean debug;
}
