/*
 * Identity a protocol request carries (product, version, channel, device, tag, user, session) and
 * whether it is compressed, encrypted or debug.
 */
package com.amap.location.protocol;

/**
 * Identity fields of a protocol request.
 */
public interface ProtocolHeader {
    String getProductId();

    String getProductVersion();

    String getChannel();

    String getDeviceId();

    String getTag();

    String getUserId();

    String getSessionId();

    boolean isCompressed();

    boolean isEncrypted();

    boolean isDebug();
}
