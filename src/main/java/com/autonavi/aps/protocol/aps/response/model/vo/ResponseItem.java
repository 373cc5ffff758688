/*
 * Base for response items that turn themselves into an ApsResponse by passing themselves to the
 * ResponseCodec their subclass returns. EmptyResponseItem is one shared instance with no codec, so
 * its toResponse gives null and its protocol type is always UNKNOWN.
 */
package com.autonavi.aps.protocol.aps.response.model.vo;

import com.autonavi.aps.protocol.aps.common.base.ResponseCodec;
import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.response.model.header.ApsResponseHeader;
import com.autonavi.aps.protocol.aps.response.model.result.ApsResponse;

/**
 * 返回对象项基类.
 * <p>
 * 包含返回对象项共性及状态.
 */
public abstract class ResponseItem extends ResponseBase {
    public ApsResponseHeader.ResponseStatus emptyStatus = new ApsResponseHeader.ResponseStatus();

    public final ApsResponseHeader.ResponseStatus getEmptyStatus() {
        return emptyStatus;
    }

    public static final class EmptyResponseItem extends ResponseItem {
        private EmptyResponseItem() {
        }

        /**
         * One instance serves all callers; its public fields are shared, so a change made through
         * one caller's empty item is seen by all.
         */
        private static EmptyResponseItem EMPTY = new EmptyResponseItem();

        public static EmptyResponseItem getEmpty() {
            return EMPTY;
        }

        /**
         * Ignores setProtocolType and always reports UNKNOWN.
         */
        @Override
        public final ProtocolVersion getProtocolType() {
            return ProtocolVersion.UNKNOWN;
        }

        @Override
        public final ResponseCodec getBusinessType() {
            return null;
        }
    }

    /**
     * 将返回对象项转换为ApsResponse.
     * 
     * @return 返回aps响应对象，无业务类型时为null
     */
    public final ApsResponse toResponse() {
        ResponseCodec businessType = this.getBusinessType();
        // A null codec yields null rather than an empty response.
        return businessType == null ? null : businessType.buildResponse(this);
    }

    /**
     * 获取返回对象的业务类型.
     * 
     * @return 返回业务类型
     */
    public abstract ResponseCodec getBusinessType();

    @Override
    public ProtocolVersion getProtocolType() {
        return this.protocolType;
    }
}
