/*
 * Picks the single best serving cell out of a fingerprint and formats it as a colon-separated key,
 * and turns Wi-Fi MAC addresses into native-encoded longs. getBestCellString keeps only main,
 * new-API cells that are fresh enough and pass isCellValid, then sorts them with the shared
 * CellComparator and takes the first. The comparator ranks by update time, then by signal after
 * sanitizeSignal, then by the getCellType code. The MAC helpers hand their input to the platform's
 * native ability and return -1 when it throws.
 */
package com.amap.location.cell;

import com.amap.location.core.LocationSettings;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationKeyUtil {

    public static int getSafeSignal(int signal) {
        return sanitizeSignal(signal);
    }

    /**
     * Each radio type must have its area code and cell id inside fixed ranges. For example, LTE
     * with tac 100 and ci 2000000 passes, while ci 500000 fails. A null cell is never valid.
     */
    private static boolean isCellValid(AmapCell amapCell) {
        if (amapCell == null) {
            return false;
        }
        // Area code and cell id range checks per radio type; other types use their own validity check
        if (amapCell instanceof AmapCellLte) {
            AmapCellLte lte = (AmapCellLte) amapCell;
            return lte.tac > 0 && lte.tac < 65535 && lte.ci >= 1048576 && lte.ci < 268435456;
        } else if (amapCell instanceof AmapCellNr) {
            AmapCellNr nr = (AmapCellNr) amapCell;
            // The NR cell id bounds go beyond int range, so they are long literals.
            return nr.tac >= 65536 && nr.tac <= 16777215 && nr.nci >= 2147483648L && nr.nci < 68719476736L;
        } else if (amapCell instanceof AmapCellWcdma) {
            AmapCellWcdma wcdma = (AmapCellWcdma) amapCell;
            return wcdma.lac > 0 && wcdma.lac < 65535 && wcdma.cid >= 65536 && wcdma.cid < 268435456;
        } else if (amapCell instanceof AmapCellGsm) {
            AmapCellGsm gsm = (AmapCellGsm) amapCell;
            return gsm.lac > 0 && gsm.lac < 65535 && gsm.cid >= 256 && gsm.cid < 65536;
        }
        // CDMA and any other type fall back to the cell's own valid() check.
        return amapCell.valid();
    }

    /**
     * These codes are the last tie-break in CellComparator, which puts a higher code first: NR 5,
     * LTE 4, WCDMA 3, GSM 2, CDMA 1, and 0 for anything else.
     */
    private static int classifyCell(AmapCell amapCell) {
        if (amapCell instanceof AmapCellWcdma) {
            return 3;
        } else if (amapCell instanceof AmapCellLte) {
            return 4;
        } else if (amapCell instanceof AmapCellCdma) {
            return 1;
        } else if (amapCell instanceof AmapCellGsm) {
            return 2;
        } else if (amapCell instanceof AmapCellNr) {
            return 5;
        }
        return 0;
    }

    public static int getCellType(AmapCell amapCell) {
        int type = classifyCell(amapCell);
        return type;
    }

    /**
     * One stateless instance is shared by every sort.
     */
    private static CellComparator comparator = new CellComparator();

    /**
     * Returns "" when the fingerprint is null or no cell survives filtering. A CDMA cell gives
     * "sid:nid:bid" and any other cell gives "mcc:mnc:area:cell".
     */
    public static String getBestCellString(AmapFps amapFps) {
        String bestCellString = "";
        if (amapFps == null) {
            return bestCellString;
        }
        List<AmapCell> amapCellList = new ArrayList<>();
        for (AmapCell cell : amapFps.cells) {
            if (cell.main && cell.newApi) {
                long time = AmapContext.getPlatformStatus().getCurrentTimeMillis() - cell.lastUpdateUtcMills;
                // age in seconds
                int age = (int) (time / 1000);
                if (age < LocationSettings.getInstance().getCellMaxAgeSeconds() && isCellValid(cell)) {
                    amapCellList.add(cell);
                }
            }
        }
        AmapCell amapCell = null;
        if (amapCellList.size() > 0) {
            // After sorting, index 0 is the newest cell, with ties broken by signal and then by
            // type.
            Collections.sort(amapCellList, comparator);
            amapCell = amapCellList.get(0);
        }
        if (amapCell != null) {
            if (amapCell instanceof AmapCellCdma && amapCell.valid()) {
                AmapCellCdma cell = (AmapCellCdma) amapCell;
                bestCellString = cell.sid + ":" + cell.nid + ":" + cell.bid;
            } else if (isCellValid(amapCell)) {
                bestCellString = amapCell.getMccInt() + ":" + amapCell.getMncInt() + ":"
                        + amapCell.getAreaID() + ":" + amapCell.getCellID();
            }
        }
        return bestCellString;
    }

    /**
     * Returns -1 for null or empty input, or when the native call throws.
     */
    public static long encodeMac(String wifiMac) {
        long encMac = -1;
        if (!TextUtils.isEmpty(wifiMac)) {
            try {
                encMac = AmapContext.getNativeAbility().encMac(wifiMac);
            } catch (Throwable e) {
                ALLog.d(e);
            }
        }
        return encMac;
    }

    /**
     * Unlike encodeMac, there is no empty check, because every long is first rendered as a MAC
     * string by AmapWifi.longToMac.
     */
    public static long encodeMacLong(long wifiMac) {
        long encMac = -1;
        String wifiMacString = AmapWifi.longToMac(wifiMac);
        try {
            encMac = AmapContext.getNativeAbility().encMac(wifiMacString);
        } catch (Throwable e) {
            ALLog.d(e);
        }
        return encMac;
    }

    /**
     * A reading of 99 becomes -999, so it ranks below any real negative dBm value when the
     * comparator sorts cells by signal.
     */
    private static int sanitizeSignal(int s) {
        if (s == 99) {
            return -999;
        }
        return s;
    }

    /**
     * Sorts cells by last update time (newest first), then signal strength, then cell type
     */
    public static class CellComparator implements Comparator {
        private CellComparator() {
        }

        @Override
        public int compare(Object first, Object second) {
            return this.compareCells((AmapCell) first, (AmapCell) second);
        }

        public int compareCells(AmapCell first, AmapCell second) {
            // The arguments are swapped to give descending order, so the larger
            // lastUpdateUtcMills, the newer cell, sorts first.
            int result = Long.compare(second.lastUpdateUtcMills, first.lastUpdateUtcMills);
            if (result == 0) {
                // Stronger signal wins. For example, -80 sorts ahead of 99, because 99 is compared
                // as -999.
                result = Integer.compare(getSafeSignal(second.signalStrength), getSafeSignal(first.signalStrength));
            }
            if (result == 0) {
                result = Integer.compare(getCellType(second), getCellType(first));
            }
            return result;
        }
    }

}
