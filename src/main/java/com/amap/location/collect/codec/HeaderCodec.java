package com.amap.location.collect.codec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Frames a collected record for upload: the package name's length (2 bytes, big-endian), the name, the data.
 */
public class HeaderCodec {
    public static byte[] encode(String packageName, byte[] data) {
        byte[] name = (packageName == null ? "" : packageName).getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(2 + name.length + data.length).putShort((short) name.length).put(name).put(data)
                .array();
    }
}
