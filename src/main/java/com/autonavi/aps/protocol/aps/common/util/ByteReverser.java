/*
 * Reverses a byte array in place by swapping mirrored pairs toward the middle. An odd-length
 * middle byte stays put, and the same array is returned.
 */
package com.autonavi.aps.protocol.aps.common.util;

public final class ByteReverser {
    public static byte[] reverse(byte[] data) {
        for (int i = 0; i < data.length / 2; i++) {
            byte tmp = data[(data.length - i) - 1];
            data[(data.length - i) - 1] = data[i];
            data[i] = tmp;
        }
        return data;
    }
}
