package com.amap.location.offline.util;

import java.nio.charset.StandardCharsets;

/**
 * Non-negative 63-bit keys (FNV-1a) for cells and access points; -1 for an access point without a MAC.
 */
public class KeyHashes {
    public static long hash(String key) {
        return fnv(key.getBytes(StandardCharsets.UTF_8));
    }

    public static long hash(long mac) {
        if (mac <= 0) {
            return -1;
        }
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (mac >>> (8 * i));
        }
        return fnv(bytes);
    }

    private static long fnv(byte[] bytes) {
        long h = 0xcbf29ce484222325L;
        for (byte b : bytes) {
            h ^= b & 0xff;
            h *= 0x100000001b3L;
        }
        return h & Long.MAX_VALUE;
    }
}
