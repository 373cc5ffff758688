/*
 * Converts a flat RequestParams into the structured LocationMessage payload of a V56Request, and
 * turns that payload into bytes and back. buildRequest runs convertRequest, which calls the
 * private builders for the header, cells, Wi-Fi, Bluetooth, scan block, network status and device
 * info. encode then serializes the payload with ProtoWriter and gzips it when the header asks for
 * compression. decode reverses this with gunzip and CodedReader. Failures never propagate from the
 * conversion, encoding or decoding bodies; they leave the returned object without payload or data
 * and set a ResultCode instead.
 */
package com.autonavi.aps.protocol.aps.impl.v56.codec;

import com.autonavi.aps.protocol.aps.common.base.ModelMarker;
import com.autonavi.aps.protocol.aps.common.base.RequestCodec;
import com.autonavi.aps.protocol.aps.common.base.VoMarker;
import com.autonavi.aps.protocol.aps.common.constant.Exceptions.ProtocolException;
import com.autonavi.aps.protocol.aps.common.enums.ResultCode;
import com.autonavi.aps.protocol.aps.common.util.ByteUtil;
import com.autonavi.aps.protocol.aps.common.util.CodecUtil;
import com.autonavi.aps.protocol.aps.impl.v56.model.CodedReader;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationMessage;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationMessage.CellEntry;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationMessage.CellLacInfo;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationMessage.CellLocation2;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationMessage.CellSignalInfo;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationMessage.DeviceHeader;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationMessage.DeviceInfo;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationMessage.NetworkStatus2;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationMessage.ScanResult2;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationMessage.WifiEntry;
import com.autonavi.aps.protocol.aps.impl.v56.model.ProtoWriter;
import com.autonavi.aps.protocol.aps.impl.v56.vo.V56Request;
import com.autonavi.aps.protocol.aps.request.model.base.BaseRequest;
import com.autonavi.aps.protocol.aps.request.model.fields.HisLocCtxList;
import com.autonavi.aps.protocol.aps.request.model.fields.bluetooth.BluetoothInfo.BluetoothItem;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellInfo.CellInfoBase;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellInfo.CellInfoType1;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellInfo.CellInfoType2;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellInfo.CellInfoType3;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellInfo.CellInfoType4;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellInfo.CellInfoType5;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellList.CellListItem;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellMainInfo;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellNeighborInfo;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellRecord.CellRecordBase;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellRecord.CellRecordType1;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellRecord.CellRecordType2;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellRecord.CellRecordType3;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellRecord.CellRecordType4;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellRecord.CellRecordType5;
import com.autonavi.aps.protocol.aps.request.model.fields.context.ContextLocations.ContextLocation;
import com.autonavi.aps.protocol.aps.request.model.fields.sensor.SensorData;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiConnection.WifiConnectionItem;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiScanInfo;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage;
import com.autonavi.aps.protocol.aps.request.model.params.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;

/**
 * Exposes only the three RequestCodec operations publicly; all field mapping lives in private
 * static helpers, so a codec instance holds no state.
 */
public final class ApsV56Codec extends RequestCodec {

    /**
     * Lazy-holder singleton: INSTANCE is built when Holder is first initialized, which the JVM
     * does once, on the first call to either getInstance method.
     */
    public static final class Holder {
        private static final ApsV56Codec INSTANCE = new ApsV56Codec();

        public static ApsV56Codec getInstance() {
            return Holder.INSTANCE;
        }
    }

    /**
     * Delegates to Holder, so both entry points return the same instance.
     */
    public static ApsV56Codec getInstance() {
        return Holder.getInstance();
    }

    /**
     * Copies request fields one-to-one into DeviceInfo by the pairing written below. Optional
     * strings are assigned only when ByteUtil.isNotEmpty holds, so empty values leave the
     * DeviceInfo field at its default rather than storing an empty string.
     */
    private static DeviceInfo buildBaseInfo(RequestParams requestParams) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.imei = requestParams.getModel();
        deviceInfo.imsi = requestParams.getOs();
        deviceInfo.model = requestParams.getAppName();

        if (ByteUtil.isNotEmpty(requestParams.getImeiId())) {
            deviceInfo.manufacturer = requestParams.getImeiId();
        }

        if (ByteUtil.isNotEmpty(requestParams.getImsi())) {
            deviceInfo.osName = requestParams.getImsi();
        }

        // The Wi-Fi MAC is stored in its toString() form, and only when it is non-null.
        if (requestParams.getWifiMac() != null) {
            deviceInfo.osVersion = requestParams.getWifiMac().toString();
        }

        deviceInfo.sdkVersion = requestParams.getSdkVer();
        deviceInfo.appVersion = requestParams.getColVer();
        deviceInfo.packageName = requestParams.getUtdId();
        deviceInfo.locale = requestParams.getSn();
        deviceInfo.carrier = requestParams.getOaid();

        if (ByteUtil.isNotEmpty(requestParams.getNetworkOperator())) {
            deviceInfo.networkOperator = requestParams.getNetworkOperator();
        }

        deviceInfo.deviceId = requestParams.getServerIp();
        return deviceInfo;
    }

    /**
     * Builds the scan block from the context state code, the raw cell code, raw bytes, cell
     * records, context locations and historical locations. Each optional part is set only when its
     * source is present.
     */
    private static ScanResult2 buildCellBlock(RequestParams requestParams) {
        ScanResult2 scanResult2 = new ScanResult2();

        if (requestParams.getContextState() != null) {
            scanResult2.wifiRaw = requestParams.getContextState().getCode();
        }

        if (requestParams.getCellRaw() != null) {
            scanResult2.cellRaw = requestParams.getCellRaw().getCode();
        }

        if (requestParams.getRawData() != null) {
            scanResult2.extraRaw = requestParams.getRawData();
        }

        // The records list is kept even when empty: a non-null but empty collection still assigns
        // an empty cells list. The two location lists below stay unset unless they have at least
        // one element.
        AbstractCollection<CellInfoBase> cellRecords = requestParams.getCellRecord();

        if (requestParams.getCellRecord() != null) {
            List<CellLocation2> cells = new ArrayList<>();

            for (CellInfoBase temp : cellRecords) {
                CellLocation2 cell2 = new CellLocation2();

                // A type outside 1..5 matches no case, so an empty CellLocation2 is still appended
                // for it. The list size always equals the record count.
                switch (temp.getType()) {
                    case 1:
                        CellInfoType1 t1 = (CellInfoType1) temp;
                        cell2.cellId = t1.getCellId();
                        cell2.rssi = t1.getRssi();
                        cell2.lac = t1.getLac();
                        // The first argument of encodeHeader3 repeats the case's type number, the
                        // second is 0 for these records, and the third is 1 only when isValid() is
                        // true.
                        cell2.extra = ByteUtil.encodeHeader3((byte) (1), (byte) (0), t1.isValid() ? (byte) (1) : (byte) (0));

                        break;
                    case 2:
                        // Type 2 differs from the other cases: lac, cid and mcc go into a nested
                        // CellLacInfo, and cellId and top-level lac stay unset.
                        CellInfoType2 t2 = (CellInfoType2) temp;
                        cell2.rssi = t2.getRssi();
                        cell2.extra = ByteUtil.encodeHeader3((byte) (2), (byte) (0), t2.isValid() ? (byte) (1) : (byte) (0));
                        CellLacInfo lac = new CellLacInfo();
                        lac.lac = t2.getLac();
                        lac.cid = t2.getCid();
                        lac.mcc = t2.getMcc();
                        cell2.cellInfo = lac;
                        break;
                    case 3:
                        CellInfoType3 t3 = (CellInfoType3) temp;
                        cell2.cellId = t3.getCellId();
                        cell2.rssi = t3.getRssi();
                        cell2.lac = t3.getLac();
                        cell2.extra = ByteUtil.encodeHeader3((byte) (3), (byte) (0), t3.isValid() ? (byte) (1) : (byte) (0));
                        break;
                    case 4:
                        CellInfoType4 t4 = (CellInfoType4) temp;
                        cell2.cellId = t4.getCellId();
                        cell2.rssi = t4.getRssi();
                        cell2.lac = t4.getLac();
                        cell2.extra = ByteUtil.encodeHeader3((byte) (4), (byte) (0), t4.isValid() ? (byte) (1) : (byte) (0));
                        break;
                    case 5:
                        CellInfoType5 t5 = (CellInfoType5) temp;
                        cell2.cellId = t5.getCellId();
                        cell2.rssi = t5.getRssi();
                        cell2.lac = t5.getLac();
                        cell2.extra = ByteUtil.encodeHeader3((byte) (5), (byte) (0), t5.isValid() ? (byte) (1) : (byte) (0));
                        break;
                }

                cells.add(cell2);
            }

            scanResult2.cells = cells;
        }

        AbstractCollection<ContextLocation> ContLocCtxList = requestParams.getContext();

        if (ContLocCtxList != null && ContLocCtxList.size() > 0) {
            List<CellSignalInfo> cells = new ArrayList<>();

            for (ContextLocation curTemp : ContLocCtxList) {
                CellSignalInfo cell = new CellSignalInfo();
                // Degrees are scaled to integer micro-degrees, for example longitude 116.397128
                // becomes 116397128. The long from Math.round is cast to int, and ±180 degrees
                // (±180000000) fits within int range.
                cell.level = (int) Math.round(curTemp.getLongitude() * 1e6);
                cell.signalType = (int) Math.round(curTemp.getLatitude() * 1e6);
                cell.mcc = curTemp.getRadius();
                // The type code is narrowed with byteValue(), so only its low 8 bits are kept.
                cell.mnc = curTemp.getType().getCode().byteValue();
                cell.ta = curTemp.getDeltaTime();
                cells.add(cell);
            }

            scanResult2.cellSignals = cells;
        }

        AbstractCollection<HisLocCtxList.HisLocCtx> hisLocCtxList = requestParams.getSensorData();

        // Historical locations fill the same CellSignalInfo shape, but lon and lat are copied as
        // returned, with no 1e6 scaling. The type is packed by HisLocCtx.encodeType.
        if (hisLocCtxList != null && hisLocCtxList.size() > 0) {
            List<CellSignalInfo> wifis = new ArrayList<>();

            for (HisLocCtxList.HisLocCtx curTemp : hisLocCtxList) {
                CellSignalInfo wifi = new CellSignalInfo();
                wifi.level = curTemp.getLon();
                wifi.signalType = curTemp.getLat();
                wifi.mcc = curTemp.getRadius();
                wifi.mnc = HisLocCtxList.HisLocCtx.encodeType(curTemp.getType());
                wifi.ta = curTemp.getDeltaTime();
                wifis.add(wifi);
            }

            scanResult2.wifiSignals = wifis;
        }

        return scanResult2;
    }

    /**
     * Returns a NetworkStatus2 even when getEncryption() is null. In that case all four fields
     * keep their defaults.
     */
    private static NetworkStatus2 buildSensorInfo(RequestParams requestParams) {
        NetworkStatus2 networkStatus = new NetworkStatus2();
        SensorData sensorData = requestParams.getEncryption();

        if (sensorData != null) {
            networkStatus.radioType = sensorData.getRadioType();
            networkStatus.networkType = sensorData.getNetworkType();
            networkStatus.simState = sensorData.getSimState();
            networkStatus.dataState = sensorData.getDataState();
        }

        return networkStatus;
    }


    /**
     * The single scanned network, if any, goes first in the list, followed by every connection
     * item in iteration order.
     */
    private static List<WifiEntry> buildWifiList(RequestParams requestParams) {
        List<WifiEntry> wifis = new ArrayList<>();
        WifiScanInfo wifiScan = requestParams.getWifiScan();

        if (wifiScan != null) {
            WifiEntry wifi = new WifiEntry();
            // getBssid() is dereferenced without a check. A null BSSID throws here, and
            // convertRequest catches it and marks the request REQ_ENC_ERROR.
            wifi.bssid = ByteUtil.parseHex(wifiScan.getBssid().getValue());
            wifi.rssi = wifiScan.getRssi();

            String ssid = wifiScan.getSsid();

            if (ByteUtil.isNotEmpty(ssid)) {
                wifi.ssid = ssid;
            }

            wifi.frequency = wifiScan.getFrequency();
            // Packs the hidden flag (1 or 0) together with the capability value through
            // encodeHeaderShort. Connection entries below get capability 0 and set channel
            // instead.
            wifi.capability =
                    ByteUtil.encodeHeaderShort(wifiScan.isHidden() ? (byte) 1 : (byte) 0, wifiScan.getCapability());

            wifis.add(wifi);
        }

        AbstractCollection<WifiConnectionItem> wifiInfo = requestParams.getWifiConnection();

        if (wifiInfo != null && wifiInfo.size() > 0) {
            for (WifiConnectionItem wifiItemParam : wifiInfo) {
                WifiEntry wifi = new WifiEntry();
                wifi.bssid = ByteUtil.parseHex(wifiItemParam.getBssid().getValue());
                wifi.rssi = wifiItemParam.getRssi();

                String ssid = wifiItemParam.getSsid();

                if (ByteUtil.isNotEmpty(ssid)) {
                    wifi.ssid = ssid;
                }

                wifi.frequency = wifiItemParam.getFrequency();
                wifi.channel = wifiItemParam.getChannel();
                wifi.capability = 0;

                wifis.add(wifi);
            }
        }

        return wifis;
    }

    /**
     * Entries are appended in a fixed order: main cell, neighbor-info cell, auxiliary cells, then
     * neighbor records. A reader relying on positions depends on this order.
     */
    private static List<CellLocation2> buildCellList(RequestParams requestParams) {
        List<CellLocation2> cells = new ArrayList<>();
        CellMainInfo cellMainInfo = requestParams.getCell();

        if (cellMainInfo != null) {
            CellLocation2 cell = new CellLocation2();
            fillCell(cellMainInfo, cell);
            // Main and neighbor-info cells use their own type as the first argument, a middle
            // argument of 0, and always mark the cell as valid with 1.
            cell.extra = ByteUtil.encodeHeader3(cellMainInfo.getType(), (byte) 0, (byte) 1);
            cells.add(cell);
        }

        CellNeighborInfo cellInfo = requestParams.getCellInfo();

        if (cellInfo != null) {
            CellLocation2 cell = new CellLocation2();
            fillCell(cellInfo, cell);
            cell.extra = ByteUtil.encodeHeader3(cellInfo.getType(), (byte) 0, (byte) 1);
            cells.add(cell);
        }

        AbstractCollection<CellListItem> cellAuxList = requestParams.getCellAux();

        // Auxiliary cells are always tagged type 1 with both flags 0, whatever their source, and
        // carry no mcc or mnc.
        if (cellAuxList != null && cellAuxList.size() > 0) {
            for (CellListItem temp2 : cellAuxList) {
                CellLocation2 cell = new CellLocation2();
                cell.cellId = temp2.getCellId();
                cell.lac = temp2.getLac();
                cell.psc = temp2.getPsc();
                cell.rssi = temp2.getRssi();
                cell.extra = ByteUtil.encodeHeader3((byte) 1, (byte) 0, (byte) 0);
                cells.add(cell);
            }
        }

        /*构造领居数据*/
        AbstractCollection<CellRecordBase> neighbors = requestParams.getNeighbors();

        if (neighbors != null && neighbors.size() > 0) {
            for (CellRecordBase temp : neighbors) {
                CellLocation2 cell = new CellLocation2();

                // Type 1 has no fillCell overload of its own, so the CellRecordBase overload
                // handles it, and type 2 does the same. Type 1 then rewrites signal, ta and ber
                // from its own getters. A type outside 1..5 is not filled, and only extra is set
                // on it.
                if (1 == temp.getType()) {
                    CellRecordType1 t1 = (CellRecordType1) temp;
                    fillCell(t1, cell);
                    cell.signal = t1.getSignal();
                    cell.ta = t1.getTa();
                    cell.ber = t1.getBer();
                } else if (2 == temp.getType()) {
                    CellRecordType2 t2 = (CellRecordType2) temp;
                    fillCell(t2, cell);
                } else if (3 == temp.getType()) {
                    CellRecordType3 t3 = (CellRecordType3) temp;
                    fillCell(t3, cell);
                } else if (4 == temp.getType()) {
                    CellRecordType4 t4 = (CellRecordType4) temp;
                    fillCell(t4, cell);
                } else if (5 == temp.getType()) {
                    CellRecordType5 t5 = (CellRecordType5) temp;
                    fillCell(t5, cell);
                }

                // Neighbor records use 1 as the middle argument, which separates them from the
                // main and auxiliary cells above. The last argument mirrors isValid().
                cell.extra = temp.isValid() ? ByteUtil.encodeHeader3(temp.getType(), (byte) 1, (byte) 1) : ByteUtil
                        .encodeHeader3(temp.getType(), (byte) 1, (byte) 0);
                cells.add(cell);
            }
        }

        return cells;
    }

    /**
     * The UTF-8 name encoding is declared to throw UnsupportedEncodingException, which
     * convertRequest catches with every other exception.
     */
    private static List<CellEntry> buildBluetoothList(RequestParams requestParams)
            throws UnsupportedEncodingException {
        AbstractCollection<BluetoothItem> bluetoothInfo = requestParams.getBluetooth();
        List<CellEntry> bluetoothItemList = new ArrayList<>();

        if (bluetoothInfo != null && bluetoothInfo.size() > 0) {
            for (BluetoothItem bluetoothItemParam : bluetoothInfo) {
                CellEntry cellEntry = new CellEntry();
                // The Bluetooth MAC string is parsed from hex into the timestamp field, and the
                // name's UTF-8 bytes go into bssid, following the field pairing of CellEntry.
                cellEntry.timestamp = ByteUtil.parseHex(bluetoothItemParam.getMac().toString());

                if (ByteUtil.isNotEmpty(bluetoothItemParam.getName())) {
                    cellEntry.bssid = bluetoothItemParam.getName().getBytes("UTF-8");
                }

                cellEntry.channel = bluetoothItemParam.getChannel();
                cellEntry.frequency = bluetoothItemParam.getFrequency();
                cellEntry.signal = bluetoothItemParam.getSignal();
                cellEntry.lac = bluetoothItemParam.getLac();
                cellEntry.psc = bluetoothItemParam.getPsc();

                if (ByteUtil.isNotEmpty(bluetoothItemParam.getSsid())) {
                    cellEntry.ssid = bluetoothItemParam.getSsid();
                }

                cellEntry.mnc = bluetoothItemParam.getMnc();
                cellEntry.flags = bluetoothItemParam.getFlags();
                cellEntry.count = bluetoothItemParam.getCount();
                cellEntry.extra = bluetoothItemParam.getExtra();
                bluetoothItemList.add(cellEntry);
            }
        }

        return bluetoothItemList;
    }

    /**
     * getDeviceType(), getLocationType() and getRunMode() are dereferenced unconditionally. A null
     * value throws, and the whole conversion ends with REQ_ENC_ERROR.
     */
    private static DeviceHeader buildDeviceInfo(RequestParams requestParams) {
        DeviceHeader deviceInfo = new DeviceHeader();
        deviceInfo.version = requestParams.getDeviceType().getCode();
        deviceInfo.protocol = requestParams.getLocationType().getCode();
        deviceInfo.flags = requestParams.getRunMode().getCode();
        deviceInfo.appId = requestParams.getLicense();
        deviceInfo.sdkVersion = requestParams.getKey();
        deviceInfo.channel = requestParams.getSource();
        deviceInfo.token = requestParams.getAdiu();
        // Longitude and latitude are stored as micro-degrees with the same scaling as the context
        // locations. For example, latitude 39.909604 becomes 39909604.
        deviceInfo.seq = (int) Math.round(requestParams.getLongitude() * 1e6);
        deviceInfo.time = (int) Math.round(requestParams.getLatitude() * 1e6);
        deviceInfo.mcc = requestParams.getMcc();
        deviceInfo.mnc = requestParams.getMnc();
        deviceInfo.lac = requestParams.getLac();
        deviceInfo.cid = requestParams.getCid();

        // sdkLevel and appKey are optional and keep their defaults when the source is null or
        // empty.
        if (requestParams.getDeviceInfo() != null) {
            deviceInfo.sdkLevel = requestParams.getDeviceInfo().getBits();
        }

        if (ByteUtil.isNotEmpty(requestParams.getExtra())) {
            deviceInfo.appKey = requestParams.getExtra();
        }

        return deviceInfo;
    }

    /**
     * The cast fails with ClassCastException for any VoMarker that is not a V56Request. This
     * happens before encodeMessage's try block, so no result code is set in that case.
     */
    @Override
    public final ModelMarker encode(VoMarker vo) {
        return encodeMessage((V56Request) vo);
    }

    /**
     * Header and params are set before the try block, so they survive a failure. Any exception
     * thrown by a builder skips setPayload and sets REQ_ENC_ERROR.
     */
    private static V56Request convertRequest(RequestParams requestParams) {
        V56Request result = new V56Request();

        try {
            result.setHeader(requestParams.getHeader());
            result.setParams(requestParams.getMessage());
            LocationMessage locationMessage = new LocationMessage();

            DeviceHeader deviceInfo = buildDeviceInfo(requestParams);
            locationMessage.header = deviceInfo;

            List<CellLocation2> cells = buildCellList(requestParams);
            locationMessage.cellLocations.addAll(cells);

            List<WifiEntry> wifis = buildWifiList(requestParams);
            locationMessage.wifiEntries.addAll(wifis);

            List<CellEntry> bluetooths = buildBluetoothList(requestParams);
            locationMessage.cellEntries = bluetooths;

            ScanResult2 scanResults = buildCellBlock(requestParams);
            locationMessage.scan = scanResults;

            NetworkStatus2 netStatus = buildSensorInfo(requestParams);
            locationMessage.status = netStatus;

            locationMessage.device = buildBaseInfo(requestParams);

            // Ciphertext is attached only when it is non-null and non-empty. A zero-length array
            // leaves extra unset.
            if (requestParams.getCiphertext() != null && requestParams.getCiphertext().length != 0) {
                locationMessage.extra = requestParams.getCiphertext();
            }

            result.setPayload(locationMessage);
        } catch (Exception e) {
            result.setResultCode(ResultCode.REQ_ENC_ERROR);
        }

        return result;
    }

    /**
     * Same cast rule as encode: the argument must be a RequestMessage.
     */
    @Override
    public final VoMarker decode(ModelMarker de) {
        return decodeMessage((RequestMessage) de);
    }

    /**
     * Header and params are copied even if decoding fails. On any failure the payload is left
     * unset and the result code becomes RES_DEC_ERROR.
     */
    private static V56Request decodeMessage(RequestMessage message) {
        V56Request request = new V56Request();
        request.setHeader(message.getHeader());
        request.setParams(message.getParams());

        try {
            byte[] data = message.getData();

            if (message.getHeader().isCompressed()) {
                try {
                    // A gunzip failure is rethrown as ProtocolException, and the outer catch turns
                    // it into RES_DEC_ERROR like any other decode error.
                    data = CodecUtil.gzipDecompress(data);
                } catch (Exception e) {
                    throw new ProtocolException();
                }
            }

            // The reader spans the whole array, decompressed when the compressed flag is set, and
            // mergeFrom fills a fresh LocationMessage from it.
            CodedReader reader = CodedReader.newInstance(data, data.length);
            request.setPayload((LocationMessage) new LocationMessage().mergeFrom(reader));
        } catch (Exception e) {
            request.setResultCode(ResultCode.RES_DEC_ERROR);
        }

        return request;
    }

    /**
     * Produces the unencoded V56Request. Its payload becomes bytes only when it is passed to
     * encode.
     */
    @Override
    public final BaseRequest buildRequest(RequestParams requestParams) {
        return convertRequest(requestParams);
    }

    /**
     * The symmetric counterpart of decodeMessage. Data is set only after serialization and
     * optional compression both succeed, so on REQ_ENC_ERROR the message carries header and params
     * but no data.
     */
    private static RequestMessage encodeMessage(V56Request v56Request) {
        RequestMessage message = new RequestMessage();
        message.setHeader(v56Request.getHeader());
        // Uses getVersionedParams(), whereas decodeMessage stores params with
        // setParams(message.getParams()).
        message.setParams(v56Request.getVersionedParams());

        try {
            ProtoWriter writer = new ProtoWriter();
            v56Request.getPayload().writeTo(writer);

            byte[] data = writer.toByteArray();

            // Compression is decided by the same header flag that decodeMessage checks, so the two
            // sides must agree on isCompressed().
            if (v56Request.getHeader().isCompressed()) {
                try {
                    data = CodecUtil.gzipCompress(data);
                } catch (Exception e) {
                    throw new ProtocolException();
                }
            }

            message.setData(data);
        } catch (Exception e) {
            message.setResultCode(ResultCode.REQ_ENC_ERROR);
        }

        return message;
    }

    /**
     * The CellRecordType5, Type4, Type3 and CellRecordBase overloads pass the same nine getters to
     * fillCellFields and differ only in parameter type.
     */
    private static void fillCell(CellRecordType5 temp, CellLocation2 dest) {
        fillCellFields(dest, temp.getMcc(), temp.getMnc(), temp.getCellId(), temp.getLac(), temp.getPsc(),
                temp.getRssi(), temp.getSignal(), temp.getTa(), temp.getBer());
    }

    private static void fillCell(CellRecordType4 temp, CellLocation2 dest) {
        fillCellFields(dest, temp.getMcc(), temp.getMnc(), temp.getCellId(), temp.getLac(), temp.getPsc(),
                temp.getRssi(), temp.getSignal(), temp.getTa(), temp.getBer());
    }

    // Integer.MAX_VALUE marks an unavailable mcc, mnc or lac and is sent as 0xFFFF
    private static void fillCellFields(CellLocation2 dest, int mcc, int mnc, long cellId, int lac, byte psc,
            int rssi, int signal, int ta, int ber) {
        dest.mcc = mcc != Integer.MAX_VALUE ? mcc : 0XFFFF;
        dest.mnc = mnc != Integer.MAX_VALUE ? mnc : 0XFFFF;
        dest.cellId = cellId;
        dest.lac = lac != Integer.MAX_VALUE ? lac : 0XFFFF;
        dest.psc = psc;
        dest.rssi = rssi;
        dest.signal = signal;
        dest.ta = ta;
        dest.ber = ber;
    }

    private static void fillCell(CellRecordBase temp, CellLocation2 dest) {
        fillCellFields(dest, temp.getMcc(), temp.getMnc(), temp.getCellId(), temp.getLac(), temp.getPsc(),
                temp.getRssi(), temp.getSignal(), temp.getTa(), temp.getBer());
    }

    private static void fillCell(CellRecordType3 temp, CellLocation2 dest) {
        fillCellFields(dest, temp.getMcc(), temp.getMnc(), temp.getCellId(), temp.getLac(), temp.getPsc(),
                temp.getRssi(), temp.getSignal(), temp.getTa(), temp.getBer());
    }

    /**
     * Neighbor-info cells carry no signal, ta or ber, so zeros are passed for those three.
     */
    private static void fillCell(CellNeighborInfo cellInfo, CellLocation2 dest) {
        fillCellFields(dest, cellInfo.getMcc(), cellInfo.getMnc(), cellInfo.getCellId(), cellInfo.getLac(),
                cellInfo.getPsc(), cellInfo.getRssi(), 0, 0, 0);
    }

    /**
     * Unlike the other overloads, this one bypasses fillCellFields, so no Integer.MAX_VALUE
     * substitution happens. Top-level mcc comes from getCellMcc(), the location fields go into a
     * nested CellLacInfo, rssi is taken from getSignal(), and top-level mnc, lac and cellId stay
     * unset.
     */
    private static void fillCell(CellMainInfo cellInfo, CellLocation2 dest) {
        dest.mcc = cellInfo.getCellMcc();
        CellLacInfo lacInfo = new CellLacInfo();
        lacInfo.mcc = cellInfo.getMcc();
        lacInfo.cid = cellInfo.getCid();
        lacInfo.lac = cellInfo.getLac();
        lacInfo.longitude = cellInfo.getLongitude();
        lacInfo.latitude = cellInfo.getLatitude();
        dest.cellInfo = lacInfo;
        dest.psc = cellInfo.getPsc();
        dest.rssi = cellInfo.getSignal();
    }
}
