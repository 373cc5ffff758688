/*
 * Decodes protobuf wire-format data from a byte array for ProtoMessage.mergeFrom and the
 * parseField methods of its subclasses. readTag yields each key, the typed read methods consume
 * one value by its wire type, and skipField discards values that no subclass handles. Nested
 * length-delimited messages are bounded with pushLimit and popLimit, which shrink bufferSize so
 * that reads stop at the end of the current submessage. popLimit must get back the value that
 * pushLimit returned. Position, limit, last tag and recursion depth are mutable state shared by
 * every caller of one reader, and nothing is synchronized.
 */
package com.autonavi.aps.protocol.aps.impl.v56.model;

import java.io.IOException;

/**
 * v56 protobuf 字节级读取器，按 varint/zigzag 规则解码；字段由 ProtoMessage.parseField 根据 tag 分派处理。
 */
public final class CodedReader {
    private final byte[] buffer;
    /**
     * End of readable data within buffer. Reads treat it as the end, and recomputeLimit lowers it
     * to the current limit.
     */
    private int bufferSize;
    /**
     * Bytes between the active limit and the real end of data. They are hidden from bufferSize
     * while a limit is pushed and added back by recomputeLimit.
     */
    private int bufferSizeAfterLimit;
    private int bufferPos;
    private int bufferStart;
    /**
     * Active limit as an absolute byte offset from bufferStart. It starts unbounded and
     * newInstanceChecked sets it to the whole size.
     */
    private int currentLimit;
    private int bufferSizeHint;
    /**
     * Most recent tag from readTag, or 0 once the end of the limited data is reached;
     * checkLastTagWas compares against it.
     */
    private int lastTag;
    /**
     * Nesting depth, maintained by ProtoMessage.MsgNesterEnterAndExit and MsgNesterExitByEndTag.
     */
    public int recursionDepth;
    public int sizeLimit;
    /**
     * Maximum nesting depth; entering a submessage at this depth throws.
     */
    public int recursionLimit;

    private CodedReader(byte[] buf, int size) {
        currentLimit = Integer.MAX_VALUE;
        sizeLimit = Integer.MAX_VALUE;
        recursionLimit = 100;
        buffer = buf;
        // Only the first size bytes of buf are treated as data.
        bufferSize = size + 0;
        bufferPos = 0;
        bufferStart = 0;
    }

    public static CodedReader newInstance(byte[] array, int size) {
        return newInstanceChecked(array, size);
    }

    private static CodedReader newInstanceChecked(byte[] array, int size) {
        CodedReader reader = new CodedReader(array, size);
        // With nothing consumed yet, this sets currentLimit to size. A negative size makes
        // pushLimit throw IOException, which is rethrown as IllegalArgumentException.
        try { reader.pushLimit(size); } catch (IOException ex) { throw new IllegalArgumentException(ex); }
        return reader;
    }

    /**
     * Counts bytes consumed since bufferStart; pushLimit adds this to a relative length to get an
     * absolute limit.
     */
    private int getBytesUntilLimit() {
        return bufferPos - bufferStart;
    }

    /**
     * Adds the hidden tail back into bufferSize, then hides again whatever lies past currentLimit.
     * Example: 100 bytes of data and currentLimit 30 give bufferSizeAfterLimit 70 and bufferSize
     * 30; popping back to a limit of 100 restores bufferSize 100.
     */
    private void recomputeLimit() {
        bufferSize += bufferSizeAfterLimit;
        int pos = bufferSize - bufferStart;
        if (pos > currentLimit) {
            bufferSizeAfterLimit = pos - currentLimit;
            bufferSize -= bufferSizeAfterLimit;
        } else {
            bufferSizeAfterLimit = 0;
        }
    }

    /**
     * Used with 0 to confirm that a submessage ended at its limit, and with an end-group tag after
     * skipping a group.
     */
    public final void checkLastTagWas(int n) {
        if (lastTag != n) {
            throw new RuntimeException("not expected tag");
        }
    }

    /**
     * Reads byte by byte through readRawByte, so it respects the current limit. Each byte's low 7
     * bits go 7 bits above the previous byte's, and a clear top bit ends the value. Example: bytes
     * 0xAC 0x02 give 0x2C | (0x02 << 7) = 300. Ten bytes that all have the continuation bit set
     * throw.
     */
    private long readRawVarint64SlowPath() {
        long n = 0L;
        for (int i = 0; i < 64; i += 7) {
            byte b = readRawByte();
            n |= (long)(b & 0x7F) << i;
            if ((b & 0x80) == 0x0) {
                return n;
            }
        }
        throw new RuntimeException("malformed varint");
    }

    /**
     * bufferSize may be a pushed limit rather than the end of the array.
     */
    private byte readRawByte() {
        if (bufferPos == bufferSize) {
            throw new RuntimeException("length error");
        }
        return buffer[bufferPos++];
    }

    private boolean isAtEnd() {
        return bufferPos == bufferSize;
    }

    /**
     * Unrolled decoder that indexes the buffer without per-byte checks. It falls back to the slow
     * path when the buffer is at its end or fewer than ten bytes remain.
     */
    private long readRawVarint64() {
        int pos = bufferPos;
        int limit = bufferSize;
        if (limit == pos) {
            return readRawVarint64SlowPath();
        }
        // A non-negative signed byte has its continuation bit clear, so it is the whole value.
        long n = buffer[pos++];
        if (n >= 0L) {
            bufferPos = pos;
            return n;
        }
        if (limit - pos < 9) {
            return readRawVarint64SlowPath();
        }
        // Each following byte is XORed in at its shift while still sign-extended. The sign of the
        // running value shows whether the latest byte ended the varint, and the final constant
        // cancels the continuation bits and sign extension left by all the bytes read.
        long n2 = n ^ buffer[pos++] << 7L;
        long n3;
        if (n2 < 0L) {
            n3 = (n2 ^ 0xFFFFFFFFFFFFFF80L);
        } else {
            n2 ^= buffer[pos++] << 14L;
            if (n2 >= 0L) {
                n3 = (n2 ^ 0x3F80L);
            } else {
                n2 ^= buffer[pos++] << 21L;
                if (n2 < 0L) {
                    n3 = (n2 ^ 0xFFFFFFFFFFE03F80L);
                } else {
                    n2 ^= (long)buffer[pos++] << 28L;
                    if (n2 >= 0L) {
                        n3 = (n2 ^ 0xFE03F80L);
                    } else {
                        n2 ^= (long)buffer[pos++] << 35L;
                        if (n2 < 0L) {
                            n3 = (n2 ^ 0xFFFFFFF80FE03F80L);
                        } else {
                            n2 ^= (long)buffer[pos++] << 42L;
                            if (n2 >= 0L) {
                                n3 = (n2 ^ 0x3F80FE03F80L);
                            } else {
                                n2 ^= (long)buffer[pos++] << 49L;
                                if (n2 < 0L) {
                                    n3 = (n2 ^ 0xFFFE03F80FE03F80L);
                                } else {
                                    n2 ^= (long)buffer[pos++] << 56L;
                                    n3 = (n2 ^ 0xFE03F80FE03F80L);
                                    // After nine bytes, a negative result means a tenth byte
                                    // follows. If that byte also has its continuation bit set, the
                                    // slow path re-reads from the first byte and throws.
                                    if (n3 < 0L && buffer[pos++] < 0L) {
                                        return readRawVarint64SlowPath();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // bufferPos is only committed here, so every fallback above restarts from the varint's
        // first byte.
        bufferPos = pos;
        return n3;
    }

    /**
     * Skips a varint without decoding it. The fast variant indexes the array directly, so it is
     * chosen only when at least ten bytes lie between bufferPos and bufferSizeHint.
     */
    private void skipRawVarint() {
        if (bufferSizeHint - bufferPos >= 10) {
            skipRawVarintFast();
        } else {
            skipRawVarintSlow();
        }
    }

    /**
     * Stops after the first byte with its top bit clear; ten continuation bytes in a row throw.
     */
    private void skipRawVarintFast() {
        for (int i = 0; i < 10; ++i) {
            if (buffer[bufferPos++] >= 0L) {
                return;
            }
        }
        throw new RuntimeException("malformed varint");
    }

    private void skipRawVarintSlow() {
        for (int i = 0; i < 10; ++i) {
            if (readRawByte() >= 0L) {
                return;
            }
        }
        throw new RuntimeException("malformed varint");
    }

    /**
     * Skips the fields of a group until the end of data or an end-group tag. At an end-group tag
     * skipField returns false and lastTag holds that tag.
     */
    private void skipMessage() {
        int readTag;
        do {
            readTag = readTag();
        } while (readTag != 0 && skipField(readTag));
    }

    /**
     * Reads a varint length, then decodes that many bytes as UTF-8 and advances past them. A
     * length of 0 gives an empty string; a negative length, or one reaching past bufferSize,
     * throws.
     */
    public final String readString() {
        int rawVarint32 = readRawVarint32();
        String s;
        if (rawVarint32 > 0 && rawVarint32 <= bufferSize - bufferPos) {
            s = new String(buffer, bufferPos, rawVarint32, java.nio.charset.StandardCharsets.UTF_8);
            bufferPos += rawVarint32;
        } else {
            if (rawVarint32 == 0) {
                return "";
            }
            if (rawVarint32 <= 0) {
                throw new RuntimeException("negative size");
            }
            throw new RuntimeException("trunk size");
        }
        return s;
    }

    /**
     * Any nonzero varint of up to ten bytes reads as true.
     */
    public final boolean readBool() {
        return this.readRawVarint64() != 0L;
    }

    public final int readInt32() {
        return this.readRawVarint32();
    }

    public final long readInt64() {
        return this.readRawVarint64();
    }

    public final int readSInt32() {
        return decodeZigZag32(readRawVarint32());
    }

    /**
     * The 8 bytes are little-endian: the loop starts at the last byte and shifts each earlier one
     * in below it. So bytes 00 00 00 00 00 00 F0 3F give 0x3FF0000000000000, which is 1.0.
     */
    public final double readDouble() {
        if (8 > bufferSize - bufferPos) {
            throw new RuntimeException("trunk size");
        }
        long bits = 0;
        for (int i = 7; i >= 0; i--) {
            bits = (bits << 8) | (buffer[bufferPos + i] & 0xFFL);
        }
        bufferPos += 8;
        return Double.longBitsToDouble(bits);
    }

    /**
     * n must be non-negative and must fit before bufferSize.
     */
    private void skipRawBytes(int n) {
        if (n < 0) {
            throw new RuntimeException("negative size");
        }
        if (n > bufferSize - bufferPos) {
            throw new RuntimeException("trunk size");
        }
        bufferPos += n;
    }

    /**
     * Narrows the readable data to n more bytes from the current position and returns the previous
     * limit for popLimit. Example: at offset 10 under a limit of 100, pushLimit(20) sets
     * currentLimit to 30 and returns 100. A negative n, or a limit past the current one, throws
     * IOException.
     */
    public final int pushLimit(int n) throws IOException {
        if (n < 0) {
            throw new IOException();
        }
        n += getBytesUntilLimit();
        int n2 = currentLimit;
        if (n <= n2) {
            currentLimit = n;
            recomputeLimit();
            return n2;
        }
        throw new IOException();
    }

    /**
     * Same length rules as readString, but returns a fresh copy of the bytes; a zero length gives
     * a new empty array.
     */
    public final byte[] readBytes() {
        int rawVarint32 = readRawVarint32();
        byte[] copyOfRange;
        if (rawVarint32 > 0 && rawVarint32 <= bufferSize - bufferPos) {
            copyOfRange = java.util.Arrays.copyOfRange(buffer, bufferPos, rawVarint32 + bufferPos);
            bufferPos += rawVarint32;
            return copyOfRange;
        }
        if (rawVarint32 < 0) {
            throw new RuntimeException("negative size");
        }
        if (rawVarint32 != 0) {
            throw new RuntimeException("trunk size");
        }
        copyOfRange = new byte[0];
        return copyOfRange;
    }

    /**
     * Restores a limit returned by pushLimit and recomputes bufferSize, so reads can again reach
     * the outer message's remaining bytes.
     */
    public final void popLimit(int currentLimit) {
        this.currentLimit = currentLimit;
        this.recomputeLimit();
    }

    /**
     * Same scheme as readRawVarint64, but it accumulates in an int and keeps the low 32 bits. For
     * bytes after the fifth, only the continuation bits are checked.
     */
    public final int readRawVarint32() {
        int pos = bufferPos;
        int limit = bufferSize;
        if (limit == pos) {
            return (int) readRawVarint64SlowPath();
        }
        int n = buffer[pos++];
        if (n >= 0) {
            bufferPos = pos;
            return n;
        }
        if (limit - pos < 9) {
            return (int) readRawVarint64SlowPath();
        }
        // Example: 0xAC 0x02 gives n = -84 (0xFFFFFFAC) and n2 = 0xFFFFFFAC ^ 0x100 = 0xFFFFFEAC,
        // which is negative. So n3 = n2 ^ 0xFFFFFF80 = 0x12C = 300.
        int n2 = n ^ buffer[pos++] << 7;
        int n3;
        if (n2 < 0) {
            n3 = n2 ^ 0xFFFFFF80;
        } else {
            n2 ^= buffer[pos++] << 14;
            if (n2 >= 0) {
                n3 = n2 ^ 0x3F80;
            } else {
                n2 ^= buffer[pos++] << 21;
                if (n2 < 0) {
                    n3 = n2 ^ 0xFFE03F80;
                } else {
                    int last = buffer[pos++];
                    n3 = n2 ^ last << 28 ^ 0xFE03F80;
                    // a 32-bit value may still be padded to 10 bytes; drop the upper bytes
                    if (last < 0 && buffer[pos++] < 0 && buffer[pos++] < 0 && buffer[pos++] < 0
                            && buffer[pos++] < 0 && buffer[pos++] < 0) {
                        return (int) readRawVarint64SlowPath();
                    }
                }
            }
        }
        bufferPos = pos;
        return n3;
    }

    /**
     * Dispatches on the wire type in the tag's low 3 bits: 0 varint, 1 eight bytes, 2
     * length-prefixed, 3 a whole group, 5 four bytes. It returns false only for an end-group tag
     * (type 4), which tells the caller to stop; types 6 and 7 throw.
     */
    public final boolean skipField(int n) {
        boolean b = true;
        switch (getTagWireType(n)) {
            case 0:
                skipRawVarint();
                break;
            case 1:
                skipRawBytes(8);
                break;
            case 2:
                skipRawBytes(readRawVarint32());
                break;
            case 3:
                skipMessage();
                // The group must close with an end-group tag of the same field number; for field 3
                // that is (3 << 3) | 4 = 0x1C.
                int n2 = getTagFieldNumber(n);
                int n3 = makeTag(n2);

                checkLastTagWas(n3);
                break;
            case 4:
                return false;
            case 5:
                skipRawBytes(4);
                break;
            default:
                throw new RuntimeException("invalidWireType");
         }
        return b;
     }

    /**
     * Returns 0 at the end of the readable data instead of throwing, even when that end is a
     * pushed limit. This is how mergeFrom detects the end of a message.
     */
    public final int readTag() {
        if (this.isAtEnd()) {
            this.lastTag = 0;
            return 0;
        }
        this.lastTag = this.readRawVarint32();
        if (getTagFieldNumber(this.lastTag) == 0) {
            throw new RuntimeException("zero tag");
        }
        return this.lastTag;
    }

    /**
     * Example: 0x2A & 7 = 2, length-delimited.
     */
    private static int getTagWireType(final int n) {
        return n & 0x7;
    }

    /**
     * Maps zigzag codes back to signed values: 0→0, 1→-1, 2→1, 3→-2, 4→2.
     */
    private static int decodeZigZag32(final int n) {
        return n >>> 1 ^ -(n & 0x1);
    }
    /**
     * Example: 0x2A >>> 3 = field 5.
     */
    private static int getTagFieldNumber(int n) {
        return n >>> 3;
    }

    private static int makeTag(int n) {
        return n << 3 | 0x4;
    }

}
