/*
 * Makes string encoding on a FlatBuffers builder non-throwing. A failed createString is logged
 * with its text, or "null", and an empty string is encoded in its place, so the caller still gets
 * a usable offset.
 */
package com.amap.location.fps;

import com.amap.location.support.log.ALLog;
import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

public class SafeFlatBufferBuilder extends FlatBufferBuilder {
    public SafeFlatBufferBuilder(ByteBuffer byteBuffer) {
        super(byteBuffer);
    }

    /** Starts over on the given buffer. */
    public void init(ByteBuffer byteBuffer) {
        // Any growth after this restart allocates heap buffers.
        init(byteBuffer, HeapByteBufferFactory.INSTANCE);
    }

    @Override
    public int createString(CharSequence charSequence) {
        try {
            return super.createString(charSequence);
        } catch (Throwable e) {
            String text;
            String tag = "RobustFlatBufferBuilder";
            if (charSequence == null) {
                text = "null";
            } else {
                text = charSequence.toString();
            }
            ALLog.e(tag, text, e);
            return super.createString("");
        }
    }
}
