/*
 * Encodes a location fix, an optional cell query and an optional Wi-Fi scan into one FlatBuffers
 * message and returns its bytes. build resets the inherited builder and encodes the location
 * record, the cells message and the Wi-Fi vector. All three must be finished before the root
 * LocationTable is started, because a FlatBuffers builder cannot start one object while another is
 * in progress. Cell ages and Wi-Fi freshness are looked up from CellRecorder and written back into
 * the caller's objects before encoding. LTE and NR signal fields are packed only when a cloud
 * switch is on; that switch is read once and cached in a static field.
 */
package com.amap.location.fps;

import com.amap.location.collect.query.model.LocationQuery;
import com.amap.location.collect.recorder.CellRecorder;
import com.amap.location.collect.schema.table.CdmaCell;
import com.amap.location.collect.schema.table.CdmaCellLite;
import com.amap.location.collect.schema.table.CellEntry;
import com.amap.location.collect.schema.table.CellRef;
import com.amap.location.collect.schema.table.CellsMessage;
import com.amap.location.collect.schema.table.GsmCell;
import com.amap.location.collect.schema.table.GsmCellLite;
import com.amap.location.collect.schema.table.LocationRecord;
import com.amap.location.collect.schema.table.LocationTable;
import com.amap.location.collect.schema.table.LteCell;
import com.amap.location.collect.schema.table.NrCell;
import com.amap.location.collect.schema.table.NrCellLite;
import com.amap.location.collect.schema.table.WcdmaCell;
import com.amap.location.collect.schema.table.WifiEntry;
import com.amap.location.collect.schema.table.WifiVector;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.CloudSwitchHelper;

import java.util.List;

public class FpsBuilder extends ByteBufferBuilder {
    /**
     * Null until the first packSignal call reads the cloud switch; after that the cached value is
     * reused and never read again.
     */
    private static Boolean switchEnabled;

    public FpsBuilder() {
        // 2048 bytes is only the starting size; the FlatBuffers builder reallocates when a message
        // needs more room.
        super(2048);
    }

    /**
     * Overwrites freshness on each element of the caller's list, so the scan objects keep the
     * looked-up values after the build.
     */
    private void fillWifiFreshness(List<AmapWifi> list) {
        for (AmapWifi amapWifi : list) {
            amapWifi.freshness = CellRecorder.getWifiFreshness(amapWifi.mac);
        }
    }

    /**
     * Returns the finished message bytes, or null if any step throws. connectedMac marks which
     * scanned access point is connected; -1 marks none.
     */
    public byte[] build(AmapLocation amapLocation, LocationQuery locationQuery, long connectedMac, List<AmapWifi> list) {
        byte[] result;
        // Without the reset, data from the previous message would stay in the builder and the new
        // root would be appended after it.
        super.reset();
        try {
            int locationOffset = encodeLocation(amapLocation);
            int wifiOffset = -1;
            // -1 means no cells field: the query is null or has no serving cells, or encodeCells
            // returned -1 because it met an unrecognised serving-cell type.
            int cellsOffset = (locationQuery == null || locationQuery.cells == null || locationQuery.cells.size() <= 0) ? -1 : encodeCells(locationQuery);
            if (list != null && list.size() > 0) {
                wifiOffset = encodeWifis(connectedMac, list);
            }
            // Every child offset is created above this line, since nothing else may be started
            // while the table is open.
            LocationTable.startLocationTable(this.builder);
            LocationTable.addLocation(this.builder, locationOffset);
            // The -1 sentinel from the steps above falls through here, so the field is simply left
            // out of the table.
            if (cellsOffset > 0) {
                LocationTable.addCells(this.builder, cellsOffset);
            }
            if (wifiOffset > 0) {
                LocationTable.addWifis(this.builder, wifiOffset);
            }
            int root = LocationTable.endLocationTable(this.builder);
            // finish records the root offset, and sizedByteArray copies out only the bytes of the
            // finished message rather than the whole backing buffer.
            this.builder.finish(root);
            result = this.builder.sizedByteArray();
        } catch (Throwable e) {
            ALLog.e("fpsbld", e);
            result = null;
        }
        return result;
    }

    private int encodeLocation(AmapLocation amapLocation) {
        // Both timestamp slots of the record get the same location UTC time.
        long locationUtcTime = amapLocation.getLocationUtcTime();
        long utcTime = amapLocation.getLocationUtcTime();
        // Degrees are scaled to micro-degrees and truncated, e.g. 116.397128 becomes 116397128.
        int longitude = (int) (amapLocation.getLongitude() * 1000000.0d);
        int latitude = (int) (amapLocation.getLatitude() * 1000000.0d);
        // Integer part of the latitude, truncated toward zero: 39.9 gives 39 and -33.8 gives -33.
        int latitudeDegrees = (int) amapLocation.getLatitude();
        int accuracy = (int) amapLocation.getAccuracy();
        int speed = (int) amapLocation.getSpeed();
        // The bearing is truncated to a whole number and then narrowed to a short.
        short bearing = (short) (int) amapLocation.getBearing();
        // The satellite count comes from an optional attribute, defaulting to 0, and is narrowed
        // to a byte.
        byte satelliteCount = (byte) amapLocation.getOptAttrInt("satelliteCount", 0);
        return LocationRecord.createLocationRecord(this.builder, utcTime, locationUtcTime, longitude, latitude, latitudeDegrees, accuracy, speed, bearing, satelliteCount);
    }

    /**
     * Returns the CellsMessage offset, or -1 as soon as a serving cell has no known type.
     */
    private int encodeCells(LocationQuery locationQuery) {
        // Ages must be filled in first, because each CellEntry below stores amapCell.age.
        fillCellAges(locationQuery.cells);
        int size = locationQuery.cells.size();
        int[] cellOffsets = new int[size];
        for (int i = 0; i < size; i++) {
            AmapCell amapCell = locationQuery.cells.get(i);
            int cellOffset;
            int cellType;
            if (amapCell instanceof AmapCellGsm) {
                AmapCellGsm amapCellGsm = (AmapCellGsm) amapCell;
                // Cells from the older API use the shorter overload, which has no MCC/MNC, ARFCN,
                // BSIC, ASU or timing advance.
                if (!amapCellGsm.newApi) {
                    cellOffset = GsmCell.createGsmCell(this.builder, amapCellGsm.lac, amapCellGsm.cid, amapCellGsm.signalStrength, amapCellGsm.psc);
                } else {
                    cellOffset = GsmCell.createGsmCell(this.builder, amapCellGsm.getMccInt(), amapCellGsm.getMncInt(), amapCellGsm.lac, amapCellGsm.cid, amapCellGsm.signalStrength, amapCellGsm.arfcn, amapCellGsm.bsic, amapCellGsm.asuLevel, amapCellGsm.psc, amapCellGsm.timingAdvance);
                }
                // Serving-cell type codes written to CellEntry: GSM 1, CDMA 2, LTE 3, WCDMA 4, NR
                // 5.
                cellType = 1;
            } else if (amapCell instanceof AmapCellLte) {
                AmapCellLte amapCellLte = (AmapCellLte) amapCell;
                // The signal slot holds packSignal4's result: packed RSRP/RSRQ/RSSNR/ASU when the
                // switch is on, otherwise the bare ASU level.
                cellOffset = LteCell.createLteCell(this.builder, amapCellLte.getMccInt(), amapCellLte.getMncInt(), amapCellLte.tac, amapCellLte.ci, amapCellLte.pci, amapCellLte.signalStrength, amapCellLte.earfcn, packSignal4(amapCellLte.rsrp, amapCellLte.rsrq, amapCellLte.rssnr, amapCellLte.asuLevel), amapCellLte.timingAdvance);
                cellType = 3;
            } else if (amapCell instanceof AmapCellCdma) {
                AmapCellCdma amapCellCdma = (AmapCellCdma) amapCell;
                cellOffset = !amapCellCdma.newApi
                        ? CdmaCell.createCdmaCell(this.builder, amapCellCdma.sid, amapCellCdma.nid, amapCellCdma.bid, amapCellCdma.latitude, amapCellCdma.longitude, amapCellCdma.signalStrength)
                        : CdmaCell.createCdmaCell(this.builder, amapCellCdma.sid, amapCellCdma.nid, amapCellCdma.bid, amapCellCdma.latitude, amapCellCdma.longitude, amapCellCdma.signalStrength, amapCellCdma.asuLevel);
                cellType = 2;
            } else if (amapCell instanceof AmapCellWcdma) {
                AmapCellWcdma amapCellWcdma = (AmapCellWcdma) amapCell;
                cellOffset = WcdmaCell.createWcdmaCell(this.builder, amapCellWcdma.getMccInt(), amapCellWcdma.getMncInt(), amapCellWcdma.lac, amapCellWcdma.cid, amapCellWcdma.psc, amapCellWcdma.signalStrength, amapCellWcdma.uarfcn, amapCellWcdma.asuLevel);
                cellType = 4;
            } else if (amapCell instanceof AmapCellNr) {
                AmapCellNr amapCellNr = (AmapCellNr) amapCell;
                cellOffset = NrCell.createNrCell(this.builder, amapCellNr.getMccInt(), amapCellNr.getMncInt(), amapCellNr.tac, amapCellNr.pci, amapCellNr.nci, amapCellNr.signalStrength, packSignal3(amapCellNr.ssRsrq, amapCellNr.ssSinr, amapCellNr.asuLevel), amapCellNr.nrarfcn);
                cellType = 5;
            } else {
                cellType = 0;
                cellOffset = -1;
            }
            // A single unrecognised serving cell drops the whole cells message, so build writes no
            // cells field.
            if (cellOffset == -1) {
                return -1;
            }
            byte main = (byte) (amapCell.main ? 1 : 0);
            byte newApi = (byte) (amapCell.newApi ? 1 : 0);
            // Age is narrowed to a short and the two flags become 0/1 bytes.
            cellOffsets[i] = CellEntry.createCellEntry(this.builder, main, newApi, (short) amapCell.age, (byte) cellType, cellOffset);
        }
        // The source string and the cells vector must exist before createCellsMessage can refer to
        // them.
        int createString = this.builder.createString(locationQuery.source);
        int cellsVector = CellsMessage.createCellsVector(this.builder, cellOffsets);
        int neighborCount = locationQuery.neighborCells.size();
        int[] neighborOffsets = new int[neighborCount];
        for (int i = 0; i < neighborCount; i++) {
            AmapCell amapCell = locationQuery.neighborCells.get(i);
            // The age is measured in whole seconds against the platform clock. For example, a cell
            // last updated 90500 ms ago gives 90.
            long ageSeconds = (AmapContext.getPlatformStatus().getCurrentTimeMillis() - amapCell.lastUpdateUtcMills) / 1000L;
            // A negative age, as when the update time lies in the future, or one above 32767
            // becomes 32767, which also keeps the short cast below from wrapping.
            if (ageSeconds > 32767L || ageSeconds < 0L) {
                ageSeconds = 32767L;
            }
            int neighborOffset;
            int neighborType;
            // GSM, LTE and WCDMA neighbours all use GsmCellLite with type 1 and store only area
            // code, cell id and age. CDMA uses type 2 and NR uses type 3.
            if (amapCell instanceof AmapCellGsm) {
                AmapCellGsm amapCellGsm = (AmapCellGsm) amapCell;
                neighborOffset = GsmCellLite.createGsmCellLite(this.builder, (byte) 1, amapCellGsm.lac, amapCellGsm.cid, (short) (int) ageSeconds);
                neighborType = 1;
            } else if (amapCell instanceof AmapCellLte) {
                AmapCellLte amapCellLte = (AmapCellLte) amapCell;
                neighborOffset = GsmCellLite.createGsmCellLite(this.builder, (byte) 1, amapCellLte.tac, amapCellLte.ci, (short) (int) ageSeconds);
                neighborType = 1;
            } else if (amapCell instanceof AmapCellCdma) {
                AmapCellCdma amapCellCdma = (AmapCellCdma) amapCell;
                neighborOffset = CdmaCellLite.createCdmaCellLite(this.builder, (byte) 2, amapCellCdma.sid, amapCellCdma.nid, amapCellCdma.bid, (short) (int) ageSeconds);
                neighborType = 2;
            } else if (amapCell instanceof AmapCellWcdma) {
                AmapCellWcdma amapCellWcdma = (AmapCellWcdma) amapCell;
                neighborOffset = GsmCellLite.createGsmCellLite(this.builder, (byte) 1, amapCellWcdma.lac, amapCellWcdma.cid, (short) (int) ageSeconds);
                neighborType = 1;
            } else if (amapCell instanceof AmapCellNr) {
                AmapCellNr amapCellNr = (AmapCellNr) amapCell;
                neighborOffset = NrCellLite.createNrCellLite(this.builder, (byte) 3, amapCellNr.tac, amapCellNr.nci, (short) (int) ageSeconds);
                neighborType = 3;
            } else {
                // Unlike the serving cells, an unknown neighbour does not abort; it is still
                // written as a CellRef with type 0 and offset 0.
                neighborType = 0;
                neighborOffset = 0;
            }
            neighborOffsets[i] = CellRef.createCellRef(this.builder, (byte) neighborType, neighborOffset);
        }
        int neighborsVector = CellsMessage.createNeighborsVector(this.builder, neighborOffsets);
        return CellsMessage.createCellsMessage(this.builder, createString, locationQuery.extra, cellsVector, neighborsVector);
    }

    /**
     * Returns the WifiVector offset, or -1 when the list is empty; build only calls it with a
     * non-empty list.
     */
    private int encodeWifis(long connectedMac, List<AmapWifi> list) {
        fillWifiFreshness(list);
        int size = list.size();
        int[] wifiOffsets = new int[size];
        for (int i = 0; i < size; i++) {
            AmapWifi amapWifi = list.get(i);
            // The SSID string is created before its entry. A string that fails to encode is logged
            // and becomes "" in SafeFlatBufferBuilder.
            int createString = this.builder.createString(amapWifi.ssid);
            long mac = amapWifi.mac;
            // An entry is marked connected only when its MAC equals connectedMac and is not -1, so
            // passing -1 marks no entry.
            boolean connected = mac == connectedMac && mac != -1;
            // RSSI and frequency are narrowed to shorts; freshness was filled in by
            // fillWifiFreshness above.
            wifiOffsets[i] = WifiEntry.createWifiEntry(this.builder, connected, mac, (short) amapWifi.rssi, createString, amapWifi.freshness, (short) amapWifi.frequency);
        }
        return size > 0 ? WifiVector.createWifiVector(this.builder, WifiVector.createEntriesVector(this.builder, wifiOffsets)) : -1;
    }

    /**
     * Sets each cell's age from the recorder, keyed by a pair of the cell's identifiers. Types
     * other than the five handled here keep their current age.
     */
    private void fillCellAges(List<AmapCell> list) {
        if (list != null && list.size() != 0) {
            for (AmapCell amapCell : list) {
                if (amapCell instanceof AmapCellGsm) {
                    AmapCellGsm amapCellGsm = (AmapCellGsm) amapCell;
                    amapCell.age = CellRecorder.getCellAge(CellRecorder.makeCellKey(amapCellGsm.lac, amapCellGsm.cid));
                } else if (amapCell instanceof AmapCellLte) {
                    AmapCellLte amapCellLte = (AmapCellLte) amapCell;
                    amapCell.age = CellRecorder.getCellAge(CellRecorder.makeCellKey(amapCellLte.tac, amapCellLte.ci));
                } else if (amapCell instanceof AmapCellWcdma) {
                    AmapCellWcdma amapCellWcdma = (AmapCellWcdma) amapCell;
                    amapCell.age = CellRecorder.getCellAge(CellRecorder.makeCellKey(amapCellWcdma.lac, amapCellWcdma.cid));
                } else if (amapCell instanceof AmapCellCdma) {
                    AmapCellCdma amapCellCdma = (AmapCellCdma) amapCell;
                    // CDMA keys use nid and bid, not sid.
                    amapCell.age = CellRecorder.getCellAge(CellRecorder.makeCellKey(amapCellCdma.nid, amapCellCdma.bid));
                } else if (amapCell instanceof AmapCellNr) {
                    AmapCellNr amapCellNr = (AmapCellNr) amapCell;
                    // The NR cell identity is narrowed to an int before building the key.
                    amapCell.age = CellRecorder.getCellAge(CellRecorder.makeCellKey(amapCellNr.tac, (int) amapCellNr.nci));
                }
            }
        }
    }

    // Packs clamped LTE signal values into one int when the cloud switch is on; otherwise returns asuLevel.
    private static int packSignal4(int rsrp, int rsrq, int rssnr, int asuLevel) {
        // Lazily reads the switch, defaulting to off, and shares the cached result with
        // packSignal3.
        if (switchEnabled == null) {
            switchEnabled = CloudSwitchHelper.getSwitchStatus("sp_new_col_switch", false);
        }
        if (!switchEnabled) {
            return asuLevel;
        }
        // Each value is clamped one step beyond its range and then offset so it becomes a positive
        // byte. RSRP -141..-42 maps to 1..100, RSRQ -45..4 to 1..50, RSSNR -31..41 to 1..73 and
        // ASU -1..100 to 1..102. The value 1 therefore marks a reading below range.
        if (rsrp < -140) {
            rsrp = -141;
        } else if (rsrp > -43) {
            rsrp = -42;
        }
        rsrp += 142;
        if (rsrq < -44) {
            rsrq = -45;
        } else if (rsrq > 3) {
            rsrq = 4;
        }
        rsrq += 46;
        if (rssnr < -30) {
            rssnr = -31;
        } else if (rssnr > 40) {
            rssnr = 41;
        }
        rssnr += 32;
        if (asuLevel < 0) {
            asuLevel = -1;
        } else if (asuLevel > 99) {
            asuLevel = 100;
        }
        asuLevel += 2;
        // RSRP goes in the top byte, then RSRQ, RSSNR and ASU in the lowest byte. Example: rsrp
        // -100→42, rsrq -10→36, rssnr 5→37, asu 20→22 gives 0x2A242516.
        return (((rsrp << 24) | (rsrq << 16)) | (rssnr << 8)) | asuLevel;
    }

    // Packs clamped NR signal values into one int when the cloud switch is on; otherwise returns asuLevel.
    private static int packSignal3(int ssRsrq, int ssSinr, int asuLevel) {
        if (switchEnabled == null) {
            switchEnabled = CloudSwitchHelper.getSwitchStatus("sp_new_col_switch", false);
        }
        if (!switchEnabled) {
            return asuLevel;
        }
        // SS-RSRQ -141..101 maps to 1..243, SS-SINR -24..101 maps to 1..126 and ASU -1..98 maps to
        // 1..100, so each fits in one unsigned byte.
        if (ssRsrq < -140) {
            ssRsrq = -141;
        } else if (ssRsrq > 100) {
            ssRsrq = 101;
        }
        ssRsrq += 142;
        if (ssSinr < -23) {
            ssSinr = -24;
        } else if (ssSinr > 100) {
            ssSinr = 101;
        }
        ssSinr += 25;
        if (asuLevel < 0) {
            asuLevel = -1;
        } else if (asuLevel > 97) {
            asuLevel = 98;
        }
        // Three bytes with the top byte left zero. Example: ssRsrq -12→130, ssSinr 10→35, asu
        // 40→42 gives 0x82232A.
        return ((ssRsrq << 16) | (ssSinr << 8)) | (asuLevel + 2);
    }
}
