package com.autonavi.aps.protocol.aps.common.constant;

public final class ErrorConstants {
    /** Compressing a request body failed. */
    public static final class CompressException extends Exception {
    }
}
