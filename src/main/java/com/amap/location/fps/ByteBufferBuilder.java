/*
 * Keeps one little-endian heap buffer and a FlatBuffers builder over it; reset starts the builder
 * over on that same buffer for each new message.
 */
package com.amap.location.fps;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ByteBufferBuilder {
    private ByteBuffer buffer;
    public SafeFlatBufferBuilder builder;

    public ByteBufferBuilder(int capacity) {
        this.buffer = ByteBuffer.allocate(capacity);
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.builder = new SafeFlatBufferBuilder(this.buffer);
    }

    public ByteBufferBuilder reset() {
        this.builder.init(this.buffer);
        return this;
    }
}
