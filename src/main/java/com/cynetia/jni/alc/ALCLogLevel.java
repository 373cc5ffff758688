package com.cynetia.jni.alc;

/**
 * ALC log levels; each level is one bit, so levels can be OR-ed into a record mask.
 */
public enum ALCLogLevel {
    LOG_DEBUG(0x01),
    LOG_INFO(0x02),
    LOG_WARN(0x04),
    LOG_ERROR(0x08),
    LOG_FATAL(0x10);

    private final int num;

    ALCLogLevel(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
