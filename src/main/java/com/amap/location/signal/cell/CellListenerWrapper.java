/*
 * Unpacks cell events posted by CellStatusDispatcher and calls the wrapped listener. The type
 * codes are 1 for a cell list, 2 for an int array of three signal values and 3 for a data
 * connection change.
 */
package com.amap.location.signal.cell;

import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.cell.AmapCellListener;

import java.util.List;

public class CellListenerWrapper extends ListenerWrapper<AmapCellListener> {

  public CellListenerWrapper(AmapCellListener listener, AmapLooper looper) {
    super(listener, looper);
  }

  @Override
  public void handleMessage(int type, int arg1, int arg2, Object data) {
    switch (type) {
      // 信号强度变化
      case 2:
        if (data == null) {
          break;
        }
        // An array shorter than three values is dropped silently, so signal data must always hold
        // asu, asuLevel and level in that order.
        int[] dataArray = (int[]) data;
        if (dataArray.length >= 3) {
          getListener().onSignalStrengthsChanged(dataArray[0], dataArray[1], dataArray[2]);
        }
        break;
      // 基站信息变化
      case 1:
        if (data != null) {
          getListener().onCellInfoChanged((List<AmapCell>) data);
        }
        break;
      // 数据连接状态变化
      case 3:
        getListener().onDataConnectionStateChanged();
        break;
      default:
    }
  }
}
