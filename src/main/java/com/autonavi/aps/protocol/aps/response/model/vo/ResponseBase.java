/*
 * Base for response value objects, holding a result code that defaults to SUCCESS, two public
 * string maps and a protocol type that defaults to UNKNOWN. Each subclass decides whether
 * getProtocolType reports the stored field.
 */
package com.autonavi.aps.protocol.aps.response.model.vo;

import com.autonavi.aps.protocol.aps.common.base.VoMarker;
import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.common.enums.ResultCode;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回对象基类.
 * <p>
 * 包含返回对象共性及状态.
 */
public abstract class ResponseBase implements VoMarker {
    public ResultCode resultCode = ResultCode.SUCCESS;
    /**
     * Public and mutable, so any code holding the object can change these maps directly.
     */
    public Map<String, String> params = new HashMap<String, String>();
    public Map<String, String> extras = new HashMap<String, String>();
    /**
     * setProtocolType writes here, but getProtocolType is abstract, so a subclass may ignore this
     * value.
     */
    public ProtocolVersion protocolType = ProtocolVersion.UNKNOWN;

    /**
     * 获取结果错误码.
     * 
     * @return 返回结果错误码
     */
    public final ResultCode getResultCode() {
        return resultCode;
    }

    /**
     * 设置结果错误码.
     * 
     * @param resultCode 结果错误码
     */
    public final void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * 获取协议类型.
     * @return 返回协议类型
     */
    public abstract ProtocolVersion getProtocolType();

    /**
     * 设置协议类型.
     * 
     * @param protocolType 协议类型
     */
    public final void setProtocolType(ProtocolVersion protocolType) {
        this.protocolType = protocolType;
    }
}
