package com.autonavi.aps.protocol.aps.common.constant;

public final class Exceptions {
    /** A message could not be put into its wire form. */
    public static final class ProtocolException extends Exception {
    }
}
