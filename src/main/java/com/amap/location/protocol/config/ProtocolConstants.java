package com.amap.location.protocol.config;

/**
 * Where APS requests go; the version ("5.5") is appended to each URL. The service's real address is not known
 * here: set these to point the locator at a service (tests use one on 127.0.0.1).
 */
public class ProtocolConstants {
    public static volatile String HOST = "aps.invalid/location?ver=";
    public static volatile String SECURE_URL = "https://" + HOST;
    public static volatile String OVERSEAS_URL = "https://" + HOST;
    public static volatile String SOURCE = "sdk";
    /** Requests go to SECURE_URL instead of https:// and HOST. */
    public static volatile boolean OSROAD = false;
}
