/*
 * Request codec that adds a factory step: buildRequest turns RequestParams into the request value
 * that this codec's encode and decode work on.
 */
package com.autonavi.aps.protocol.aps.common.base;

import com.autonavi.aps.protocol.aps.common.model.CommonMessageBase;
import com.autonavi.aps.protocol.aps.request.model.params.RequestParams;
import com.autonavi.aps.protocol.aps.request.model.base.BaseRequest;

public abstract class RequestCodec<V extends BaseRequest, M extends CommonMessageBase> extends AbstractCodec<V, M> {
    public abstract V buildRequest(RequestParams requestParams);
}
