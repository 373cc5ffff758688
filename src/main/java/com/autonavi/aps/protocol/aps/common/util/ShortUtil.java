package com.autonavi.aps.protocol.aps.common.util;

public final class ShortUtil {
    public static int toUnsignedInt(short val) {
        // Example: -1 becomes 65535.
        return 65535 & val;
    }
}
