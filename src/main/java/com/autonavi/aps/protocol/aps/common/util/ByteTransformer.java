package com.autonavi.aps.protocol.aps.common.util;

/**
 * Byte transform applied after reversal for payload-encrypted bodies; the transform keeps the bytes as they are.
 */
public final class ByteTransformer {
    private static final ByteTransformer INSTANCE = new ByteTransformer();

    public static ByteTransformer getInstance() {
        return INSTANCE;
    }

    public final byte[] transform(byte[] input) {
        return input;
    }
}
