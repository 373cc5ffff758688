/*
 * Keeps the array it is given, uncopied; getCode and getValue both return that same array.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.context;

/**
 * Opaque bytes sent as they are.
 */
public final class ContextState {
    private final byte[] code;

    public ContextState(byte[] code) {
        this.code = code;
    }

    public final byte[] getCode() {
        return code;
    }

    public final byte[] getValue() {
        return code;
    }
}
