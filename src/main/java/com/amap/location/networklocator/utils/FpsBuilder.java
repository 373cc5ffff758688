/*
 * Builds a fingerprint (AmapFps) from a cell scan and checks whether a fingerprint is usable.
 * buildFps records elapsed time and operator, then filters and normalizes each cell by API kind
 * and type. It next picks a main cell and fills in that cell's missing mcc/mnc. Finally it sorts
 * the cells by ID and passes them to the age estimator. The remaining static helpers read device
 * state from the signal manager.
 */
package com.amap.location.networklocator.utils;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.fpsage.AgeEstimatorManager;
import com.amap.location.support.util.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FpsBuilder {
    /**
     * Shared by every buildFps call; it holds no state.
     */
    private static CellIdComparator comparator = new CellIdComparator();

    public static boolean isAirplaneMode() {
        return AmapContext.getSignalManager().getPhoneStat().isAirplaneModeOn();
    }

    /**
     * Wi-Fi counts as on if it is enabled or if always-available scanning is on.
     */
    public static boolean isWifiOn() {
        return AmapContext.getSignalManager().getWifi().isWifiEnabled() || AmapContext.getSignalManager().getWifi()
                .isScanAlwaysAvailable();
    }

    public static boolean isScreenOn() {
        return AmapContext.getSignalManager().getPhoneStat().isScreenOn();
    }

    /**
     * Raw Comparator; every element must be an AmapCell. Long.compare orders cell IDs without the
     * overflow a subtraction could cause.
     */
    public static class CellIdComparator implements Comparator {
        public int compareCellId(AmapCell lhs, AmapCell rhs) {
            return Long.compare(lhs.getCellID(), rhs.getCellID());
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareCellId((AmapCell) lhs, (AmapCell) rhs);
        }
    }

    /**
     * Cells are changed in place (bsic, psc, pci, signalStrength, lastUpdateUtcMills), so the
     * caller's cell objects are modified. lastFps may be null; it is only used to borrow a signal
     * strength.
     */
    public static AmapFps buildFps(List<AmapCell> allCells, AmapFps lastFps) {
        AmapFps newFps = new AmapFps();

        newFps.cellUpdateSystemTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        String tmpNetworkOperator = AmapContext.getSignalManager().getTelephony().getNetworkOperator();
        // An empty operator leaves the AmapFps default untouched.
        if (!TextUtils.isEmpty(tmpNetworkOperator)) {
            newFps.networkOperator = tmpNetworkOperator;
        }

        if (allCells != null) {
            for (AmapCell cell : allCells) {
                if (cell == null) {
                    continue;
                }

                // New-API cells and invalid cells go through per-type checks; valid old-API cells
                // take the else branch unchanged.
                if (cell.newApi || !cell.valid()) {
                    if (cell instanceof AmapCellGsm) {
                        AmapCellGsm amapCellRealGsm = (AmapCellGsm) cell;
                        // An invalid GSM cell is kept only when its bsic lies in 0..32767.
                        if (!amapCellRealGsm.valid()
                            && !isValidIndex(amapCellRealGsm.bsic)) {
                            continue;
                        }

                        // Out-of-range values become Short.MAX_VALUE; for example, bsic -1 becomes
                        // 32767. Only valid cells can reach this with a bad bsic.
                        amapCellRealGsm.bsic =
                                (amapCellRealGsm.bsic >= 0 && amapCellRealGsm.bsic <= Short.MAX_VALUE)
                                        ? (short) amapCellRealGsm.bsic : Short.MAX_VALUE;
                        newFps.cells.add(amapCellRealGsm);

                    } else if (cell instanceof AmapCellCdma) {
                        AmapCellCdma amapCellRealCdma = (AmapCellCdma) cell;
                        // CDMA has no index fallback; it is kept only if valid.
                        if (amapCellRealCdma.valid()) {
                            newFps.cells.add(amapCellRealCdma);
                        }

                    } else if (cell instanceof AmapCellWcdma) {
                        AmapCellWcdma amapCellRealWcdma = (AmapCellWcdma) cell;
                        if (!amapCellRealWcdma.valid()
                            && !isValidIndex(amapCellRealWcdma.psc)) {
                            continue;
                        }

                        amapCellRealWcdma.psc =
                                (amapCellRealWcdma.psc >= 0 && amapCellRealWcdma.psc <= Short.MAX_VALUE)
                                        ? (short) amapCellRealWcdma.psc : Short.MAX_VALUE;
                        if (!amapCellRealWcdma.valid()) {
                            // An invalid WCDMA cell kept because of its psc gets
                            // lastUpdateUtcMills -1.
                            amapCellRealWcdma.lastUpdateUtcMills = -1;
                        }
                        newFps.cells.add(cell);

                    } else if (cell instanceof AmapCellLte) {
                        AmapCellLte amapCellRealLte = (AmapCellLte) cell;
                        if (!amapCellRealLte.valid()
                            && !isValidIndex(amapCellRealLte.pci)) {
                            continue;
                        }

                        amapCellRealLte.pci =
                                (amapCellRealLte.pci >= 0 && amapCellRealLte.pci <= Short.MAX_VALUE)
                                        ? (short) amapCellRealLte.pci : Short.MAX_VALUE;
                        if (!amapCellRealLte.valid()) {
                            amapCellRealLte.lastUpdateUtcMills = -1;
                        }
                        newFps.cells.add(cell);

                    } else if (cell instanceof AmapCellNr) {
                        AmapCellNr amapCellNr = (AmapCellNr) cell;
                        if (!amapCellNr.valid() && !isValidIndex(amapCellNr.pci)) {
                            continue;
                        }

                        newFps.cells.add(cell);
                    }

                } else {
                    // 99 marks an unknown signal strength; reuse the last main cell's value
                    if (cell.signalStrength == 99 && lastFps != null
                            && lastFps.mainCell != null && !lastFps.mainCell.newApi
                            && lastFps.mainCell.signalStrength != 99) {
                        cell.signalStrength = lastFps.mainCell.signalStrength;
                    }
                    newFps.cells.add(cell);
                }
            }
        }

        // The first main old-API cell wins at once through break. Among main new-API cells the
        // priority is NR > GSM > LTE > WCDMA > CDMA, keeping the first of the best kind. For
        // example, main cells [LTE new, GSM new] give GSM. With no main cell, mainCell is not set
        // here.
        int maxCellScore = 0;
        for (AmapCell cell : newFps.cells) {
            if (!cell.main) {
                continue;
            }

            if (!cell.newApi) {
                newFps.mainCell = cell;
                break;
            }
            if (cell instanceof AmapCellCdma && maxCellScore <= 0) {
                newFps.mainCell = cell;
                maxCellScore = 1;
            }
            if (cell instanceof AmapCellWcdma && maxCellScore < 2) {
                newFps.mainCell = cell;
                maxCellScore = 2;
            }
            if (cell instanceof AmapCellLte && maxCellScore < 3) {
                newFps.mainCell = cell;
                maxCellScore = 3;
            }
            if (cell instanceof AmapCellGsm && maxCellScore < 4) {
                newFps.mainCell = cell;
                maxCellScore = 4;
            }
            if (cell instanceof AmapCellNr && maxCellScore < 5) {
                newFps.mainCell = cell;
                maxCellScore = 5;
            }
        }

        // fill in a missing mcc/mnc of the main cell from the matching new-api cell
        if (newFps.mainCell != null && newFps.mainCell.getMccInt() == 65535
                && newFps.mainCell.getMncInt() == 65535) {
            // Only an old-API, non-CDMA main cell is patched, from the first new-API non-CDMA cell
            // with the same area ID and cell ID.
            if (!newFps.mainCell.newApi && !(newFps.mainCell instanceof AmapCellCdma)) {
                for (AmapCell cell : newFps.cells) {
                    if (cell.newApi && !(cell instanceof AmapCellCdma)
                            && cell.getAreaID() == newFps.mainCell.getAreaID()
                            && cell.getCellID() == newFps.mainCell.getCellID()) {
                        newFps.mainCell.setMccInt(cell.getMccInt());
                        newFps.mainCell.setMncInt(cell.getMncInt());
                        break;
                    }
                }
            }
        }

        // Sorting by ascending cell ID after the choice is safe, because mainCell holds a
        // reference, not a position.
        Collections.sort(newFps.cells, comparator);
        AgeEstimatorManager.getInstance().updateCell(newFps.cells);

        return newFps;
    }

    /**
     * Usable with a main cell or at least 2 scanned Wi-Fis. Otherwise it needs a main Wi-Fi with a
     * positive MAC plus exactly one scanned Wi-Fi with a different MAC: main 5 with [5] is false,
     * main 5 with [7] is true. wifis must be non-null.
     */
    public static boolean isFpsUsable(AmapFps newFps) {
        if (newFps.mainCell != null || newFps.wifis.size() >= 2) {
            return true;
        }

        if (newFps.mainWifi != null && newFps.mainWifi.mac > 0) {
            if (newFps.wifis.size() == 1
                && newFps.mainWifi.mac != newFps.wifis.get(0).mac) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Accepts 0 through 32767 inclusive.
     */
    public static boolean isValidIndex(int index) {
        return index >= 0 && index <= Short.MAX_VALUE;
    }
}
