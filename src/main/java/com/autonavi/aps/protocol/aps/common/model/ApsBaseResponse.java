package com.autonavi.aps.protocol.aps.common.model;

import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;

/**
 * Base of the response wire model; knows the protocol version of its payload.
 */
public abstract class ApsBaseResponse implements CodecMeta {
    public ProtocolVersion protocolType = ProtocolVersion.UNKNOWN;

    public abstract ProtocolVersion getProtocolType();

    public final void setProtocolType(ProtocolVersion protocolType) {
        this.protocolType = protocolType;
    }
}
