package com.autonavi.aps.protocol.aps.common.model;

import com.autonavi.aps.protocol.aps.common.enums.ResultCode;

/**
 * Base of the request wire message; carries the outcome of encoding it.
 */
public abstract class CommonMessageBase implements CodecMeta {
    private ResultCode resultCode = ResultCode.SUCCESS;

    public final ResultCode getResultCode() {
        return resultCode;
    }

    public final void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }
}
