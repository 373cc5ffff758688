package com.autonavi.aps.protocol.aps.impl.v55.messages;

import com.autonavi.aps.protocol.aps.impl.v56.model.CodedReader;
import com.autonavi.aps.protocol.aps.impl.v56.model.ProtoMessage;

import java.io.IOException;

/**
 * Base of the v5.5 messages: the shared protobuf message base with the nesting helpers under the v5.5 names.
 */
public abstract class ProtoMessage2 extends ProtoMessage {
    /** Enters a nested message; returns the limit to restore. */
    public static int pushLimit(CodedReader reader) throws IOException {
        return MsgNesterEnterAndExit(reader);
    }

    /** Leaves a nested message. */
    public static void popLimit(CodedReader reader, int limit) {
        MsgNesterExitByEndTag(reader, limit);
    }
}
