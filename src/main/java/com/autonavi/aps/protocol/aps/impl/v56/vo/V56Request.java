/*
 * Request value object for v5.6: it always reports ProtocolVersion.V56 and carries the
 * LocationMessage to send in a public field that its accessors read and write.
 */
package com.autonavi.aps.protocol.aps.impl.v56.vo;

import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationMessage;
import com.autonavi.aps.protocol.aps.request.model.base.BaseRequest;

public final class V56Request extends BaseRequest {

    public LocationMessage payload;

    @Override
    public final ProtocolVersion getProtocolType() {
        return ProtocolVersion.V56;
    }

    public final LocationMessage getPayload() {
        return payload;
    }

    public final void setPayload(LocationMessage message) {
        payload = message;
    }

}
