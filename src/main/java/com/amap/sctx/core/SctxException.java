package com.amap.sctx.core;

/**
 * Error of a ride-sharing request: a code and its message.
 */
public class SctxException extends Exception {
    /** Code of errors that carry no code of their own. */
    public static final int UNKNOWN_ERROR = -1;

    private final int errorCode;
    private final String errorMessage;

    public SctxException(String message) {
        this(UNKNOWN_ERROR, message);
    }

    public SctxException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.errorMessage = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getCode() {
        return errorCode;
    }

    public String getDetail() {
        return errorMessage;
    }

    public String getErrorDetail() {
        return errorMessage;
    }
}
