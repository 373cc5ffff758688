/*
 * Response codec that, beside the inherited encode and decode, assembles a complete ApsResponse
 * from one response item through buildResponse.
 */
package com.autonavi.aps.protocol.aps.common.base;

import com.autonavi.aps.protocol.aps.common.model.ApsBaseResponse;
import com.autonavi.aps.protocol.aps.response.model.result.ApsResponse;
import com.autonavi.aps.protocol.aps.response.model.vo.ResponseItem;

public abstract class ResponseCodec<V extends ResponseItem, M extends ApsBaseResponse> extends AbstractCodec<V, M> {
    public abstract ApsResponse buildResponse(V v);
}
