/*
 * Holds everything one location request needs: the fps data, body bytes, history locations and
 * extra info passed to the constructor, plus option flags set afterwards. Those four inputs and
 * the request id have no setters, so they stay fixed for the life of the request; the array and
 * list are kept by reference. ApsRequestProtocol reads the getters to build the URL and body, and
 * ProtocolCallback copies the request id onto the parsed result.
 */
package com.amap.location.protocol;

import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.protocal.HistoryLocation;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.network.HttpRequest;

import java.util.List;
import java.util.UUID;

public class ProtocolRequest extends HttpRequest {

    /**
     * 请求的fps数据
     */
    private AmapFps fpsData;
    /**
     * 请求的bodyBytes数据
     */
    private byte[] bodyBytes;
    /**
     * 历史定位点
     */
    private List<HistoryLocation> historyLocations;
    /**
     * 额外的数据
     */
    private ExtraInfo extraInfo;
    /**
     * 是否返回network类型
     */
    private boolean returnNetwork;
    /**
     * 是否强制反查
     */
    private boolean reverseGeo;
    /**
     * 是否返回场景化
     */
    private boolean enableSemantics = true;
    /**
     * 请求类型
     */
    private int requestType;
    /**
     * 请求的id
     */
    private String requestId;
    /**
     * aps服务端请求的client key
     */
    private String clientKey;
    /**
     * 是否使用cache
     */
    private boolean useCache;
    /**
     * apsServer请求protocol版本
     */
    private String protocolVersion = "5.5";
    /**
     * 是否使用历史轨迹
     */
    private boolean enableHistory = false;
    /**
     * scenario场景id
     */
    private int scenarioId = 0;
    /**
     * 来源类型
     */
    private int sourceType;
    /**
     * 是否实时WiFi扫描
     */
    private boolean wifiScan;

    public ProtocolRequest(AmapFps fpsData, byte[] bodyBytes, List<HistoryLocation> historyLocations, ExtraInfo extraInfo) {
        this.fpsData = fpsData;
        this.bodyBytes = bodyBytes;
        this.historyLocations = historyLocations;
        this.extraInfo = extraInfo;
        // Each instance gets its id at construction; it is sent as csid in the URL and set as the
        // server trace id of the result.
        this.requestId = ProtocolRequest.generateRequestId();
    }

    /**
     * Returns a random UUID string; if UUID generation throws, every affected request shares the
     * fixed id "unknow", so ids are then not unique.
     */
    public static String generateRequestId() {
        String csid;
        try {
            csid = UUID.randomUUID().toString();
        } catch (Throwable e) {
            csid = "unknow";
        }
        return csid;
    }

    public AmapFps getFpsData() {
        return fpsData;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }

    public List<HistoryLocation> getHistoryLocations() {
        return historyLocations;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public boolean isReturnNetwork() {
        return returnNetwork;
    }

    public boolean isReverseGeo() {
        // The global HeaderConfig flag overrides the field: while it is on, setReverseGeo(false)
        // still leaves this returning true.
        return reverseGeo || HeaderConfig.isLocationWithReverseGeo();
    }

    /**
     * Defaults to true, unlike every other boolean flag here, which starts false;
     * ApsRequestProtocol passes it to RequestBuilder.fill.
     */
    public boolean isEnableSemantics() {
        return enableSemantics;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getClientKey() {
        return clientKey;
    }

    public boolean isUseCache() {
        return useCache;
    }

    /**
     * Defaults to "5.5" unless setProtocolVersion is called; ApsRequestProtocol appends this
     * string to the URL and also maps it to the message's ProtocolVersion.
     */
    public String getProtocolVersion() {
        return protocolVersion;
    }

    public int getScenarioId() {
        return scenarioId;
    }

    public boolean isEnableHistory() {
        return enableHistory;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isWifiScan() {
        return wifiScan;
    }

    public void setReturnNetwork(boolean returnNetwork) {
        this.returnNetwork = returnNetwork;
    }

    public void setReverseGeo(boolean reverseGeo) {
        this.reverseGeo = reverseGeo;
    }

    public void setEnableSemantics(boolean enableSemantics) {
        this.enableSemantics = enableSemantics;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setEnableHistory(boolean enableHistory) {
        this.enableHistory = enableHistory;
    }

    public void setWifiScan(boolean wifiScan) {
        this.wifiScan = wifiScan;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public void setScenarioId(int scenarioId) {
        this.scenarioId = scenarioId;
    }
}
