/*
 * Base for request models carrying a header, parameters and an optional raw body, with each
 * instance starting out with its own empty Header and Params.
 */
package com.autonavi.aps.protocol.aps.request.model.base;

import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage;
import com.autonavi.aps.protocol.aps.response.model.vo.ResponseBase;

public abstract class BaseRequest extends ResponseBase {
    public RequestMessage.Header header;

    public RequestMessage.Params params;
    public byte[] data = null;

    public BaseRequest() {
        this.header = new RequestMessage.Header();
        this.params = new RequestMessage.Params();
    }

    public final void setHeader(RequestMessage.Header header) {
        this.header = header;
    }

    public final RequestMessage.Header getHeader() {
        return this.header;
    }

    /**
     * This changes and returns the same Params object, so its "ver" entry follows
     * getProtocolType() on every call.
     */
    public final RequestMessage.Params getVersionedParams() {
        return this.params.setVersion(getProtocolType());
    }

    public final void setParams(RequestMessage.Params params) {
        this.params = params;
    }
}
