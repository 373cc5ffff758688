package com.amap.api.col.common;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * The FlatBuffers builder under the name the SDK's encoders use.
 */
public class BufferBuilder extends FlatBufferBuilder {
}
