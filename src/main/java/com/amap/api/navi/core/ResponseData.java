package com.amap.api.navi.core;

/**
 * An answer to one engine request, as it goes back to the engine.
 */
public final class ResponseData {
    public final int requestId;
    public final byte[] body;
    public final String text;
    public final byte[] extra;

    public ResponseData(int requestId, byte[] body, String text, byte[] extra) {
        this.requestId = requestId;
        this.body = body;
        this.text = text;
        this.extra = extra;
    }
}
