/*
 * Receives cell list changes, signal strength in three forms, and data connection changes.
 */
package com.amap.location.support.signal.cell;

import com.amap.location.support.bean.cell.AmapCell;

import java.util.List;

public interface AmapCellListener {
    void onCellInfoChanged(List<AmapCell> cells);

    void onSignalStrengthsChanged(int asu, int asuLevel, int level);

    void onDataConnectionStateChanged();
}
