/*
 * Copies one cell and Wi-Fi snapshot into RequestParams. fill sets the identity fields, the flag
 * bits and the raw body, then fillCells, fillWifis and fillHistory add the cell, access-point and
 * past-fix sections. The main cell is written twice, as CellMainInfo and as CellData2, and the
 * main access point becomes the connected entry. lastPayload is read on each fill, so whatever it
 * holds at that moment goes with the request.
 */
package com.amap.location.protocol.request;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.protocal.HistoryLocation;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.header.HeaderConfig;
import com.autonavi.aps.protocol.aps.request.model.fields.BitFlags;
import com.autonavi.aps.protocol.aps.request.model.fields.HisLocCtxList;
import com.autonavi.aps.protocol.aps.request.model.fields.NetworkType;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellData2;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellItems;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellMainInfo;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellRecord;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiConnection;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiMac;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiScanInfo;
import com.autonavi.aps.protocol.aps.request.model.params.RequestParams;

import java.util.List;

/**
 * Fills the APS request parameters from a cell/Wi-Fi snapshot, under the names both protocol versions read.
 */
public class RequestBuilder {
    /** The payload of the last answer, sent back with the next request. */
    public static volatile byte[] lastPayload;

    /**
     * clientKey, source and adiu are copied as given. history may be null or empty, which leaves
     * the past-fix section unset.
     */
    public static void fill(RequestParams params, AmapFps fps, byte[] body, List<HistoryLocation> history,
            String clientKey, String source, String adiu, boolean returnNetwork, boolean reverseGeo,
            boolean enableSemantics, int requestType, int scenarioId) {
        params.setSource(source);
        params.setKey(clientKey);
        params.setLicense(HeaderConfig.getLicense());
        params.setAdiu(adiu);
        params.setNetworkOperator(fps.networkOperator);
        // Whether a main access point is present decides the device type: Wifi with one, Cellular
        // without.
        params.setDeviceType(fps.mainWifi != null ? NetworkType.Wifi : NetworkType.Cellular);
        // Bit 0 carries reverse geocoding and bit 1 whether the network result is wanted. Bit 2 is
        // only ever cleared, when semantics are off; otherwise it keeps whatever BitFlags starts
        // with.
        BitFlags flags = new BitFlags();
        flags.setBit0(reverseGeo);
        flags.setBit1(returnNetwork);
        if (!enableSemantics) {
            flags.clearBit2();
        }
        params.setDeviceInfo(flags);
        params.setRawData(body);
        params.setOrientation(body);
        // Both fields take lastPayload as it stands when fill runs, null included.
        params.setPid(lastPayload);
        params.setCiphertext(lastPayload);
        fillCells(params, fps);
        fillWifis(params, fps);
        fillHistory(params, history);
    }

    private static void fillCells(RequestParams params, AmapFps fps) {
        AmapCell main = fps.mainCell;
        // Without a main cell, the mcc, mnc, lac and cid fields, CellMainInfo and CellData2 are
        // not set at all, and every cell in the list is treated as a neighbor.
        if (main != null) {
            params.setMcc((short) main.getMccInt());
            params.setMnc((short) main.getMncInt());
            params.setLac((short) main.getAreaID());
            params.setCid((short) main.getCellID());
            CellMainInfo cell = new CellMainInfo();
            cell.type = (byte) main.getType();
            cell.cellMcc = main.getMccInt();
            cell.mcc = main.getMccInt();
            cell.lac = main.getAreaID();
            cell.cid = (int) main.getCellID();
            cell.signal = main.signalStrength;
            params.setCell(cell);
            CellData2 cell55 = new CellData2();
            cell55.type = (byte) main.getType();
            cell55.lac = main.getAreaID();
            cell55.cid = (int) main.getCellID();
            cell55.signal = main.signalStrength;
            cell55.mnc = main.getMncInt();
            params.setCellData2(cell55);
        }
        CellRecord neighbors = new CellRecord();
        CellItems items = new CellItems();
        for (AmapCell cell : fps.cells) {
            // The main cell is skipped by identity, not equality, so only the very object held as
            // mainCell is left out of the neighbor lists.
            if (cell == main) {
                continue;
            }
            // Each neighbor goes into two lists, a CellRecord entry and a CellItems entry, and the
            // cell type picks the subtype for both.
            CellRecord.CellRecordBase record = neighbor(cell.getType());
            record.valid = cell.valid();
            record.mcc = cell.getMccInt();
            record.mnc = cell.getMncInt();
            record.cellId = cell.getCellID();
            record.lac = cell.getAreaID();
            record.rssi = cell.signalStrength;
            neighbors.add(record);
            CellItems.CellItem item = item(cell.getType());
            item.lac = cell.getAreaID();
            item.cid = (int) cell.getCellID();
            item.signal = cell.signalStrength;
            item.mnc = cell.getMncInt();
            items.add(item);
        }
        // Both lists are set even when empty, as with a snapshot holding only its main cell.
        params.setNeighbors(neighbors);
        params.setCellItems(items);
    }

    /**
     * Types 1 to 4 map to their own record classes; any other type, 0 or negative included,
     * becomes CellRecordType5.
     */
    private static CellRecord.CellRecordBase neighbor(int type) {
        switch (type) {
            case 1: return new CellRecord.CellRecordType1();
            case 2: return new CellRecord.CellRecordType2();
            case 3: return new CellRecord.CellRecordType3();
            case 4: return new CellRecord.CellRecordType4();
            default: return new CellRecord.CellRecordType5();
        }
    }

    /**
     * Same type rule as neighbor with other subtypes: 1 gives C, 2 gives B, 3 gives D, 4 gives F,
     * and anything else gives E.
     */
    private static CellItems.CellItem item(int type) {
        switch (type) {
            case 1: return new CellItems.CellItemC();
            case 2: return new CellItems.CellItemB();
            case 3: return new CellItems.CellItemD();
            case 4: return new CellItems.CellItemF();
            default: return new CellItems.CellItemE();
        }
    }

    private static void fillWifis(RequestParams params, AmapFps fps) {
        if (fps.mainWifi != null) {
            WifiScanInfo connected = new WifiScanInfo();
            // The snapshot holds the MAC as a long; AmapWifi.longToMac turns it into text before
            // it is wrapped.
            connected.bssid = new WifiMac(AmapWifi.longToMac(fps.mainWifi.mac));
            connected.rssi = fps.mainWifi.rssi;
            connected.ssid = fps.mainWifi.ssid;
            connected.frequency = fps.mainWifi.frequency;
            connected.connected = true;
            params.setWifiScan(connected);
        }
        WifiConnection scanned = new WifiConnection();
        // Every scanned access point is listed, the main one included if it is in fps.wifis, since
        // nothing is skipped here.
        for (AmapWifi wifi : fps.wifis) {
            WifiConnection.WifiConnectionItem item = new WifiConnection.WifiConnectionItem();
            item.bssid = new WifiMac(AmapWifi.longToMac(wifi.mac));
            item.rssi = wifi.rssi;
            item.ssid = wifi.ssid;
            item.frequency = wifi.frequency;
            scanned.add(item);
        }
        params.setWifiConnection(scanned);
    }

    private static void fillHistory(RequestParams params, List<HistoryLocation> history) {
        if (history == null || history.isEmpty()) {
            return;
        }
        // One clock reading serves all entries, so their ages are measured from the same moment.
        long now = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        HisLocCtxList list = new HisLocCtxList();
        for (HistoryLocation his : history) {
            HisLocCtxList.HisLocCtx ctx = new HisLocCtxList.HisLocCtx();
            ctx.setLat(his.lat);
            ctx.setLon(his.lon);
            ctx.setRadius(his.radius);
            // The age is in whole seconds, truncated: now at 10,000 ms and a fix at 4,500 ms give
            // 5. A fix newer than now gives a negative age.
            ctx.setDeltaTime((int) ((now - his.time) / 1000));
            // Only the fix type is carried over; the other two LocCtxType arguments are zero.
            ctx.setType(new HisLocCtxList.HisLocCtx.LocCtxType(his.locType, 0, 0));
            list.add(ctx);
        }
        params.setSensorData(list);
    }
}
