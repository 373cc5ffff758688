package com.autonavi.aps.protocol.aps.authority;

import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * XXTEA keys per protocol version, handed in by the caller; none is built in.
 */
public final class Authority {
    private final Map<ProtocolVersion, String> keyMap = new HashMap<>();

    public final Map<ProtocolVersion, String> getKeyMap() {
        return keyMap;
    }
}
