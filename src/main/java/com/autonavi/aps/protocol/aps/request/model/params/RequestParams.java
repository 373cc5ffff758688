/*
 * Collects everything one location request needs: a header, a Params message, device flags and
 * many device, network, cell, WiFi, context and sensor fields. Many string getters first look up a
 * key in the message params and return it when non-empty, falling back to the stored field, so a
 * setter's value is not always what its getter returns. The protocol version is not stored here
 * but read and written through message, so replacing message also replaces the version. Several
 * accessors are aliases over one field, for example getImei, getChannel, getNetworkType,
 * getProtocolType, getClientType and getDip.
 */
package com.autonavi.aps.protocol.aps.request.model.params;

import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.common.util.ByteUtil;
import com.autonavi.aps.protocol.aps.request.model.fields.BitFlags;
import com.autonavi.aps.protocol.aps.request.model.fields.HisLocCtxList;
import com.autonavi.aps.protocol.aps.request.model.fields.LocationType;
import com.autonavi.aps.protocol.aps.request.model.fields.NetworkType;
import com.autonavi.aps.protocol.aps.request.model.fields.PositionSource;
import com.autonavi.aps.protocol.aps.request.model.fields.bluetooth.BluetoothInfo;
import com.autonavi.aps.protocol.aps.request.model.fields.bluetooth.BluetoothList;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellAuxList;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellData;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellData2;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellEntries;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellInfo;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellItems;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellList;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellMainInfo;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellNeighborInfo;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellRecord;
import com.autonavi.aps.protocol.aps.request.model.fields.context.ContextLocations;
import com.autonavi.aps.protocol.aps.request.model.fields.context.ContextMeta;
import com.autonavi.aps.protocol.aps.request.model.fields.context.ContextState;
import com.autonavi.aps.protocol.aps.request.model.fields.sensor.SensorData;
import com.autonavi.aps.protocol.aps.request.model.fields.sensor.SensorInfo;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiConnection;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiMac;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiScanInfo;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage;

public final class RequestParams {
    
    /**
     * Starts as a fresh Header, so getHeader returns a usable object unless setHeader is given
     * null.
     */
    private RequestMessage.Header header = new RequestMessage.Header();
    
    /**
     * Source of every param override and holder of the protocol version. Getters that read params
     * throw NullPointerException if this is set to null.
     */
    private RequestMessage.Params message = new RequestMessage.Params();

    /**
     * Starts as a fresh BitFlags; getDeviceInfo returns this live object.
     */
    private BitFlags deviceInfo = new BitFlags();

    /**
     * Start null. For the fields whose getter goes through getStringOrDefault, a null field still
     * yields a value when the matching param is set.
     */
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

    /**
     * Returned by getWifiMac only when the "smac" param is missing or malformed.
     */
    private WifiMac wifiMac = null;

    private String sdkVer = null;
    private String colVer = null;
    private String utdId = null;
    private String adiu = null;
    private String extra = null;
    /**
     * Defaults used until set: NetworkType.Unknown, PositionSource.Hardware and LocationType.Real.
     */
    private NetworkType deviceType = NetworkType.Unknown;
    private PositionSource locationType = PositionSource.Hardware;

    private LocationType runMode = LocationType.Real;

    /**
     * These doubles are separate from the int gpsLatitude and gpsLongitude below; nothing here
     * converts between them.
     */
    private double latitude = 0.0D;

    private double longitude = 0.0D;
    /**
     * The cell identifiers are shorts, so callers must narrow wider values before calling their
     * setters.
     */
    private short mcc = 0;
    private short mnc = 0;

    private short lac = 0;

    private short cid = 0;
    private CellNeighborInfo cellInfo = null;
    private CellMainInfo cell = null;
    private CellList cellAux = null;
    private String networkOperator = null;
    private CellRecord neighbors = null;

    private WifiScanInfo wifiScan = null;
    private WifiConnection wifiConnection = null;
    private ContextLocations context = null;
    private String sessionId = null;
    private ContextState contextState = null;
    private BluetoothInfo bluetooth = null;

    private ContextMeta contextMeta = null;
    private byte[] rawData = null;
    private CellInfo cellRecord = null;
    private String sn = null;
    private HisLocCtxList sensorData = null;
    private String oaid = null;
    private boolean enabled = false;
    /**
     * Has no initializer, so it also starts null.
     */
    private SensorData encryption;
    private byte[] signature = null;
    private byte[] ciphertext = null;

    
    public final RequestMessage.Header getHeader() {
        return header;
    }

    public final void setHeader(RequestMessage.Header header) {
        this.header = header;
    }
    
    /**
     * Returns the live params object, so changes to it alter both the string overrides and the
     * protocol version.
     */
    public final RequestMessage.Params getMessage() {
        return message;
    }

    public final BitFlags getDeviceInfo() {
        return deviceInfo;
    }

    public final String getSource() {
        // The param key is "src", not the field name. getChannel returns this same value.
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
        // There is no setter for serverIp here, so this returns the "serverIp" param or null.
        return getStringOrDefault("serverIp", serverIp);
    }

    public final void clearServerIp() {
        // Only the stored field is cleared; a "serverIp" param still shows through getServerIp.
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
        // getImei delegates here, so both see the same "imeiId" override.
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
        // A new WifiMac is built from the param on each call.
        String param = message.getParam("smac");

        // Only length and part count are checked, not the characters. "aa:bb:cc:dd:ee:ff" passes
        // (17 chars, 6 parts), and so does "aaa:b:cc:dd:ee:ff".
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
        // Unlike most string getters, extra has no param override.
        return extra;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final NetworkType getDeviceType() {
        // getNetworkType and getProtocolType return this same field.
        return deviceType;
    }

    public final PositionSource getLocationType() {
        // getClientType returns this same field.
        return locationType;
    }

    public final LocationType getRunMode() {
        // getDip returns this same field.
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

    public final CellNeighborInfo getCellInfo() {
        return cellInfo;
    }

    public final CellMainInfo getCell() {
        return cell;
    }

    public final CellList getCellAux() {
        return cellAux;
    }

    public final CellRecord getNeighbors() {
        return neighbors;
    }

    public final WifiScanInfo getWifiScan() {
        return wifiScan;
    }

    public final WifiConnection getWifiConnection() {
        return wifiConnection;
    }

    public final ContextLocations getContext() {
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
        // Returns the stored array itself, so a caller's changes to it show here; the same holds
        // for ciphertext, orientation and pid.
        return rawData;
    }

    public final CellInfo getCellRecord() {
        return cellRecord;
    }

    public final HisLocCtxList getSensorData() {
        return sensorData;
    }

    public final SensorData getEncryption() {
        return encryption;
    }

    public final byte[] getCiphertext() {
        return ciphertext;
    }

    public final void setCiphertext(byte[] ciphertext) {
        this.ciphertext = ciphertext;
    }

    public final ProtocolVersion getProtocol() {
        // Reads the version from message; getVersion does the same, and setMessage swaps the
        // source.
        return message.getVersion();
    }

    public final void setProtocol(ProtocolVersion protocol) {
        // Writes into the current message, so it is lost if setMessage later replaces message.
        message.setVersion(protocol);
    }

    public final void setMessage(RequestMessage.Params message) {
        // Replaces all param overrides and the protocol version at once.
        this.message = message;
    }

    public final void setDeviceInfo(BitFlags deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public final void setSource(String source) {
        // A non-empty "src" param still wins over this value in getSource.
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

    /**
     * Does not touch gpsLatitude.
     */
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

    public final void setCellInfo(CellNeighborInfo cellInfo) {
        this.cellInfo = cellInfo;
    }

    public final void setCell(CellMainInfo cell) {
        this.cell = cell;
    }

    public final void setNeighbors(CellRecord neighbors) {
        this.neighbors = neighbors;
    }

    public final void setWifiScan(WifiScanInfo wifiScan) {
        this.wifiScan = wifiScan;
    }

    public final void setWifiConnection(WifiConnection wifiConnection) {
        this.wifiConnection = wifiConnection;
    }

    public final void setContext(ContextLocations context) {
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

    public final void setCellRecord(CellInfo cellRecord) {
        this.cellRecord = cellRecord;
    }

    public final void setSensorData(HisLocCtxList sensorData) {
        this.sensorData = sensorData;
    }

    public final void setEncryption(SensorData encryption) {
        this.encryption = encryption;
    }

    // A non-empty value from the message params overrides the stored one
    private String getStringOrDefault(String key, String defaultValue) {
        // An empty param falls back as well. For example, with model "X" stored, no "model" param
        // gives "X", and param "Y" gives "Y". The fallback itself may be null.
        String param = message.getParam(key);
        if (ByteUtil.isNotEmpty(param)) {
            return param;
        } else {
            return defaultValue;
        }
    }
    

    // v5.5 request fields; the v5.5 converter reads them under these names
    private String md5, carrierType, carrierCode, ac, xc, it, ct, stm, desc, api, ip, port, ms, rgc;
    private ContextState apMac, ssid, cellRaw;
    private byte[] orientation, pid;
    /**
     * Ints independent of the double latitude and longitude fields; setting one pair leaves the
     * other unchanged.
     */
    private int gpsLongitude, gpsLatitude, accuracy, timestamp;
    private CellEntries cellEntries;
    private SensorInfo sensorInfo;
    private CellData cellData;
    private CellData2 cellData2;
    private CellAuxList auxCells;
    private CellItems cellItems;
    private BluetoothList bluetoothEntries;

    /**
     * Alias of getImeiId, including its "imeiId" param override.
     */
    public final String getImei() { return getImeiId(); }
    public final String getMd5() { return md5; }
    public final void setMd5(String md5) { this.md5 = md5; }
    public final String getCarrierType() { return carrierType; }
    public final void setCarrierType(String carrierType) { this.carrierType = carrierType; }
    public final String getCarrierCode() { return carrierCode; }
    public final void setCarrierCode(String carrierCode) { this.carrierCode = carrierCode; }
    /**
     * Returns deviceType, the same field as getDeviceType.
     */
    public final NetworkType getNetworkType() { return deviceType; }
    public final String getAc() { return ac; }
    public final void setAc(String ac) { this.ac = ac; }
    public final String getXc() { return xc; }
    public final void setXc(String xc) { this.xc = xc; }
    public final String getIt() { return it; }
    public final void setIt(String it) { this.it = it; }
    public final String getCt() { return ct; }
    public final void setCt(String ct) { this.ct = ct; }
    public final String getStm() { return stm; }
    public final void setStm(String stm) { this.stm = stm; }
    public final String getDesc() { return desc; }
    public final void setDesc(String desc) { this.desc = desc; }
    public final String getApi() { return api; }
    public final void setApi(String api) { this.api = api; }
    public final ContextState getApMac() { return apMac; }
    public final void setApMac(ContextState apMac) { this.apMac = apMac; }
    public final ContextState getSsid() { return ssid; }
    public final void setSsid(ContextState ssid) { this.ssid = ssid; }
    public final ContextState getCellRaw() { return cellRaw; }
    public final void setCellRaw(ContextState cellRaw) { this.cellRaw = cellRaw; }
    public final byte[] getOrientation() { return orientation; }
    public final void setOrientation(byte[] orientation) { this.orientation = orientation; }
    public final CellEntries getCellEntries() { return cellEntries; }
    public final void setCellEntries(CellEntries cellEntries) { this.cellEntries = cellEntries; }
    public final SensorInfo getSensorInfo() { return sensorInfo; }
    public final void setSensorInfo(SensorInfo sensorInfo) { this.sensorInfo = sensorInfo; }
    public final CellData getCellData() { return cellData; }
    public final void setCellData(CellData cellData) { this.cellData = cellData; }
    public final CellData2 getCellData2() { return cellData2; }
    public final void setCellData2(CellData2 cellData2) { this.cellData2 = cellData2; }
    public final CellAuxList getAuxCells() { return auxCells; }
    public final void setAuxCells(CellAuxList auxCells) { this.auxCells = auxCells; }
    public final CellItems getCellItems() { return cellItems; }
    public final void setCellItems(CellItems cellItems) { this.cellItems = cellItems; }
    public final BluetoothList getBluetoothEntries() { return bluetoothEntries; }
    public final void setBluetoothEntries(BluetoothList bluetoothEntries) { this.bluetoothEntries = bluetoothEntries; }
    /**
     * Same value as getProtocol, read from message.
     */
    public final ProtocolVersion getVersion() { return message.getVersion(); }
    public final PositionSource getClientType() { return locationType; }
    public final LocationType getDip() { return runMode; }
    public final String getIp() { return ip; }
    public final void setIp(String ip) { this.ip = ip; }
    public final String getPort() { return port; }
    public final void setPort(String port) { this.port = port; }
    public final String getMs() { return ms; }
    public final void setMs(String ms) { this.ms = ms; }
    public final String getRgc() { return rgc; }
    public final void setRgc(String rgc) { this.rgc = rgc; }
    public final int getGpsLongitude() { return gpsLongitude; }
    public final void setGpsLongitude(int gpsLongitude) { this.gpsLongitude = gpsLongitude; }
    public final int getGpsLatitude() { return gpsLatitude; }
    public final void setGpsLatitude(int gpsLatitude) { this.gpsLatitude = gpsLatitude; }
    public final int getAccuracy() { return accuracy; }
    public final void setAccuracy(int accuracy) { this.accuracy = accuracy; }
    public final int getTimestamp() { return timestamp; }
    public final void setTimestamp(int timestamp) { this.timestamp = timestamp; }
    /**
     * Returns the NetworkType in deviceType, not a ProtocolVersion, despite sharing its name with
     * V56Request's method.
     */
    public final NetworkType getProtocolType() { return deviceType; }
    /**
     * Goes through getSource, so the "src" param override applies here too.
     */
    public final String getChannel() { return getSource(); }
    public final byte[] getPid() { return pid; }
    public final void setPid(byte[] pid) { this.pid = pid; }
}
