/*
 * Runs periodic Wi-Fi scans on a handler bound to the given looper and keeps the latest scan
 * result for snapshots. start and stop only post MSG_START and MSG_STOP, so listener registration,
 * the first scan and cleanup all run on the handler's thread. When the config enables scanning,
 * every Wi-Fi change reschedules MSG_SCAN after the configured interval, so each scan result keeps
 * the loop going. scanResults and lastScanTime are shared between the listener and snapshot under
 * lock, while rwLock orders the posting and removal of messages. connectedMac follows the
 * connection-status action.
 */
package com.amap.location.signal.wrapper;

import com.amap.location.collect.CollectConfig;
import com.amap.location.collect.recorder.CellRecorder;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.fpsage.AgeEstimatorManager;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.support.signal.wifi.AmapWifiListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class WifiSignalScanner {
    private AmapHandler handler;
    /**
     * Copied once from the config's scene switch. When false, neither scan nor the listener's
     * rescheduling runs, though results of scans started elsewhere are still stored.
     */
    private boolean enabled;
    /**
     * Delay given to sendEmptyMessageDelayed between a Wi-Fi change and the next MSG_SCAN, read
     * once from the config.
     */
    private int scanIntervalMs;
    /**
     * Write-held while start posts MSG_START and while MSG_STOP removes pending scans. It is
     * read-held by stop, scheduleScan, cancelScan and the listener's rescheduling, so none of
     * those overlap a write-held section.
     */
    private ReentrantReadWriteLock rwLock;
    private final Object lock = new Object();
    private List<AmapWifi> scanResults = new ArrayList<>();
    /**
     * Wall-clock time of the last scan result. It is 0 before the first result and again after
     * MSG_STOP.
     */
    private long lastScanTime = 0L;
    /**
     * -1 whenever getConnectionInfo returns null.
     */
    private long connectedMac = -1;


    private PhoneStatListener phoneStatListener = new PhoneStatListener() {
        @Override
        public long getAction() {
            return 16L;
        }

        @Override
        public void onChange(long type, JSONObject object) {
            // The refresh is posted so it runs on the handler's thread, like the one done for
            // MSG_START.
            if (type == getAction()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateConnectionInfo();
                    }
                });
            }
        }
    };

    private AmapWifiListener wifiListener = new AmapWifiListener() {
        @Override
        public void onWifiInfoChanged(List<AmapWifi> list, boolean isScan) {
            try {
                // Only scan results replace the stored list; other Wi-Fi changes leave it as it is
                // but still reschedule the next scan.
                if (isScan) {
                    synchronized (lock) {
                        AgeEstimatorManager.getInstance().updateWifi(list);
                        lastScanTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
                        // Clearing and refilling under lock means snapshot never sees a
                        // half-replaced list.
                        scanResults.clear();
                        scanResults.addAll(list);
                        CellRecorder.recordWifi(scanResults);
                    }
                }

                if (enabled) {
                    rwLock.readLock().lock();
                    try {
                        // Removing first keeps at most one MSG_SCAN pending. For example, with an
                        // interval of 30000 each change pushes the next scan 30 s after the latest
                        // one.
                        handler.removeMessages(WifiMessageHandler.MSG_SCAN);
                        handler.sendEmptyMessageDelayed(WifiMessageHandler.MSG_SCAN, scanIntervalMs);
                    } finally {
                        rwLock.readLock().unlock();
                    }
                }

            } catch (Throwable ex) {
                ALLog.e("WifiScanner", ex);
            }
        }
    };

    public static class WifiScanResult {
        public long timestamp;
        public List<AmapWifi> wifiList = new ArrayList<>();
    }

    // 在 handler 所在线程处理启动、停止和扫描消息
    public final class WifiMessageHandler implements OnHandleMessage {
        public static final int MSG_START = 0;
        public static final int MSG_STOP = 1;
        public static final int MSG_SCAN = 2;

        private WifiMessageHandler() {
        }

        @Override
        public final void handleMessage(int what, int arg1, int arg2, Object obj) {
            try {
                switch (what) {
                    case WifiMessageHandler.MSG_START:
                        // Listeners are registered before the first scan so that its result
                        // reaches wifiListener.
                        registerListeners();
                        scan();
                        updateConnectionInfo();
                        break;
                    case WifiMessageHandler.MSG_STOP:
                        // Listeners are removed before pending scans are cleared, so no later
                        // callback can queue a fresh MSG_SCAN.
                        unregisterListeners();
                        rwLock.writeLock().lock();
                        try {
                            handler.removeMessages(WifiMessageHandler.MSG_SCAN);
                        } finally {
                            rwLock.writeLock().unlock();
                        }
                        break;
                    case WifiMessageHandler.MSG_SCAN:
                        scan();
                        break;
                }
            } catch (Throwable ex) {
                ALLog.e("WifiScanner", ex);
            }
        }
    }

    public WifiSignalScanner(CollectConfig.HotGridConfig config, AmapLooper looper) {
        enabled = config.isSceneSwitch();
        scanIntervalMs = config.getInterval();
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, new WifiMessageHandler());
        rwLock = new ReentrantReadWriteLock();
    }

    public void start() {
        rwLock.writeLock().lock();
        try {
            handler.sendMessage(WifiMessageHandler.MSG_START);
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    private void scan() {
        // Returns without scanning when scanning is disabled or Wi-Fi is off. Because only
        // wifiListener reschedules, the loop then waits for the next Wi-Fi change or a
        // scheduleScan call.
        if (!enabled) {
            return;
        }
        if (!AmapContext.getSignalManager().getWifi().isWifiEnabled()) {
            return;
        }
        try {
            AmapContext.getSignalManager().getWifi().startScan();
        } catch (Exception ex) {
            ALLog.e("WifiScanner", ex);
        }
    }

    private void updateConnectionInfo() {
        AmapWifi connected = AmapContext.getSignalManager().getWifi().getConnectionInfo();
        if (connected != null) {
            connectedMac = connected.mac;
        } else {
            connectedMac = -1;
        }
        AgeEstimatorManager.getInstance().updateWifi(connected);
    }

    private void registerListeners() {
        AmapContext.getSignalManager().getWifi().addWifiChangedListener(wifiListener, handler.getLooper());
        AmapContext.getSignalManager().getPhoneStat().addStatusListener(phoneStatListener, handler.getLooper());
    }

    private void unregisterListeners() {
        synchronized (lock) {
            lastScanTime = 0L;
            if (scanResults != null) {
                scanResults.clear();
            }
        }
        AmapContext.getSignalManager().getPhoneStat().removeStatusListener(phoneStatListener);
        AmapContext.getSignalManager().getWifi().removeWifiChangedListener(wifiListener);
    }

    public void stop() {
        rwLock.readLock().lock();
        try {
            handler.sendMessage(WifiMessageHandler.MSG_STOP);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    public void scheduleScan() {
        rwLock.readLock().lock();
        try {
            // Sends a scan at once only when none is pending, so resuming never queues a second
            // one.
            if (!handler.hasMessages(WifiMessageHandler.MSG_SCAN)) {
                handler.sendMessage(WifiMessageHandler.MSG_SCAN);
            }
        } finally {
            rwLock.readLock().unlock();
        }
    }

    public void cancelScan() {
        rwLock.readLock().lock();
        try {
            // Removes only scans that are already pending; a later Wi-Fi change while enabled
            // queues one again.
            handler.removeMessages(WifiMessageHandler.MSG_SCAN);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    public long getConnectedMac() {
        return connectedMac;
    }

    public boolean isWifiAvailable() {
        // Wi-Fi counts as available when it is switched on or when always-available scanning is
        // reported.
        return AmapContext.getSignalManager().getWifi().isWifiEnabled() || AmapContext.getSignalManager().getWifi().isScanAlwaysAvailable();
    }

    public WifiScanResult snapshot() {
        WifiScanResult result = new WifiScanResult();
        synchronized (lock) {
            if (scanResults == null) {
                return result;
            }

            // The result holds a copy, so callers can keep the list while later scans replace
            // scanResults.
            result.wifiList.addAll(scanResults);
            result.timestamp = lastScanTime;
        }
        return result;

    }
}
