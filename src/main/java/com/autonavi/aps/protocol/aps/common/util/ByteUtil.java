/*
 * Byte-level helpers for codecs. They check strings and arrays for null or empty, parse a 12-digit
 * hex string into a 48-bit long, pack six big-endian bytes into a long, and pack small version and
 * flag fields into single header bytes.
 */
package com.autonavi.aps.protocol.aps.common.util;

import java.nio.charset.Charset;

public final class ByteUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean isNotEmpty(String input) {
        return !isEmpty(input);
    }

    /**
     * Parses a 48-bit hex value (e.g. a MAC address); ':' and '|' separators are skipped.
     * Returns -1 on invalid input or when the digit count is not 12.
     */
    public static long parseHex(String hexString) {
        long result = 0;
        if (isEmpty(hexString)) {
            return -1;
        }
        int offset = 0;
        // Scanning from the right, each hex digit lands 4 bits above the previous one; for example
        // "0a:1b:2c:3d:4e:5f" yields 0x0A1B2C3D4E5F.
        for (int i = hexString.length() - 1; i >= 0; i--) {
            char ch = hexString.charAt(i);
            if (ch >= '0' && ch <= '9') {
                result += ((long) (ch - '0')) << offset;
                offset += 4;
            } else if (ch >= 'a' && ch <= 'f') {
                result += ((long) ((ch - 'a') + 10)) << offset;
                offset += 4;
            } else if (ch >= 'A' && ch <= 'F') {
                result += ((long) ((ch - 'A') + 10)) << offset;
                offset += 4;
            } else if (ch != ':' && ch != '|') {
                return -1;
            }
        }
        // Exactly twelve digits advance offset to 48; any other digit count is rejected, even if
        // the separators are well placed.
        if (offset != 48) {
            return -1;
        }
        return result;
    }

    private static boolean isEmpty(String input) {
        return input == null || input.isEmpty();
    }

    public static boolean isNotEmpty(byte[] input) {
        return !isEmpty(input);
    }

    private static boolean isEmpty(byte[] input) {
        return input == null || input.length == 0;
    }

    public static long bytesToLong(byte[] bytes) {
        // The array needs at least six elements, or indexing throws; only the first six bytes are
        // used.
        return packSixBytes(bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5]);
    }

    public static byte encodeHeader1(byte version) {
        // Version is shifted left by one and the low bit is set; for example, version 2 gives
        // 0b101, which is 5.
        return (byte) ((0 | (version << 1)) | 1);
    }

    public static byte encodeHeader3(byte version, byte format, byte encrypted) {
        // Layout is version<<2, format<<1, then encrypted in bit 0, whose header bit stays clear
        // unless encrypted is set, unlike encodeHeader1. For example, version 1, format 1 and
        // encrypted 1 give 4|2|1 = 7.
        return (byte) ((((0 | (version << 2)) | (format << 1)) | encrypted) | 0);
    }

    public static byte encodeHeaderShort(byte version, short flags) {
        // Flags start at bit 4 and version at bit 1, with the low bit set; the cast to byte keeps
        // only the low four flag bits.
        return (byte) (((0 | (flags << 4)) | (version << 1)) | 1);
    }

    private static long packSixBytes(byte v1, byte v2, byte v3, byte v4, byte v5, byte v6) {
        // Big-endian packing; masking each byte with 255 stops negative bytes from sign-extending
        // into the higher bits. For example, bytes 00 11 22 33 44 55 give 0x001122334455.
        return 0 | ((((long) v1) & 255) << 40) | ((((long) v2) & 255) << 32) | ((((long) v3) & 255) << 24) | ((((long) v4) & 255) << 16) | ((((long) v5) & 255) << 8) | (((long) v6) & 255);
    }
}
