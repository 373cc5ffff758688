/*
 * Stream helpers for codecs. It gzips and gunzips whole byte arrays through in-memory streams in
 * 1024-byte chunks. It reads and writes a variable-length integer on a ByteBuffer, with 7-bit
 * groups most significant first and the high bit set only on the final byte. It also widens a byte
 * to an unsigned int.
 */
package com.autonavi.aps.protocol.aps.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class CodecUtil {
    public static byte[] gzipCompress(byte[] sourceBytes) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayInputStream sourceStream = new ByteArrayInputStream(sourceBytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzos = new GZIPOutputStream(out);
        while (true) {
            int count = sourceStream.read(buffer, 0, 1024);
            if (count != -1) {
                gzos.write(buffer, 0, count);
            } else {
                // The gzip stream must be closed before toByteArray, so that its remaining
                // compressed data and trailer reach out; otherwise the result would be truncated.
                gzos.close();
                byte[] destBytes = out.toByteArray();
                out.close();
                sourceStream.close();
                return destBytes;
            }
        }
    }

    public static byte[] gzipDecompress(byte[] sourceBytes) throws IOException {
        ByteArrayInputStream sourceStream = new ByteArrayInputStream(sourceBytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Input that is not valid gzip makes this constructor or a later read throw IOException,
        // which the caller receives.
        GZIPInputStream gzis = new GZIPInputStream(sourceStream);
        byte[] buffer = new byte[1024];
        try {
        while (true) {
            int count = gzis.read(buffer, 0, 1024);
            if (count != -1) {
                out.write(buffer, 0, count);
            } else {
                gzis.close();
                out.flush();
                byte[] destBytes = out.toByteArray();
                out.close();
                sourceStream.close();
                return destBytes;
            }
        }
        } finally {
            // Also closes the gzip stream when a read throws, not only on the normal return path.
            gzis.close();
        }
    }

    // Big-endian 7-bit groups; the high bit marks the last byte.
    public static int readVarint(ByteBuffer buffer) {
        // Example: bytes 0x01 then 0x85. The first byte's high bit is clear, so reading continues;
        // 0x85 has it set, so the loop stops with (1<<7)|5 = 133. Running out of bytes throws
        // BufferUnderflowException.
        byte b = buffer.get();
        int result = b & 0x7f;
        while ((b & 128) == 0) {
            b = buffer.get();
            result = (result << 7) | (b & 0x7f);
        }
        return result;
    }

    public static void writeVarint(ByteBuffer buffer, int value) {
        int n = value;
        byte[] bytes = new byte[8];
        // Groups are filled from the end of the scratch array, so the most significant group ends
        // up first. Example: 133 stores 5 at slot 7 and 1 at slot 6, then writes 0x01 0x85.
        int pos = bytes.length - 1;
        while ((n & -128) != 0) {
            bytes[pos] = (byte) (0x7f & n);
            // The unsigned shift lets negative values reach zero after at most five groups, so
            // eight slots are always enough.
            n >>>= 7;
            pos--;
        }
        bytes[pos] = (byte) (n & 0x7f);
        // Marks the final byte as the terminator. A value of 0 skips the loop and is written as
        // the single byte 0x80.
        bytes[bytes.length - 1] = (byte) (-128 | bytes[bytes.length - 1]);
        for (int i = pos; i <= bytes.length - 1; i++) {
            buffer.put(bytes[i]);
        }
    }

    public static int toUnsignedByte(byte val) {
        // Example: -1 becomes 255.
        return 255 & val;
    }
}
