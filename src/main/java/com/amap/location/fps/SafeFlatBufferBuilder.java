package com.amap.location.fps;

import com.amap.api.col.nightmode.tc;
import com.amap.location.support.log.ALLog;

import java.nio.ByteBuffer;

public class SafeFlatBufferBuilder extends tc {
    public SafeFlatBufferBuilder(ByteBuffer byteBuffer) {
        super(byteBuffer);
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
