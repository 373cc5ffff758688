/*
 * Converts location request parameters into the V55 wire format and decodes that format back into
 * a request object. buildRequest runs buildVo, which fills one CellRequest body from the params
 * through the private build helpers and wraps it, together with the header and params, in a
 * V55Request. encode serializes that body with ProtoWriter and gzips it when the header says so;
 * decode reverses this with an optional gunzip and CellRequest.mergeFrom over a CodedReader.
 * Failures inside building, encoding and decoding are caught and recorded as a ResultCode on the
 * returned object rather than thrown. Every helper is static, and the class holds no fields of its
 * own.
 */
package com.autonavi.aps.protocol.aps.impl.v55.convert;

import com.autonavi.aps.protocol.aps.common.base.ModelMarker;
import com.autonavi.aps.protocol.aps.common.base.RequestCodec;
import com.autonavi.aps.protocol.aps.common.base.VoMarker;
import com.autonavi.aps.protocol.aps.common.constant.ErrorConstants;
import com.autonavi.aps.protocol.aps.common.enums.ResultCode;
import com.autonavi.aps.protocol.aps.common.util.ByteUtil;
import com.autonavi.aps.protocol.aps.common.util.CodecUtil;
import com.autonavi.aps.protocol.aps.request.model.fields.HisLocCtxList;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellData;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellData2;

import java.io.UnsupportedEncodingException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>V55请求构造器</b>
 */
public final class V55Converter extends RequestCodec {

    /**
     * Returns the one instance held by InstanceHolder; the JVM creates it when that holder class
     * is first initialized.
     */
    public static V55Converter getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 构造基本信息
     *
     * @param buildParams 构造参数
     * @return 基本信息
     */
    private static com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.AddressInfo buildBaseInfo(
            com.autonavi.aps.protocol.aps.request.model.params.RequestParams buildParams) {

        // Maps identity and carrier fields into AddressInfo. imei, imsi, md5, ac, xc, it, ct, stm
        // and api are copied unconditionally, even when null. carrierType, carrierCode and desc
        // are copied only when ByteUtil.isNotEmpty passes, so an empty value leaves AddressInfo's
        // default in place.
        com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.AddressInfo addressInfo = new com.autonavi.aps
                .protocol.aps.impl.v55.messages.CellRequest.AddressInfo();
        addressInfo.imei = buildParams.getImei();
        addressInfo.imsi = buildParams.getImsi();
        addressInfo.md5 = buildParams.getMd5();

        if (ByteUtil.isNotEmpty(buildParams.getCarrierType())) {
            addressInfo.carrierType = buildParams.getCarrierType();
        }

        if (ByteUtil.isNotEmpty(buildParams.getCarrierCode())) {
            addressInfo.carrierCode = buildParams.getCarrierCode();
        }

        if (buildParams.getNetworkType() != null) {
            // The network type is stored as its toString() text; a null network type leaves the
            // field unset instead of throwing.
            addressInfo.networkType = buildParams.getNetworkType().toString();
        }

        addressInfo.ac = buildParams.getAc();
        addressInfo.xc = buildParams.getXc();
        addressInfo.it = buildParams.getIt();
        addressInfo.ct = buildParams.getCt();
        addressInfo.stm = buildParams.getStm();
        if (ByteUtil.isNotEmpty(buildParams.getDesc())) {
            addressInfo.desc = buildParams.getDesc();
        }
        addressInfo.api = buildParams.getApi();

        return addressInfo;
    }

    /**
     * 构造设备传感器信息
     *
     * @param buildParams 构造参数
     * @return 设备传感器信息
     */
    private static com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.WifiList buildSensorInfo(
            com.autonavi.aps.protocol.aps.request.model.params.RequestParams buildParams) {

        // Fills the WifiList block with the AP MAC and SSID values, the orientation, a converted
        // cell list and two MetricSet lists. Each section is set only when its source is present,
        // so the returned object is never null but may be empty.
        com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.WifiList wifiList = new com.autonavi.aps
                .protocol.aps.impl.v55.messages.CellRequest.WifiList();
        // The AP MAC and SSID wrappers are unwrapped through getValue only when non-null.
        if (buildParams.getApMac() != null) {
            wifiList.apMac = buildParams.getApMac().getValue();
        }
        if (buildParams.getSsid() != null) {
            wifiList.ssid = buildParams.getSsid().getValue();
        }

        if (buildParams.getOrientation() != null) {
            wifiList.orientation = buildParams.getOrientation();
        }

        // Unlike the collections further down, cell entries are not checked for emptiness: a
        // non-null empty collection still sets cells to an empty list.
        AbstractCollection cellEntries = buildParams.getCellEntries();
        if (buildParams.getCellEntries() != null) {
            List <com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2> cellList = new
                    ArrayList<com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2>();

            for (com.autonavi.aps.protocol.aps.request.model.fields.cell.CellEntries.CellEntry item :
                    (AbstractCollection<com.autonavi.aps.protocol.aps.request.model.fields.cell.CellEntries.CellEntry>) cellEntries) {
                com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2 cellItem = new com.autonavi.aps
                        .protocol.aps.impl.v55.messages.CellRequest.CellInfo2();
                // The entry type selects both the subclass to cast to and the first header
                // argument. Types 0x1, 0x3, 0x4 and 0x5 copy age, mnc and signal. Type 0x2 instead
                // takes mnc from getCellMnc and puts mcc, mnc and area code into a CountSet. The
                // third header argument is 1 for a connected entry and 0 otherwise.
                switch (item.getType()) {
                    case 0x1:
                        com.autonavi.aps.protocol.aps.request.model.fields.cell.CellEntries.CellEntryB cellB =
                                (com.autonavi.aps.protocol.aps.request.model.fields.cell.CellEntries.CellEntryB) item;
                        cellItem.age = cellB.getAge();
                        cellItem.mnc = cellB.getMnc();
                        cellItem.signal = cellB.getSignal();
                        cellItem.header = ByteUtil.encodeHeader3((byte) 0x1, (byte) 0, cellB.isConnected() ? (byte) 1 : (byte) 0);
                        break;
                    case 0x2:
                        com.autonavi.aps.protocol.aps.request.model.fields.cell.CellEntries.CellEntryA cellA =
                                (com.autonavi.aps.protocol.aps.request.model.fields.cell.CellEntries.CellEntryA) item;
                        cellItem.mnc = cellA.getCellMnc();
                        com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CountSet countSet = new com
                                .autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CountSet();
                        countSet.mcc = cellA.getMcc();
                        countSet.mnc = cellA.getMnc();
                        countSet.areaCode = cellA.getAreaCode();
                        cellItem.countSet = countSet;
                        cellItem.header = ByteUtil.encodeHeader3((byte) 0x2, (byte) 0, cellA.isConnected() ? (byte) 1 : (byte) 0);
                        break;
                    case 0x3:
                        com.autonavi.aps.protocol.aps.request.model.fields.cell.CellEntries.CellEntryC cellC =
                                (com.autonavi.aps.protocol.aps.request.model.fields.cell.CellEntries.CellEntryC) item;
                        cellItem.age = cellC.getAge();
                        cellItem.mnc = cellC.getMnc();
                        cellItem.signal = cellC.getSignal();
                        cellItem.header = ByteUtil.encodeHeader3((byte) 0x3, (byte) 0, cellC.isConnected() ? (byte) 1 : (byte) 0);
                        break;
                    case 0x4:
                        com.autonavi.aps.protocol.aps.request.model.fields.cell.CellEntries.CellEntryE cellE =
                                (com.autonavi.aps.protocol.aps.request.model.fields.cell.CellEntries.CellEntryE) item;
                        cellItem.age = cellE.getAge();
                        cellItem.mnc = cellE.getMnc();
                        cellItem.signal = cellE.getSignal();
                        cellItem.header = ByteUtil.encodeHeader3((byte) 0x4, (byte) 0, cellE.isConnected() ? (byte) 1 : (byte) 0);
                        break;
                    case 0x5:
                        com.autonavi.aps.protocol.aps.request.model.fields.cell.CellEntries.CellEntryD cellD =
                                (com.autonavi.aps.protocol.aps.request.model.fields.cell.CellEntries.CellEntryD) item;
                        cellItem.age = cellD.getAge();
                        cellItem.mnc = cellD.getMnc();
                        cellItem.signal = cellD.getSignal();
                        cellItem.header = ByteUtil.encodeHeader3((byte) 0x5, (byte) 0, cellD.isConnected() ? (byte) 1 : (byte) 0);
                        break;
                    // A type outside 0x1 to 0x5 still adds a CellInfo2, with every field and the
                    // header left at their defaults.
                    default:
                        break;
                }

                // Each input entry, known type or not, adds exactly one CellInfo2, so cells ends
                // up the same size as the entry collection.
                cellList.add(cellItem);
            }
            wifiList.cells = cellList;
        }

        AbstractCollection contextEntries = buildParams.getContext();
        // Context locations fill contexts only when the collection is non-empty; null or empty
        // leaves contexts unset.
        if (contextEntries != null && contextEntries.size() > 0) {
            List <com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.MetricSet> metricList = new ArrayList<com
                    .autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.MetricSet>();

            for (com.autonavi.aps.protocol.aps.request.model.fields.context.ContextLocations.ContextLocation item :
                    (AbstractCollection<com.autonavi.aps.protocol.aps.request.model.fields.context.ContextLocations.ContextLocation>) contextEntries) {
                com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.MetricSet metricSet = new com
                        .autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.MetricSet();
                // Degrees are scaled to integer micro-degrees with rounding: a latitude of
                // 31.2304167 becomes Math.round(31230416.7) = 31230417. A full 180 degrees gives
                // 180000000, which fits in an int.
                metricSet.latitude = (int) Math.round(item.getLatitude() * 1E06);
                metricSet.longitude = (int) Math.round(item.getLongitude() * 1E06);
                metricSet.accuracy = item.getRadius();
                // The enum code is narrowed to a byte, so a code above 127 wraps to a negative
                // value; for example, 200 becomes -56.
                metricSet.type = (byte) (item.getType().getCode()).intValue();
                metricSet.time = item.getDeltaTime();
                metricList.add(metricSet);
            }
            wifiList.contexts = metricList;
        }

        // History location contexts fill a second MetricSet list. Unlike the context locations
        // above, latitude and longitude are copied without scaling, and the type is converted by
        // HisLocCtx.encodeType.
        AbstractCollection locCtxEntries = buildParams.getSensorData();
        if (locCtxEntries != null && locCtxEntries.size() > 0) {
            List <com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.MetricSet> metricList = new ArrayList<com
                    .autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.MetricSet>();

            for (HisLocCtxList.HisLocCtx item : (AbstractCollection<HisLocCtxList.HisLocCtx>) locCtxEntries) {
                com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.MetricSet metricSet = new com
                        .autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.MetricSet();
                metricSet.latitude = item.getLat();
                metricSet.longitude = item.getLon();
                metricSet.accuracy = item.getRadius();
                metricSet.type = HisLocCtxList.HisLocCtx.encodeType(item.getType());
                metricSet.time = item.getDeltaTime();
                metricList.add(metricSet);
            }
            wifiList.hisLocCtxs = metricList;
        }

        return wifiList;
    }

    /**
     * 构造基站信息
     *
     * @param buildParams 构造参数
     * @return 基站信息
     */
    private static com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.LacInfo buildAddressInfo(
            com.autonavi.aps.protocol.aps.request.model.params.RequestParams buildParams) {

        // Copies sid, nid, bid and longitude from the sensor info into LacInfo. Without sensor
        // info an empty LacInfo is still returned, so the body always carries this block.
        com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.LacInfo lacInfo = new com.autonavi.aps.protocol
                .aps.impl.v55.messages.CellRequest.LacInfo();
        com.autonavi.aps.protocol.aps.request.model.fields.sensor.SensorInfo sensorInfo = buildParams.getSensorInfo();
        if (sensorInfo != null) {
            lacInfo.sid = sensorInfo.getSid();
            lacInfo.nid = sensorInfo.getNid();
            lacInfo.bid = sensorInfo.getBid();
            lacInfo.longitude = sensorInfo.getLongitude();
        }

        return lacInfo;
    }

    /**
     * 构造Wifi信息
     *
     * @param buildParams 构造参数
     * @return Wifi信息
     */
    private static List <com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.WifiRecord> buildWifiList(
            com.autonavi.aps.protocol.aps.request.model.params.RequestParams buildParams) {

        // The result lists the scanned access point first, then each connection item in iteration
        // order. The BSSID text is parsed as hex into mac, so a present scan or item with a null
        // BSSID throws here, and buildVo then marks the request REQ_ENC_ERROR.
        List <com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.WifiRecord> wifiList =
                new ArrayList<com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.WifiRecord>();
        com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiScanInfo wifiScan = buildParams.getWifiScan();
        if (wifiScan != null) {
            com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.WifiRecord wifiRecord = new com.autonavi
                    .aps.protocol.aps.impl.v55.messages.CellRequest.WifiRecord();
            wifiRecord.mac = ByteUtil.parseHex(wifiScan.getBssid().getValue());
            wifiRecord.signal = wifiScan.getRssi();
            String ssid = wifiScan.getSsid();

            // The SSID is set only when non-empty; otherwise the record keeps its default.
            if (ByteUtil.isNotEmpty(ssid)) {
                wifiRecord.ssid = ssid;
            }
            wifiRecord.age = wifiScan.getAge();
            // Only the scanned record gets a header from encodeHeader1 with its connected flag.
            // Connection items get header 0 and are the only records with load set.
            wifiRecord.header = ByteUtil.encodeHeader1(wifiScan.isConnected() ? (byte) 1 : (byte) 0);
            wifiList.add(wifiRecord);
        }

        AbstractCollection wifiEntries = buildParams.getWifiConnection();
        if (wifiEntries != null && wifiEntries.size() > 0) {
            for (com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiConnection.WifiConnectionItem item :
                    (AbstractCollection<com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiConnection.WifiConnectionItem>) wifiEntries) {
                com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.WifiRecord wifiRecord = new com.autonavi
                        .aps.protocol.aps.impl.v55.messages.CellRequest.WifiRecord();
                wifiRecord.mac = ByteUtil.parseHex(item.getBssid().getValue());
                wifiRecord.signal = item.getRssi();
                String ssid = item.getSsid();

                if (ByteUtil.isNotEmpty(ssid)) {
                    wifiRecord.ssid = ssid;
                }
                wifiRecord.age = item.getAge();
                wifiRecord.load = item.getLoad();
                wifiRecord.header = 0x0;
                wifiList.add(wifiRecord);
            }
        }

        return wifiList;
    }

    /**
     * 构造基站信息
     *
     * @param buildParams 构造参数
     * @return 基站信息
     */
    private static List <com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2> buildCellList(
            com.autonavi.aps.protocol.aps.request.model.params.RequestParams buildParams) {

        // Collects cells in a fixed order: the CellData cell, then the CellData2 cell, then
        // auxiliary cells, then cell items. Each section is skipped when its source is null or
        // empty, so the list can come back empty.
        List <com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2> cellList = new
                ArrayList<com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2>();
        CellData cellData = buildParams.getCellData();
        if (cellData != null) {
            com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2 cell = new com
                    .autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2();
            fillCell(cellData, cell);
            // CellData and CellData2 cells are headed with their own type and then 0 and 1 as the
            // other two arguments, whatever their connection state.
            cell.header = ByteUtil.encodeHeader3(cellData.getType(), (byte) 0, (byte) 1);
            cellList.add(cell);
        }

        CellData2 cellData2 = buildParams.getCellData2();
        if (cellData2 != null) {
            com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2 cell = new com
                    .autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2();
            fillCell(cellData2, cell);
            cell.header = ByteUtil.encodeHeader3(cellData2.getType(), (byte) 0, (byte) 1);
            cellList.add(cell);
        }

        AbstractCollection auxCellEntries = buildParams.getAuxCells();
        if (auxCellEntries != null && auxCellEntries.size() > 0) {
            for (com.autonavi.aps.protocol.aps.request.model.fields.cell.CellAuxList.CellAuxEntry item :
                    (AbstractCollection<com.autonavi.aps.protocol.aps.request.model.fields.cell.CellAuxList.CellAuxEntry>) auxCellEntries) {
                com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2 cell = new com
                        .autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2();
                // Auxiliary cells carry no lac or cid; only age, signal, value and mnc are copied.
                // The header is fixed as type 0x1 with 0 for both other arguments.
                cell.age = item.getAge();
                cell.signal = item.getSignal();
                cell.value = item.getValue();
                cell.mnc = item.getMnc();
                cell.header = (int) ByteUtil.encodeHeader3((byte) 0x1, (byte) 0, (byte) 0);
                cellList.add(cell);
            }
        }

        AbstractCollection cellEntries = buildParams.getCellItems();
        if (cellEntries != null && cellEntries.size() > 0) {
            for (com.autonavi.aps.protocol.aps.request.model.fields.cell.CellItems.CellItem item :
                    (AbstractCollection<com.autonavi.aps.protocol.aps.request.model.fields.cell.CellItems.CellItem>) cellEntries) {
                com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2 cell = new com
                        .autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2();
                // The type chooses a cast so that overload resolution picks a fillCell method: 0x4
                // uses the CellItemF overload, 0x3 the CellItemD overload and 0x5 the CellItemE
                // overload. 0x1 and 0x2 use the overload their cast type matches. Every one of
                // these ends in setCellFields, so the Integer.MAX_VALUE mapping applies to types
                // 0x1 to 0x5.
                switch (item.getType()) {
                    case 0x1:
                        com.autonavi.aps.protocol.aps.request.model.fields.cell.CellItems.CellItemC cellItemC =
                                (com.autonavi.aps.protocol.aps.request.model.fields.cell.CellItems.CellItemC) item;
                        fillCell(cellItemC, cell);

                        cell.radioType = cellItemC.getRadioType();
                        cell.psc = cellItemC.getPsc();
                        cell.networkType = cellItemC.getNetworkType();
                        break;
                    case 0x2:
                        fillCell((com.autonavi.aps.protocol.aps.request.model.fields.cell.CellItems.CellItemB) item, cell);
                        break;
                    case 0x3:
                        fillCell((com.autonavi.aps.protocol.aps.request.model.fields.cell.CellItems.CellItemD) item, cell);
                        break;
                    case 0x4:
                        fillCell((com.autonavi.aps.protocol.aps.request.model.fields.cell.CellItems.CellItemF) item, cell);
                        break;
                    case 0x5:
                        fillCell((com.autonavi.aps.protocol.aps.request.model.fields.cell.CellItems.CellItemE) item, cell);
                        break;
                }

                // Cell items use 1 as the second header argument, unlike the 0 used for CellData
                // and auxiliary cells, and their connected flag as the third. An item whose type
                // falls outside 0x1 to 0x5 still gets this header but no other fields.
                cell.header = item.isConnected() ? (int) ByteUtil.encodeHeader3(item.getType(), (byte) 1, (byte) 1) : (int) ByteUtil
                        .encodeHeader3(item.getType(), (byte) 1, (byte) 0);

                cellList.add(cell);
            }
        }
        return cellList;
    }

    /**
     * 构造蓝牙信息
     *
     * @param buildParams 构造参数
     * @return 蓝牙信息
     */
    private static List <com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellRecord> buildBluetoothList(
            com.autonavi.aps.protocol.aps.request.model.params.RequestParams buildParams
    ) throws UnsupportedEncodingException {
        // Each Bluetooth entry becomes one CellRecord; an absent or empty collection yields an
        // empty list, never null.
        AbstractCollection bluetoothEntries = buildParams.getBluetoothEntries();
        List <com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellRecord> cellList = new ArrayList<com
                .autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellRecord>();
        if (bluetoothEntries != null && bluetoothEntries.size() > 0) {
            for (com.autonavi.aps.protocol.aps.request.model.fields.bluetooth.BluetoothList.BluetoothEntry item :
                    (AbstractCollection<com.autonavi.aps.protocol.aps.request.model.fields.bluetooth.BluetoothList.BluetoothEntry>) bluetoothEntries) {
                com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellRecord cell = new com
                        .autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellRecord();
                // The MAC's toString() text is parsed as hex, so getMac must not return null.
                cell.mac = ByteUtil.parseHex(item.getMac().toString());
                if (ByteUtil.isNotEmpty(item.getName())) {
                    // The name is sent as UTF-8 bytes. UTF-8 is a charset every Java platform must
                    // support, so this call is not expected to raise the declared
                    // UnsupportedEncodingException in practice.
                    cell.name = item.getName().getBytes("UTF-8");
                }
                cell.rssi = item.getRssi();
                cell.txPower = item.getTxPower();
                cell.major = item.getMajor();
                cell.minor = item.getMinor();
                cell.time = item.getTime();
                // The UUID is set only when non-empty, leaving the record default otherwise.
                if (ByteUtil.isNotEmpty(item.getUuid())) {
                    cell.uuid = item.getUuid();
                }
                cell.deviceClass = item.getDeviceClass();
                cell.bondState = item.getBondState();
                cell.deviceType = item.getDeviceType();
                cell.age = item.getAge();

                cellList.add(cell);
            }
        }

        return cellList;
    }

    /**
     * 构造位置信息信息
     *
     * @param buildParams 构造参数
     * @return 位置信息
     */
    private static com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.DeviceInfo buildLocationInfo(
            com.autonavi.aps.protocol.aps.request.model.params.RequestParams buildParams) {

        // version, clientType and dip are dereferenced without null checks, so params missing any
        // of them fail here, and buildVo records REQ_ENC_ERROR.
        com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.DeviceInfo deviceInfo =
                new com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.DeviceInfo();
        deviceInfo.version = buildParams.getVersion().getValue();
        deviceInfo.clientType = buildParams.getClientType().getValue();
        deviceInfo.dip = buildParams.getDip().getValue();
        deviceInfo.ip = buildParams.getIp();
        deviceInfo.port = buildParams.getPort();
        deviceInfo.ms = buildParams.getMs();
        deviceInfo.rgc = buildParams.getRgc();

        // 坐标按1E06倍取整
        deviceInfo.longitude = (int) Math.round(buildParams.getLongitude() * 1E06);
        // For example, a longitude of 121.4737 is written as 121473700.
        deviceInfo.latitude = (int) Math.round(buildParams.getLatitude() * 1E06);

        // GPS coordinates, unlike the longitude and latitude above, are copied as given without
        // scaling.
        deviceInfo.gpsLongitude = buildParams.getGpsLongitude();
        deviceInfo.gpsLatitude = buildParams.getGpsLatitude();
        deviceInfo.accuracy = buildParams.getAccuracy();
        deviceInfo.timestamp = buildParams.getTimestamp();

        // protocolType and channel are optional; when absent or empty, DeviceInfo keeps its
        // defaults.
        if (buildParams.getProtocolType() != null) {
            deviceInfo.protocolType = buildParams.getProtocolType().getCode();
        }

        if (ByteUtil.isNotEmpty(buildParams.getChannel())) {
            deviceInfo.channel = buildParams.getChannel();
        }

        return deviceInfo;
    }

    /**
     * 构造<code>V55Request</code>
     *
     * @param buildParams 构造参数
     * @return 返回构造的<code>V55Request</code>
     */
    private static com.autonavi.aps.protocol.aps.impl.v55.vo.V55Request buildVo(
            com.autonavi.aps.protocol.aps.request.model.params.RequestParams buildParams) {

        // Each section is built in order inside one try block. The order decides what is already
        // set when a helper throws. Header and params are set first, so they survive a later
        // failure, while the body is attached only after every section succeeds.
        com.autonavi.aps.protocol.aps.impl.v55.vo.V55Request v55request =
                new com.autonavi.aps.protocol.aps.impl.v55.vo.V55Request();

        try {
            // 设置请求头
            v55request.setHeader(buildParams.getHeader());

            // 设置请求参数信息
            v55request.setParams(buildParams.getMessage());

            //构造body
            com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest cellRequest =
                    new com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest();

            // LacInfo封装
            cellRequest.lacInfo = buildAddressInfo(buildParams);

            // DeviceInfo封装
            cellRequest.deviceInfo = buildLocationInfo(buildParams);

            // CellInfo2封装
            List <com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2> cellList =
                    buildCellList(buildParams);
            // cells and wifis are appended to lists the CellRequest already holds, while
            // cellRecords, wifiInfoList and addressInfo are replaced by the newly built objects.
            cellRequest.cells.addAll(cellList);

            // WifiRecord封装
            List <com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.WifiRecord> wifiRecords =
                    buildWifiList(buildParams);
            cellRequest.wifis.addAll(wifiRecords);

            // CellRecord封装
            List <com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellRecord> cellRecords =
                    buildBluetoothList(buildParams);
            cellRequest.cellRecords = cellRecords;

            // WifiList封装
            com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.WifiList wifiList =
                    buildSensorInfo(buildParams);
            cellRequest.wifiInfoList = wifiList;

            // AddressInfo封装
            com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.AddressInfo addressInfo =
                    buildBaseInfo(buildParams);
            cellRequest.addressInfo = addressInfo;

            // 设置pid信息
            if (buildParams.getPid() != null && buildParams.getPid().length != 0) {
                cellRequest.extra = buildParams.getPid();
            }

            v55request.setBody(cellRequest);
        } catch (Exception e) {
            // Any exception from a helper leaves the body unset and marks the request
            // REQ_ENC_ERROR instead of propagating, so callers must check the result code before
            // using the body.
            v55request.setResultCode(ResultCode.REQ_ENC_ERROR);
        }

        return v55request;
    }

    /**
     * 构造<code>RequestMessage</code>
     *
     * @param v55request V55Request
     * @return 返回构造的<code>RequestMessage</code>
     */
    private static com.autonavi.aps.protocol.aps.request.model.message.RequestMessage encodeRequest(com.autonavi
            .aps.protocol.aps.impl.v55.vo.V55Request v55request) {

        // Header and versioned params are copied before the try, so the result carries them even
        // when encoding fails.
        com.autonavi.aps.protocol.aps.request.model.message.RequestMessage result = new com.autonavi.aps.protocol
                .aps.request.model.message.RequestMessage();
        result.setHeader(v55request.getHeader());
        result.setParams(v55request.getVersionedParams());

        try {
            com.autonavi.aps.protocol.aps.impl.v56.model.ProtoWriter proto = new
                    com.autonavi.aps.protocol.aps.impl.v56.model.ProtoWriter();
            // If the body is null, writeTo throws inside the try and the result ends with
            // REQ_ENC_ERROR and no data.
            v55request.getBody().writeTo(proto);
            byte[] data = proto.toByteArray();

            // 如果header表明需要压缩
            if (v55request.getHeader().isCompressed()) {
                try {
                    data = CodecUtil.gzipCompress(data);
                } catch (Exception e) {
                    // A gzip failure is rethrown as CompressException only to reach the outer
                    // catch. It ends as REQ_ENC_ERROR with no data set, the same outcome as a
                    // serialization failure.
                    throw new ErrorConstants.CompressException();
                }
            }

            result.setData(data);
        } catch (Exception e) {
            result.setResultCode(ResultCode.REQ_ENC_ERROR);
        }

        return result;
    }

    /**
     * 根据具体的基站数据，填充基站信息（通用方法).
     *
     * @param cellRecord 具体的基站
     * @param cellData   填充后的基站信息
     */
    private static void fillCell(com.autonavi.aps.protocol.aps.request.model.fields.cell.CellItems.CellItemF cellRecord, com
            .autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2 cellData) {
        // Forwards the CellItemF values, including radio type, PSC and network type, to
        // setCellFields.
        setCellFields(cellData, cellRecord.getLac(), cellRecord.getCid(), cellRecord.getAge(), cellRecord.getSignal(),
                cellRecord.getValue(), cellRecord.getMnc(), cellRecord.getRadioType(), cellRecord.getPsc(), cellRecord.getNetworkType());
    }

    // Integer.MAX_VALUE 表示无效值，按 0xffff 写入
    private static void setCellFields(com
                                              .autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2 cellData2, int lac, int cid, long ageInSeconds, int
                                              signal, byte value, int mnc, int radioType, int psc, int networkType) {
        // For example, lac = Integer.MAX_VALUE is written as 65535, while lac = 4388 stays 4388.
        // age, value, mnc, radioType, psc and networkType get no such mapping and are copied as
        // given.
        cellData2.lac = lac == Integer.MAX_VALUE ? 0xffff : lac;
        cellData2.cid = cid == Integer.MAX_VALUE ? 0xffff : cid;
        cellData2.age = ageInSeconds;
        cellData2.signal = signal == Integer.MAX_VALUE ? 0xffff : signal;
        cellData2.value = value;
        cellData2.mnc = mnc;
        cellData2.radioType = radioType;
        cellData2.psc = psc;
        cellData2.networkType = networkType;
    }

    private static void fillCell(com.autonavi.aps.protocol.aps.request.model.fields.cell.CellItems.CellItem cellRecord,
                                 com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2 cellData) {
        // Fallback for cell items whose static type has no dedicated overload; it reads the same
        // getters through the CellItem type.
        setCellFields(cellData, cellRecord.getLac(), cellRecord.getCid(), cellRecord.getAge(), cellRecord.getSignal(),
                cellRecord.getValue(), cellRecord.getMnc(), cellRecord.getRadioType(), cellRecord.getPsc(), cellRecord.getNetworkType());
    }

    /**
     * 根据具体的基站数据，填充基站信息（通用方法).
     *
     * @param cellRecord 具体的基站
     * @param cellData   填充后的基站信息
     */
    private static void fillCell(com.autonavi.aps.protocol.aps.request.model.fields.cell.CellItems.CellItemD cellRecord,
                                 com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2 cellData) {
        // Forwards the CellItemD values to setCellFields, so the lac, cid and signal sentinel
        // mapping applies.
        setCellFields(cellData, cellRecord.getLac(), cellRecord.getCid(), cellRecord.getAge(), cellRecord.getSignal(),
                cellRecord.getValue(), cellRecord.getMnc(), cellRecord.getRadioType(), cellRecord.getPsc(), cellRecord.getNetworkType());
    }

    /**
     * 根据具体的基站数据，填充基站信息（通用方法).
     *
     * @param cellRecord 具体的基站
     * @param cellData   填充后的基站信息
     */
    private static void fillCell(com.autonavi.aps.protocol.aps.request.model.fields.cell.CellItems.CellItemE cellRecord,
                                 com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2 cellData) {
        // Forwards the CellItemE values to setCellFields in the same way as the other cell item
        // overloads.
        setCellFields(cellData, cellRecord.getLac(), cellRecord.getCid(), cellRecord.getAge(), cellRecord.getSignal(),
                cellRecord.getValue(), cellRecord.getMnc(), cellRecord.getRadioType(), cellRecord.getPsc(), cellRecord.getNetworkType());
    }

    /**
     * 根据具体的基站数据，填充基站信息（通用方法).
     *
     * @param cellRecord 具体的基站
     * @param cellData   填充后的基站信息
     */
    private static void fillCell(
            CellData cellRecord,
            com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2 cellData) {
        // Unlike the other overloads, this one does not go through setCellFields. lac is copied
        // with no Integer.MAX_VALUE mapping, and cid, age and signal are not set at all. The
        // cell's mnc comes from getCellMnc while CountSet.mnc comes from getMnc, so the two can
        // differ.
        cellData.lac = cellRecord.getLac();

        com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CountSet countSet = new com.autonavi
                .aps.protocol.aps.impl.v55.messages.CellRequest.CountSet();
        countSet.areaCode = cellRecord.getAreaCode();
        countSet.mnc = cellRecord.getMnc();
        countSet.mcc = cellRecord.getMcc();
        countSet.homeFlag = cellRecord.getHomeFlag();
        countSet.nearby = cellRecord.getNearby();

        cellData.countSet = countSet;
        cellData.value = cellRecord.getValue();
        cellData.mnc = cellRecord.getCellMnc();
    }

    /**
     * 根据具体的基站数据，填充基站信息（通用方法).
     *
     * @param cellRecord 具体的基站
     * @param cellData   填充后的基站信息
     */
    private static void fillCell(CellData2 cellRecord,
                                 com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest.CellInfo2 cellData) {
        // CellData2 has no radio type, PSC or network type to forward, so zero is passed for all
        // three.
        setCellFields(cellData, cellRecord.getLac(), cellRecord.getCid(), cellRecord.getAge(), cellRecord.getSignal(),
                cellRecord.getValue(), cellRecord.getMnc(), 0, 0, 0);
    }

    /**
     * 根据构造参数构造请求对象.
     *
     * @param requestParams 构造参数
     * @return 构造的请求对象
     */
    @Override
    public final com.autonavi.aps.protocol.aps.request.model.base.BaseRequest buildRequest(
            com.autonavi.aps.protocol.aps.request.model.params.RequestParams requestParams) {
        // Delegates to buildVo; the returned V55Request may carry REQ_ENC_ERROR and no body
        // instead of an exception being thrown.
        return buildVo(requestParams);
    }

    /**
     * 将原始数据解码为请求对象.
     *
     * @param message 原始数据
     * @return 解码后的请求对象
     */
    private static com.autonavi.aps.protocol.aps.impl.v55.vo.V55Request decodeMessage(com.autonavi.aps
                                                                                               .protocol.aps
                                                                                               .request
                                                                                               .model
                                                                                               .message
                                                                                               .RequestMessage
                                                                                               message) {

        // Header and params are copied before the try, so they are kept even when the body fails
        // to decode.
        com.autonavi.aps.protocol.aps.impl.v55.vo.V55Request request = new com.autonavi.aps.protocol
                .aps.impl.v55.vo.V55Request();
        request.setHeader(message.getHeader());
        request.setParams(message.getParams());

        try {
            byte[] data = message.getData();

            // 如果header表明需要解压缩
            if (message.getHeader().isCompressed()) {
                // 解压缩失败不抛异常
                try {
                    // If gunzip fails, data keeps the received bytes, and they are parsed
                    // unchanged.
                    data = CodecUtil.gzipDecompress(data);
                } catch (Exception e) {
                    // do nothing
                }
            }

            // The reader covers the whole byte array; a null data array throws on data.length
            // inside the try and ends as RES_DEC_ERROR.
            com.autonavi.aps.protocol.aps.impl.v56.model.CodedReader reader =
                    com.autonavi.aps.protocol.aps.impl.v56.model.CodedReader.newInstance(data, data.length);

            com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest body =
                    (com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest)
                            new com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest()
                                    .mergeFrom(reader);
            request.setBody(body);
        } catch (Exception e) {
            // Any read or parse failure leaves the body unset and records RES_DEC_ERROR on the
            // request.
            request.setResultCode(ResultCode.RES_DEC_ERROR);
        }

        return request;
    }

    /**
     * 请求编码方法.
     *
     * @param requestObj 请求对象
     * @return 原始数据
     */
    @Override
    public final ModelMarker encode(VoMarker requestObj) {
        // The cast sits outside encodeRequest's try, so an argument that is not a V55Request
        // throws ClassCastException to the caller instead of setting a result code.
        return encodeRequest((com.autonavi.aps.protocol.aps.impl.v55.vo.V55Request) requestObj);
    }

    /**
     * 响应解码方法.
     *
     * @param responseObj 原始数据
     * @return 请求对象
     */
    @Override
    public final VoMarker decode(ModelMarker responseObj) {
        // As in encode, an argument that is not a RequestMessage raises ClassCastException here;
        // decoding failures after the cast are reported as RES_DEC_ERROR.
        return decodeMessage((com.autonavi.aps.protocol.aps.request.model.message.RequestMessage) responseObj);
    }

    /**
     * 单例模式内部类.
     */
    public static final class InstanceHolder {
        /**
         * 唯一单例.
         */
        private static final V55Converter instance = new V55Converter();

        /**
         * The field is final and assigned during class initialization, which the JVM runs once, so
         * every caller receives the same object.
         */
        public static V55Converter getInstance() {
            return instance;
        }
    }
}
