/*
 * Reverses the input in place, so the caller's array is changed, then transforms it through
 * ByteTransformer's shared instance.
 */
package com.autonavi.aps.protocol.aps.common.util;

public final class PayloadEncryptor {
    public static byte[] encrypt(byte[] input) {
        ByteReverser.reverse(input);
        return ByteTransformer.getInstance().transform(input);
    }
}
