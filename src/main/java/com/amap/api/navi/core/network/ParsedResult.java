package com.amap.api.navi.core.network;

/**
 * The binary part a route answer carries for the engine.
 */
public final class ParsedResult {
    private final byte[] bytes;

    public ParsedResult(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
