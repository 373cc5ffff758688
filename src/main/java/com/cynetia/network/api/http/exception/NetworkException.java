/*
 * Carries an integer error code alongside the usual message and optional cause, so callers can
 * branch on getCode() instead of parsing the message text. The constants are the codes the class
 * defines, but getCode returns whatever was passed to the constructor, with no check that it is
 * one of them.
 */
package com.cynetia.network.api.http.exception;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class NetworkException extends Exception {
    /**
     * Set once in either constructor and final, so an instance never changes its code after it is
     * thrown.
     */
    private final int mCode;
    public static final int ERROR_NONE = 0;
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_EXCEPTION = 2;
    public static final int ERROR_ILLEGAL_PARAM = 3;
    public static final int ERROR_TIMEOUT = 4;
    public static final int ERROR_IO = 5;
    public static final int ERROR_INTERRUPT = 6;
    public static final int ERROR_CANCEL = 7;
    public static final int ERROR_CALLBACK = 8;
    public static final int ERROR_CONNECT = 21;
    public static final int ERROR_NO_NETWORK = 20;
    public static final int ERROR_SSL = 22;
    public static final int ERROR_DNS = 23;
    public static final int ERROR_AUTHENTICATION = 24;
    public static final int ERROR_TOO_MUCH_REDIRECTION = 25;
    public static final int ERROR_PROTOCOL = 26;
    public static final int ERROR_REQUEST_TIMEOUT = 900;
    public static final int ERROR_STATUS_CODE = 1000;

    public NetworkException(int errorCode, String message) {
        super(message);
        mCode = errorCode;
    }

    public NetworkException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mCode = errorCode;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        // The result wraps Throwable's own toString, which adds the class name and message; for
        // code 4 and message "t" this gives
        // NetworkException{code=4msg=com.cynetia.network.api.http.exception.NetworkException: t}.
        return "NetworkException{" +
                "code=" + mCode +
                "msg=" + super.toString() +
                "}";
    }
}
