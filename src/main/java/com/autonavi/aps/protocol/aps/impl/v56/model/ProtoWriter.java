/*
 * Serializes fields into the protocol-buffer wire format inside an in-memory byte buffer. Each
 * public write method emits a varint tag built from the field number and wire type, then the value
 * as a varint or as a length-prefixed run of bytes. Strings are UTF-8 encoded first, and nested
 * messages are serialized into a fresh writer whose bytes are then copied in behind their length.
 * Fields land on the wire in call order, and toByteArray returns a copy of everything written so
 * far.
 */
package com.autonavi.aps.protocol.aps.impl.v56.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public final class ProtoWriter {

    public static final Charset UTF_8 = Charset.forName("UTF-8");
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /* ZigZag encoding so that small negative values stay short as varints */
    private static int encodeZigZag32(int n) {
        // Arithmetic shift spreads the sign over all bits, so -1 becomes 1 and 1 becomes 2,
        // keeping small magnitudes of either sign short.
        return (n >> 31) ^ (n << 1);
    }

    private static int makeTag(int fieldNumber, int wireType) {
        // Low three bits carry the wire type, so field 1 with type 2 gives 10.
        return (fieldNumber << 3) | wireType;
    }

    private void writeRawVarint32(int value) throws IOException {
        // Each byte carries seven bits, and the high bit marks that more follow; 300 is written as
        // 172 then 2. The unsigned shift makes negative values end after five bytes.
        while ((value & -128) != 0) {
            this.buffer.write((value & 127) | 128);
            value >>>= 7;
        }
        this.buffer.write(value);
    }

    private void writeTag(int fieldNumber, int wireType) throws IOException {
        writeRawVarint32(makeTag(fieldNumber, wireType));
    }

    private void writeUInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, 0);
        writeRawVarint32(value);
    }

    public final void writeInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, 0);
        // Negative values are sign-extended to 64 bits, so -1 takes ten bytes here rather than the
        // five writeRawVarint32 would give.
        if (value >= 0) {
            writeRawVarint32(value);
        } else {
            writeRawVarint64((long) value);
        }
    }

    private void writeRawBytes(byte[] bytes, int length) throws IOException {
        this.buffer.write(bytes, 0, length);
    }

    private void writeVarint64Field(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, 0);
        writeRawVarint64(value);
    }

    private void writeRawVarint64(long value) throws IOException {
        long remaining = value;
        // Any negative long keeps its top bit set until the last group, so it always takes ten
        // bytes.
        while ((-128 & remaining) != 0) {
            this.buffer.write((((int) remaining) & 127) | 128);
            remaining >>>= 7;
        }
        this.buffer.write((int) remaining);
    }

    public final void writeSInt32(int fieldNumber, int value) throws IOException {
        writeUInt32(fieldNumber, encodeZigZag32(value));
    }

    public final void writeBytes(int fieldNumber, byte[] bytes) throws IOException {
        writeTag(fieldNumber, 2);
        writeByteArrayNoTag(bytes);
    }

    private void writeByteArrayNoTag(byte[] bytes) throws IOException {
        writeRawVarint32(bytes.length);
        writeRawBytes(bytes, bytes.length);
    }

    public final void writeInt64(int fieldNumber, long value) throws IOException {
        writeVarint64Field(fieldNumber, value);
    }

    private void writeRawBytesWithLength(byte[] bytes, int length) throws IOException {
        writeRawVarint32(length);
        writeRawBytes(bytes, length);
    }

    public final void writeString(int fieldNumber, String value) throws IOException {
        writeTag(fieldNumber, 2);
        writeStringNoTag(value);
    }

    private void writeStringNoTag(String value) throws IOException {
        // A UTF-16 char needs at most three UTF-8 bytes, and a surrogate pair spans two chars for
        // four bytes, so length*3 always fits. Only the encoded count is written out.
        byte[] encoded = new byte[(value.length() * 3)];
        writeRawBytesWithLength(encoded, encodeUtf8((CharSequence) value, encoded, encoded.length));
    }

    /* Encodes the sequence as UTF-8 into bArr and returns the number of bytes written */
    private static int encodeUtf8(CharSequence charSequence, byte[] bArr, int limit) {
        int length = charSequence.length();
        int i = limit + 0;
        int i2 = 0;
        // Fast path that copies leading ASCII chars straight across, returning early if the whole
        // sequence is ASCII.
        while (i2 < length && 0 + i2 < i && charSequence.charAt(i2) < 128) {
            bArr[0 + i2] = (byte) charSequence.charAt(i2);
            i2++;
        }
        if (i2 == length) {
            return 0 + length;
        }
        int i3 = 0 + i2;
        while (i2 < length) {
            char charAt = charSequence.charAt(i2);
            if (charAt < 128 && i3 < i) {
                bArr[i3] = (byte) charAt;
                i3++;
            } else if (charAt < 2048 && i3 <= i - 2) {
                int i4 = i3 + 1;
                // Only the low eight bits survive the byte cast, giving the 110 lead prefix. '?'
                // is 63 and keeps the low six bits for the continuation byte.
                bArr[i3] = (byte) ((charAt >>> 6) | 960);
                i3 = i4 + 1;
                bArr[i4] = (byte) ((charAt & '?') | 128);
            } else if ((charAt < 55296 || 57343 < charAt) && i3 <= i - 3) {
                int i5 = i3 + 1;
                bArr[i3] = (byte) ((charAt >>> 12) | 480);
                int i6 = i5 + 1;
                bArr[i5] = (byte) (((charAt >>> 6) & 63) | 128);
                i3 = i6 + 1;
                bArr[i6] = (byte) ((charAt & '?') | 128);
            } else if (i3 <= i - 4) {
                i2++;
                if (i2 != charSequence.length()) {
                    char charAt2 = charSequence.charAt(i2);
                    if (Character.isSurrogatePair(charAt, charAt2)) {
                        int codePoint = Character.toCodePoint(charAt, charAt2);
                        int i7 = i3 + 1;
                        bArr[i3] = (byte) ((codePoint >>> 18) | 240);
                        int i8 = i7 + 1;
                        bArr[i7] = (byte) (((codePoint >>> 12) & 63) | 128);
                        int i9 = i8 + 1;
                        bArr[i8] = (byte) (((codePoint >>> 6) & 63) | 128);
                        i3 = i9 + 1;
                        bArr[i9] = (byte) ((codePoint & 63) | 128);
                    } else {
                        throw new RuntimeException("utf16Length");
                    }
                } else {
                    throw new RuntimeException("utf16Length");
                }
            } else {
                // Reached when the output is too small. An unpaired surrogate is reported as such
                // first; otherwise the index of the failing byte is reported.
                if (55296 <= charAt && charAt <= 57343) {
                    i2++;
                    if (i2 == charSequence.length() || !Character.isSurrogatePair(charAt, charSequence.charAt(i2))) {
                        throw new RuntimeException("utf16Length");
                    }
                }
                throw new ArrayIndexOutOfBoundsException("Failed writing " + charAt + " at index " + i3);
            }
            i2++;
        }
        return i3;
    }

    public final void writeMessage(int fieldNumber, ProtoMessage protoMessage) throws IOException {
        writeTag(fieldNumber, 2);
        writeMessageNoTag(protoMessage);
    }

    private void writeMessageNoTag(ProtoMessage protoMessage) throws IOException {
        // The length prefix must precede the nested bytes, and it is only known after serializing
        // into a separate writer.
        ProtoWriter protoWriter = new ProtoWriter();
        protoMessage.writeToSafely(protoWriter);
        writeByteArrayNoTag(protoWriter.buffer.toByteArray());
    }

    public final byte[] toByteArray() {
        return this.buffer.toByteArray();
    }
}
