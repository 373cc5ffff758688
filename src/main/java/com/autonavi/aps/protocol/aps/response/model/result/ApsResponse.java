/*
 * Carries the decoded result of one location response: result code, header status, location items,
 * city and district names, extra items and raw bytes. setHeaderErrorType and setHeaderErrorCode
 * pass through to the header ResponseStatus, which also records them in its params map, while
 * setErrorType and setErrorCode only store local values. Objects, lists and arrays are kept by
 * reference, so callers share them with this response.
 */
package com.autonavi.aps.protocol.aps.response.model.result;

import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.common.enums.ResultCode;
import com.autonavi.aps.protocol.aps.request.model.fields.BitFlags;
import com.autonavi.aps.protocol.aps.request.model.fields.StatusFlags;
import com.autonavi.aps.protocol.aps.response.model.header.ApsResponseHeader;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.CellField;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.ExtraItem;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.LocationField;

import java.util.List;

/**
 * Aps 公共信息解析返回结构.
 */
public final class ApsResponse {

    private ProtocolVersion protocolType = null;
    /**
     * Starts as SUCCESS, so a response never given a code reads as successful.
     */
    private ResultCode resultCode = ResultCode.SUCCESS; // 结果错误码
    // Response 头.
    private ApsResponseHeader.ResponseStatus header = new ApsResponseHeader.ResponseStatus();

    // 请求 field
    private StatusFlags requestField = null;
    // 请求 meta
    private BitFlags requestMeta = new BitFlags();

    // 请求 requestId
    private String requestId = null;
    private boolean forceUpdate = false; // 是否强制升级
    /**
     * Defaults to true and changes only through setEnabled.
     */
    private boolean enabled = true;
    private boolean cacheable = true;
    private boolean valid = true;

    // 定位的基站信息
    private CellField locationInfo = null;
    // 定位文本
    private String locationText = null;
    // 记录项列表
    private List<LocationField> itemList = null;
    // 定位记录
    private LocationField firstItem = null;

    private String traceId = null;

    // 城市码
    private String cityCode = null;
    // 城市
    private String cityName = null;
    // 区域
    private String districtName = null;

    private boolean hasCache = false;

    // 协议体原始内容
    private byte[] payload = null;
    private byte[] payloadExtra = null;

    private boolean encrypted = false;
    private boolean compressed = false;
    private String prefix = "";
    private String suffix = "";
    private String separator = "";

    /**
     * Stays -1 until setErrorCode is called; setHeaderErrorCode does not change it, and this field
     * does not change the header.
     */
    private short errorCode = -1;
    /**
     * Null until setErrorType is called, unlike errorCode's -1 default.
     */
    private Byte errorType = null;

    private List<ExtraItem> extraList = null;
    // 原始数据
    private byte[] rawData = null;

    public final ResultCode getResultCode() {
        return resultCode;
    }

    public final void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public final void setProtocolType(ProtocolVersion protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * Passing null clears the header's result type.
     */
    public final void setHeaderErrorType(Byte errorType) {
        header.setResultType(errorType);
    }

    /**
     * A non-OK code also overwrites the header's result text; null clears the code and leaves the
     * rdesc entry empty.
     */
    public final void setHeaderErrorCode(Short errorCode) {
        header.setResultDesc(errorCode);
    }

    public final boolean isEncrypted() {
        return encrypted;
    }

    public final byte[] getPayload() {
        return payload;
    }

    /**
     * Returns the live status object, so changes made through it affect this response.
     */
    public final ApsResponseHeader.ResponseStatus getHeader() {
        return header;
    }

    public final List<ExtraItem> getExtraList() {
        return extraList;
    }

    public final void setExtraList(List<ExtraItem> extraList) {
        this.extraList = extraList;
    }

    /**
     * Later setHeaderErrorType and setHeaderErrorCode calls go to the new object; the replaced one
     * keeps its values.
     */
    public final void setHeader(ApsResponseHeader.ResponseStatus header) {
        this.header = header;
    }

    /**
     * The array is stored, not copied.
     */
    public final void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public final void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final CellField getLocationInfo() {
        return locationInfo;
    }

    public final void setLocationInfo(CellField locationInfo) {
        this.locationInfo = locationInfo;
    }

    public final List<LocationField> getItemList() {
        return itemList;
    }

    /**
     * The list is kept by reference; null is allowed and is the default.
     */
    public final void setItemList(List<LocationField> itemList) {
        this.itemList = itemList;
    }

    public final String getLocationText() {
        return locationText;
    }

    public final void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public final String getCityCode() {
        return cityCode;
    }

    public final String getCityName() {
        return cityName;
    }

    public final void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public final String getDistrictName() {
        return districtName;
    }

    public final void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public final short getErrorCode() {
        return errorCode;
    }

    public final void setErrorCode(short errorCode) {
        this.errorCode = errorCode;
    }

    public final Byte getErrorType() {
        return errorType;
    }

    public final void setErrorType(Byte errorType) {
        this.errorType = errorType;
    }

    public final byte[] getRawData() {
        return rawData;
    }
}
