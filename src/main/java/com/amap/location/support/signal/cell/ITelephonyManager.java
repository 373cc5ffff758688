/*
 * Provides the current cells, the mobile network type at several granularities and the operator.
 * Cell changes are also delivered to listeners on a looper.
 */
package com.amap.location.support.signal.cell;

import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.handler.AmapLooper;

import java.util.List;

/**
 * Cells and the mobile network.
 */
public interface ITelephonyManager {
    List<AmapCell> getCellList();

    boolean requestCellUpdate();

    int getNetworkType();

    int getNetworkFineType();

    int getNetworkCoarseType();

    String getNetworkOperator();

    boolean isBadNetwork();

    /**
     * Updates arrive on the given looper through AmapCellListener.
     */
    boolean addCellStatusListener(AmapCellListener listener, AmapLooper looper);

    boolean removeCellStatusListener(AmapCellListener listener);
}
