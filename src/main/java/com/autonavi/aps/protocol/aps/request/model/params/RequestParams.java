package com.autonavi.aps.protocol.aps.request.model.params;

import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.common.util.ByteUtil;
import com.autonavi.aps.protocol.aps.request.model.fields.BitFlags;
import com.autonavi.aps.protocol.aps.request.model.fields.HisLocCtxList;
import com.autonavi.aps.protocol.aps.request.model.fields.LocationType;
import com.autonavi.aps.protocol.aps.request.model.fields.NetworkType;
import com.autonavi.aps.protocol.aps.request.model.fields.PositionSource;
import com.autonavi.aps.protocol.aps.request.model.fields.bluetooth.BluetoothInfo;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellAuxInfo;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellData;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellInfo;
import com.autonavi.aps.protocol.aps.impl.v56.model.CellRecord;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.NeighborList;
import com.autonavi.aps.protocol.aps.request.model.fields.context.ContextInfo;
import com.autonavi.aps.protocol.aps.request.model.fields.context.ContextMeta;
import com.autonavi.aps.protocol.aps.request.model.fields.context.ContextState;
import com.autonavi.aps.protocol.aps.request.model.fields.sensor.SensorEncryption;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiConnection;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiMac;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiScan;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage;

public final class RequestParams {
    
    private RequestMessage.Header header = new RequestMessage.Header();
    
    private RequestMessage.Params message = new RequestMessage.Params();

    private BitFlags deviceInfo = new BitFlags();

    private String source = null;
    private String license = null;
    private String key = null;
    private String serverIp = null;
    private String model = null;
    private String os = null;
    private String modelInfo = null;
    private String appName = null;
    private String imeiId = null;
    private String imsi = null;

    private WifiMac wifiMac = null;

    private String sdkVer = null;
    private String colVer = null;
    private String utdId = null;
    private String adiu = null;
    private String extra = null;
    private NetworkType deviceType = NetworkType.Unknown;
    private PositionSource locationType = PositionSource.Hardware;

    private LocationType runMode = LocationType.Real;

    private double latitude = 0.0D;

    private double longitude = 0.0D;
    private short mcc = 0;
    private short mnc = 0;

    private short lac = 0;

    private short cid = 0;
    private CellInfo cellInfo = null;
    private CellData cell = null;
    private CellAuxInfo cellAux = null;
    private String networkOperator = null;
    private NeighborList neighbors = null;

    private WifiScan wifiScan = null;
    private WifiConnection wifiConnection = null;
    private ContextInfo context = null;
    private String sessionId = null;
    private ContextState contextState = null;
    private BluetoothInfo bluetooth = null;

    private ContextMeta contextMeta = null;
    private byte[] rawData = null;
    private CellRecord cellRecord = null;
    private String sn = null;
    private HisLocCtxList sensorData = null;
    private String oaid = null;
    private boolean enabled = false;
    private SensorEncryption encryption;
    private byte[] signature = null;
    private byte[] ciphertext = null;

    
    public final RequestMessage.Header getHeader() {
        return header;
    }

    public final void setHeader(RequestMessage.Header header) {
        this.header = header;
    }
    
    public final RequestMessage.Params getMessage() {
        return message;
    }

    public final BitFlags getDeviceInfo() {
        return deviceInfo;
    }

    public final String getSource() {
        return getStringOrDefault("src", source);
    }

    public final String getLicense() {
        return getStringOrDefault("license", license);
    }

    public final void setLicense(String license) {
        this.license = license;
    }

    public final String getKey() {
        return getStringOrDefault("key", key);
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getServerIp() {
        return getStringOrDefault("serverIp", serverIp);
    }

    public final void clearServerIp() {
        serverIp = null;
    }

    public final String getModel() {
        return getStringOrDefault("model", model);
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final String getOs() {
        return getStringOrDefault("os", os);
    }

    public final void setOs(String os) {
        this.os = os;
    }

    public final void clearModelInfo() {
        this.modelInfo = null;
    }

    public final String getAppName() {
        return getStringOrDefault("appName", appName);
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final String getImeiId() {
        return getStringOrDefault("imeiId", imeiId);
    }

    public final void setImeiId(String imeiId) {
        this.imeiId = imeiId;
    }

    public final String getImsi() {
        return getStringOrDefault("imsi", imsi);
    }

    public final void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public final String getAdiu() {
        return getStringOrDefault("adiu", adiu);
    }

    public final void setAdiu(String adiu) {
        this.adiu = adiu;
    }

    // A well-formed MAC in the message params takes precedence over the stored one
    public final WifiMac getWifiMac() {
        String param = message.getParam("smac");

        if ((ByteUtil.isNotEmpty(param)) && (param.length() == 17) && (param.split(":").length == 6)) {
            return new WifiMac(param);
        } else {
            return wifiMac;
        }
    }

    public final String getSdkVer() {
        return getStringOrDefault("sdkVer", sdkVer);
    }

    public final void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public final String getColVer() {
        return getStringOrDefault("colVer", colVer);
    }

    public final void setColVer(String colVer) {
        this.colVer = colVer;
    }

    public final String getUtdId() {
        return getStringOrDefault("utdId", utdId);
    }

    public final void setUtdId(String utdId) {
        this.utdId = utdId;
    }

    public final String getSn() {
        return getStringOrDefault("sn", sn);
    }

    public final void setSn(String sn) {
        this.sn = sn;
    }

    public final String getOaid() {
        return getStringOrDefault("oaid", oaid);
    }

    public final void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public final String getNetworkOperator() {
        return getStringOrDefault("networkOperator", networkOperator);
    }

    public final void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public final String getExtra() {
        return extra;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final NetworkType getDeviceType() {
        return deviceType;
    }

    public final PositionSource getLocationType() {
        return locationType;
    }

    public final LocationType getRunMode() {
        return runMode;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final short getMcc() {
        return mcc;
    }

    public final short getMnc() {
        return mnc;
    }

    public final short getLac() {
        return lac;
    }

    public final short getCid() {
        return cid;
    }

    public final CellInfo getCellInfo() {
        return cellInfo;
    }

    public final CellData getCell() {
        return cell;
    }

    public final CellAuxInfo getCellAux() {
        return cellAux;
    }

    public final NeighborList getNeighbors() {
        return neighbors;
    }

    public final WifiScan getWifiScan() {
        return wifiScan;
    }

    public final WifiConnection getWifiConnection() {
        return wifiConnection;
    }

    public final ContextInfo getContext() {
        return context;
    }

    public final void clearSessionId() {
        sessionId = null;
    }

    public final ContextState getContextState() {
        return contextState;
    }

    public final BluetoothInfo getBluetooth() {
        return bluetooth;
    }

    public final ContextMeta getContextMeta() {
        return contextMeta;
    }

    public final byte[] getRawData() {
        return rawData;
    }

    public final CellRecord getCellRecord() {
        return cellRecord;
    }

    public final HisLocCtxList getSensorData() {
        return sensorData;
    }

    public final SensorEncryption getEncryption() {
        return encryption;
    }

    public final byte[] getCiphertext() {
        return ciphertext;
    }

    public final ProtocolVersion getProtocol() {
        return message.getVersion();
    }

    public final void setProtocol(ProtocolVersion protocol) {
        message.setVersion(protocol);
    }

    public final void setMessage(RequestMessage.Params message) {
        this.message = message;
    }

    public final void setDeviceInfo(BitFlags deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final void setWifiMac(WifiMac wifiMac) {
        this.wifiMac = wifiMac;
    }

    public final void setDeviceType(NetworkType deviceType) {
        this.deviceType = deviceType;
    }

    public final void setLocationType(PositionSource locationType) {
        this.locationType = locationType;
    }

    public final void setRunMode(LocationType runMode) {
        this.runMode = runMode;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setMcc(short mcc) {
        this.mcc = mcc;
    }

    public final void setMnc(short mnc) {
        this.mnc = mnc;
    }

    public final void setLac(short lac) {
        this.lac = lac;
    }

    public final void setCid(short cid) {
        this.cid = cid;
    }

    public final void setCellInfo(CellInfo cellInfo) {
        this.cellInfo = cellInfo;
    }

    public final void setCell(CellData cell) {
        this.cell = cell;
    }

    public final void setNeighbors(NeighborList neighbors) {
        this.neighbors = neighbors;
    }

    public final void setWifiScan(WifiScan wifiScan) {
        this.wifiScan = wifiScan;
    }

    public final void setWifiConnection(WifiConnection wifiConnection) {
        this.wifiConnection = wifiConnection;
    }

    public final void setContext(ContextInfo context) {
        this.context = context;
    }

    public final void setContextState(ContextState contextState) {
        this.contextState = contextState;
    }

    public final void setBluetooth(BluetoothInfo bluetooth) {
        this.bluetooth = bluetooth;
    }

    public final void setContextMeta(ContextMeta contextMeta) {
        this.contextMeta = contextMeta;
    }

    public final void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public final void setCellRecord(CellRecord cellRecord) {
        this.cellRecord = cellRecord;
    }

    public final void setSensorData(HisLocCtxList sensorData) {
        this.sensorData = sensorData;
    }

    public final void setEncryption(SensorEncryption encryption) {
        this.encryption = encryption;
    }

    // A non-empty value from the message params overrides the stored one
    private String getStringOrDefault(String key, String defaultValue) {
        String param = message.getParam(key);
        if (ByteUtil.isNotEmpty(param)) {
            return param;
        } else {
            return defaultValue;
        }
    }
    
}
