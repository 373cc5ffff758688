/*
 * Shares one CellManager cell subscription among many AmapCellListener clients and answers
 * telephony queries by forwarding them to the CellManager singleton. While at least one client is
 * registered, this dispatcher is itself registered with CellManager on the work looper. It then
 * re-posts each cell event through callback with a numeric type that
 * CellListenerWrapper.handleMessage decodes on each client's own looper. addCellStatusListener and
 * removeCellStatusListener change only the local client list, not CellManager directly.
 */
package com.amap.location.signal.cell;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.cell.AmapCellListener;
import com.amap.location.support.signal.cell.ITelephonyManager;
import com.amap.location.signal.system.CellManager;

import java.util.List;

public class CellStatusDispatcher extends Dispatcher<AmapCellListener>
    implements AmapCellListener, ITelephonyManager {

  @Override
  public ListenerWrapper<AmapCellListener> newListenInstance(AmapCellListener listener,
      AmapLooper looper) {
    return createListenerWrapper(listener, looper);
  }

  @Override
  public void onListenChanged() {
    // mHasStart takes CellManager's return value, so a failed registration leaves it false and is
    // tried again on the next listener change. The system subscription is dropped only when the
    // last client is removed.
    if (getSize() > 0 && !mHasStart) {
      mHasStart = CellManager.getInstance().addCellStatusListener(this, AmapContext.getWorkLooper());
    } else if (getSize() == 0 && mHasStart) {
      mHasStart = false;
      CellManager.getInstance().removeCellStatusListener(this);
    }
  }

  public ListenerWrapper<AmapCellListener> createListenerWrapper(AmapCellListener listener,
      AmapLooper looper) {
    return new CellListenerWrapper(listener, looper);
  }

  @Override
  public void onCellInfoChanged(List<AmapCell> cellInfoList) {
    // 1: 基站信息变化
    callback(1, cellInfoList);
  }

  /**
   * The three values are packed into a fresh array in the order that CellListenerWrapper reads
   * them back at indexes 0, 1 and 2.
   */
  @Override
  public void onSignalStrengthsChanged(int asu, int asuLevel, int level) {
    // 2: 信号强度变化
    callback(2, new int[]{asu, asuLevel, level});
  }

  /**
   * No payload is sent, and the wrapper handles type 3 without a null check.
   */
  @Override
  public void onDataConnectionStateChanged() {
    // 3: 数据连接状态变化
    callback(3, null);
  }

  /**
   * These queries bypass the listener list and read CellManager directly, so they work even when
   * no listener is registered.
   */
  @Override
  public List<AmapCell> getCellList() {
    return CellManager.getInstance().getCellList();
  }

  @Override
  public boolean requestCellUpdate() {
    return CellManager.getInstance().requestCellUpdate();
  }

  @Override
  public int getNetworkType() {
    return CellManager.getInstance().getNetworkType();
  }

  @Override
  public int getNetworkFineType() {
    return CellManager.getInstance().getNetworkFineType();
  }

  @Override
  public int getNetworkCoarseType() {
    return CellManager.getInstance().getNetworkCoarseType();
  }

  @Override
  public String getNetworkOperator() {
    return CellManager.getInstance().getNetworkOperator();
  }

  @Override
  public boolean isBadNetwork() {
    return CellManager.getInstance().isBadNetwork();
  }

  @Override
  public boolean addCellStatusListener(AmapCellListener listener, AmapLooper looper) {
    return addListener(listener, looper);
  }

  @Override
  public boolean removeCellStatusListener(AmapCellListener listener) {
    return removeListener(listener);
  }
}
