/*
 * Response item for v5.6. It holds the decoded LocationResponse, which
 * ResponseDecoder.parseResponse sets on success and leaves null on failure. It reports
 * ProtocolVersion.V56 and names the shared ResponseDecoder as its codec.
 */
package com.autonavi.aps.protocol.aps.impl.v56.vo;

import com.autonavi.aps.protocol.aps.common.base.ResponseCodec;
import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.impl.v56.codec.ResponseDecoder;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationResponse;
import com.autonavi.aps.protocol.aps.response.model.vo.ResponseItem;

public final class V56Response extends ResponseItem {

    public LocationResponse body;

    @Override
    public final ResponseCodec getBusinessType() {
        return ResponseDecoder.getInstance();
    }

    @Override
    public final ProtocolVersion getProtocolType() {
        return ProtocolVersion.V56;
    }

    public final LocationResponse getBody() {
        return body;
    }

    public final void setBody(LocationResponse locationResponse) {
        body = locationResponse;
    }

}
