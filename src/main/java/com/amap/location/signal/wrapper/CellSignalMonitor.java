/*
 * Keeps a current view of nearby cell towers for the collector. A telephony listener caches each
 * new cell list with its elapsed-realtime stamp and passes it to the age estimator and recorder, a
 * phone-status listener tracks airplane mode, and a third callback stores the latest signal
 * strengths. getCells chooses between the cache and a fresh telephony query, and writes the stored
 * strength into the main cell. start registers both listeners on the handler's looper, and stop
 * removes them and drops pending tasks.
 */
package com.amap.location.signal.wrapper;

import com.amap.location.collect.CollectConfig;
import com.amap.location.collect.recorder.CellRecorder;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.fpsage.AgeEstimatorManager;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.signal.cell.AmapCellListener;
import com.amap.location.support.signal.status.PhoneStatListener;

import java.util.List;

import org.json.JSONObject;

public class CellSignalMonitor {
    private AmapHandler handler;
    private CollectConfig.HotGridConfig config;
    /**
     * Filled only by onSignalStrengthsChanged; all three values stay 0 until the first callback
     * arrives.
     */
    private SignalStrengths signalStrengths = new SignalStrengths();
    private boolean airplaneModeOn;
    /**
     * Elapsed-realtime stamp of the last cell callback or of the last forced refresh in getCells.
     * It drives both the 15 s cache age and the 45 s refresh threshold.
     */
    private long lastCellUpdateTime;
    private List<AmapCell> cachedCells;

    public class SignalStrengths {
        public int gsmSignal;
        public int cdmaSignal;
        public int lteSignal;

        private SignalStrengths() {
        }
    }

    private PhoneStatListener phoneStatListener = new PhoneStatListener() {
        @Override
        public long getAction() {
            return 2L;
        }

        @Override
        public void onChange(long type, JSONObject object) {
            // Only the action this listener reports through getAction refreshes the flag; other
            // types are ignored.
            if (type == getAction()) {
                airplaneModeOn = AmapContext.getSignalManager().getPhoneStat().isAirplaneModeOn();
            }
        }
    };

    private AmapCellListener cellListener = new AmapCellListener() {
        private void recordCells(List<AmapCell> cellList) {
            // While airplane mode is on nothing is recorded, but onCellInfoChanged still caches
            // the list and feeds it to the age estimator.
            if (airplaneModeOn) {
                return;
            }
            CellRecorder.record(cellList);
        }

        @Override
        public void onCellInfoChanged(List<AmapCell> cellList) {
            AgeEstimatorManager.getInstance().updateCell(cellList);
            recordCells(cellList);
            cachedCells = cellList;
            lastCellUpdateTime = AmapContext.getPlatformStatus().getElapsedRealtime();

            // Each cell update pushes the pending refresh back by 15 s, so a request goes out only
            // after 15 s pass without a new cell list.
            if(handler!=null && HeaderConfig.getSystemVersionInt()>=29){
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 15 * 1000L);
            }
        }

        @Override
        public void onDataConnectionStateChanged() {

        }

        @Override
        public void onSignalStrengthsChanged(int gsmSignal, int cdmaSignal, int evdoSignal) {
            signalStrengths.gsmSignal = gsmSignal;
            signalStrengths.cdmaSignal = cdmaSignal;
            signalStrengths.lteSignal = evdoSignal;
            // getCells writes the new strength into the main cell, so the recorded list carries
            // the value that just arrived.
            recordCells(getCells());
        }
    };

    //Android 10 及以上主动请求基站刷新
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Runs once per post; a new post comes only from start or from the next
            // onCellInfoChanged.
            AmapContext.getSignalManager().getTelephony().requestCellUpdate();
        }
    };

    public CellSignalMonitor(CollectConfig.HotGridConfig config, AmapLooper looper) {
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        this.config = config;
    }

    public void start() {
        airplaneModeOn = AmapContext.getSignalManager().getPhoneStat().isAirplaneModeOn();
        AmapContext.getSignalManager().getPhoneStat().addStatusListener(phoneStatListener, handler.getLooper());
        AmapContext.getSignalManager().getTelephony().addCellStatusListener(cellListener, handler.getLooper());

        if(handler!=null && HeaderConfig.getSystemVersionInt()>=29){
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 15 * 1000L);
        }
    }

    public void stop() {
        AmapContext.getSignalManager().getTelephony().removeCellStatusListener(cellListener);
        AmapContext.getSignalManager().getPhoneStat().removeStatusListener(phoneStatListener);
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isAirplaneModeOn() {
        return airplaneModeOn;
    }

    public List<AmapCell> getCells() {
        List<AmapCell> list = cachedCells;
        long now = AmapContext.getPlatformStatus().getElapsedRealtime();
        // The cache is reused only when it exists, the hot-grid config is paused and it is at most
        // 15 s old. For example, when paused with an update 10 s ago the cached list is returned,
        // while an unpaused config always queries telephony.
        if(list == null || !config.isPaused() || now - lastCellUpdateTime > 15 * 1000L) {
            list = AmapContext.getSignalManager().getTelephony().getCellList();
            // A stamp older than 45 s also forces a refresh request, e.g. 50000 ms > 45000 ms.
            // Moving the stamp to now and dropping the cache keeps the request from repeating on
            // every call for the next 45 s.
            if(HeaderConfig.getSystemVersionInt()>=29 && now - lastCellUpdateTime > 3 * 15 * 1000L){
                lastCellUpdateTime = now;
                cachedCells = null;
                AmapContext.getSignalManager().getTelephony().requestCellUpdate();
            }
        }
        AgeEstimatorManager.getInstance().updateCell(list);
        if(list == null){
            return list;
        }
        // Only the first cell that is main and not newApi gets a strength, and the loop stops
        // there even if that cell is none of the three types. Cells are changed in place, so a
        // cached list keeps the value.
        for (AmapCell cell : list) {
            if (cell != null && cell.main && !cell.newApi) {
                if (cell instanceof AmapCellGsm) {
                    cell.signalStrength = signalStrengths.gsmSignal;
                } else if (cell instanceof AmapCellCdma) {
                    cell.signalStrength = signalStrengths.cdmaSignal;
                } else if (cell instanceof AmapCellLte) {
                    cell.signalStrength = signalStrengths.lteSignal;
                }
                break;
            }
        }
        return list;
    }

}
