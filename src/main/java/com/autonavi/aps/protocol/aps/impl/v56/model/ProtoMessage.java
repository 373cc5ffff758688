/*
 * Base for v56 messages: mergeFrom loops over tags from a CodedReader and offers each to the
 * subclass's parseField, skipping any tag it declines. The two static helpers bracket a nested
 * submessage by pushing and popping the reader's limit and tracking nesting depth.
 */
package com.autonavi.aps.protocol.aps.impl.v56.model;

import java.io.IOException;

/**
 * v56 protobuf 消息基类。子类通过 parseField(tag, in) 接收具体字段。
 */
public abstract class ProtoMessage {
    /**
     * Stops when readTag returns 0 at the end of the limited data, or when a declined tag is an
     * end-group tag that skipField refuses.
     */
    public final ProtoMessage mergeFrom(CodedReader in) {
        boolean done = false;
        while (!done) {
            try {
                final int tag = in.readTag();
                if (tag == 0 || (!parseField(tag, in) && !in.skipField(tag))) {
                    done = true;
                }
            }
            catch (Throwable t) {
                // Each nesting level wraps a failure again with its own class name, so the cause
                // chain lists the messages from outer to inner.
                throw new RuntimeException(getClass().getSimpleName(), t);
            }
        }
        return this;
    }

    /**
     * An IOException from writeTo is printed and not rethrown.
     */
    public final void writeToSafely(final ProtoWriter out) {
        try {
            this.writeTo(out);
        } catch (final IOException regardless) {
            regardless.printStackTrace();
        }
    }

    public void writeTo(final ProtoWriter out) throws IOException {
    }

    /**
     * Declines every tag by default.
     */
    public boolean parseField(final int tag, final CodedReader in) throws IOException {
        return false;
    }

    /**
     * Reads the submessage length before checking depth, then pushes the limit and returns the
     * outer limit for MsgNesterExitByEndTag.
     */
    public static int MsgNesterEnterAndExit(final CodedReader in) throws IOException {
        final int rawVarint32 = in.readRawVarint32();
        if (in.recursionDepth >= in.recursionLimit) {
            throw new RuntimeException("Protocol message had too many levels of nesting.  May be malicious.  Use CodedInputStream.setRecursionLimit() to increase the depth limit.");
        }
        final int pushLimit = in.pushLimit(rawVarint32);
        ++in.recursionDepth;
        return pushLimit;
    }

    /**
     * Requires lastTag to be 0, meaning mergeFrom ran to the end of the submessage's bytes. It
     * then undoes the depth and limit changes made on entry.
     */
    public static void MsgNesterExitByEndTag(final CodedReader input, final int currentLimit) {
        input.checkLastTagWas(0);
        --input.recursionDepth;
        input.popLimit(currentLimit);
    }
}
