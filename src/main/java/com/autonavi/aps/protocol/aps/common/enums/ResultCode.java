package com.autonavi.aps.protocol.aps.common.enums;

/**
 * Outcome of a protocol encode or decode step.
 */
public enum ResultCode {
    SUCCESS,
    REQ_ENC_ERROR,
    RES_ENC_ERROR,
    RES_DEC_ERROR
}
