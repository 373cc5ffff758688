/*
 * Keeps a bounded in-memory list of recent GPS and network fixes, loaded at construction from a
 * per-process file of encoded lines. The list is written back on a 60-second handler timer, but
 * only after it has changed. addGpsLocation and addNetworkLocation append entries with dedup and
 * size caps, and set the dirty flag that the save task checks. getRecentLocations returns
 * unexpired entries for a fingerprint that is not too dense. stop does a final save, cancels the
 * timer, clears the list and disables later saves; flush saves at once and restarts the timer.
 */
package com.amap.location.networklocator.history;

import com.amap.location.networklocator.SubLocationListener;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.bean.protocal.HistoryLocation;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.gnssblockstate.GnssBlockState;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.SecurityUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;


public class HistoryLocationStore {
    private LinkedList<HistoryLocation> history = new LinkedList<HistoryLocation>();
    private AmapHandler handler;
    private boolean dirty;
    private boolean stopped = false;
    /**
     * Stays null if building the path throws in the constructor.
     */
    private File file;

    public HistoryLocationStore(AmapHandler handler) {
        this.handler = handler;

        try {
            // The process name is part of the file name, so each process keeps its own file.
            file = new File(FileUtils.getInnerStoragePath(), "hisloc_" + HeaderConfig.getProcessName());
        } catch (Throwable e) {
            ALLog.d(e);
        }

        loadHistory();
        if (this.handler != null) {
            // Removing before posting keeps exactly one pending save task.
            this.handler.removeCallbacks(saveTask);
            this.handler.postDelayed(saveTask, 60000);
        }
    }

    /**
     * Reposts itself every 60 s until stopped, and writes the file only when dirty.
     */
    private Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                if (dirty) {
                    saveHistory();
                    dirty = false;
                }

                if (handler != null) {
                    handler.postDelayed(saveTask, 60000);
                }
            }
        }
    };

    private void loadHistory() {
        StringBuilder sb = new StringBuilder();
        sb.append("restore from：\n");

        List<String> lines = FileUtils.readLines(file);
        for (String line : lines) {
            // Lines that fail to decode are skipped. Lines that decode but do not parse are still
            // logged but not added.
            String text = SecurityUtils.simpleTextDecode(line);
            if (text == null) {
                continue;
            }
            sb.append(text).append("\n");

            HistoryLocation his = HistoryLocation.makeLocationByText(text);
            if (his != null) {
                history.add(his);
            }
        }

        ALLog.i("nlhisloc", sb.toString());
    }

    private void saveHistory() {
        StringBuilder sb = new StringBuilder();
        Iterator<HistoryLocation> iterator = history.iterator();
        while (iterator.hasNext()) {
            String text = SecurityUtils.simpleTextEncode(iterator.next().toString());
            sb.append(text + "\n");
        }

        String history = sb.toString();
        // An empty list writes nothing, so the file keeps its previous contents.
        if (!TextUtils.isEmpty(history)) {
            FileUtils.writeToFile(history, file, false);
        }
    }

    public void stop() {
        // The save runs before clear so pending changes reach the file. Because stopped is still
        // false, the run also reposts itself; the removeCallbacks below cancels that repost.
        saveTask.run();

        if (handler != null) {
            handler.removeCallbacks(saveTask);
        }
        history.clear();
        // Set last, so the final run above still saves. After this, saveTask neither writes nor
        // reposts.
        stopped = true;
    }

    public void flush() {
        if (handler != null) {
            handler.removeCallbacks(saveTask);
        }
        // The run saves if dirty and reposts, so the 60 s timer restarts from now.
        saveTask.run();
    }

    public void addGpsLocation(AmapLocation location) {
        HistoryLocation his = HistoryLocation.makeLocationByGpsLocation(location);
        if (his == null) {
            return;
        }

        int gpsCount = 0;
        HistoryLocation oldest = null;
        HistoryLocation lastGpsHis = null;
        // One pass finds the GPS entry count, the oldest GPS entry (the first one seen) and the
        // newest (the last one seen).
        for (HistoryLocation loc : history) {
            // only records of type 1 (GPS) are counted
            if (loc.locType != 1) {
                continue;
            }

            if (oldest == null) {
                oldest = loc;
            }

            gpsCount++;
            lastGpsHis = loc;
        }

        // A new fix that comes within historyGpsIntervalSeconds of the newest GPS entry and lies
        // closer than historyGpsMinDistance to it is dropped.
        if (lastGpsHis != null
            && his.time - lastGpsHis.time < SubLocationListener.historyGpsIntervalSeconds * 1000L) {

            if (his.distanceTo(lastGpsHis) < SubLocationListener.historyGpsMinDistance) {
                return;
            }
        }

        // The GPS cap evicts the oldest GPS entry, then the overall cap evicts the list head of
        // any type; both can fire on a single add.
        if (gpsCount >= SubLocationListener.historyGpsMaxCount) {
            history.remove(oldest);
        }

        if (history.size() >= SubLocationListener.historyMaxSize) {
            history.removeFirst();
        }

        history.add(his);
        dirty = true;
    }

    /**
     * Rejects a null fingerprint, or one with at least historyMaxCellCount distinct valid cell
     * keys or historyMaxWifiCount distinct MACs. One set is reused for both counts.
     */
    private boolean isFpsValid(AmapFps fps) {
        if (fps == null) {
            return false;
        }

        Set<String> cids = new HashSet<String>();
        for (AmapCell cell : fps.cells) {
            if (cell == null || !cell.valid()) {
                continue;
            }
            cids.add(cell.getKeyWithDifferentApi());
        }
        if (cids.size() >= SubLocationListener.historyMaxCellCount) {
            cids.clear();
            return false;
        }
        cids.clear();

        if (fps.mainWifi != null) {
            // MACs are stored as strings, so the main Wi-Fi and a scanned Wi-Fi with the same MAC
            // count once.
            cids.add(fps.mainWifi.mac + "");
        }

        List<AmapWifi> wifis = fps.wifis;
        if (wifis != null) {
            for (AmapWifi wifi : wifis) {
                if (wifi == null) {
                    continue;
                }
                cids.add(wifi.mac + "");
            }
        }

        if (cids.size() >= SubLocationListener.historyMaxWifiCount) {
            cids.clear();
            return false;
        }
        cids.clear();
        return true;
    }

    public void addNetworkLocation(AmapLocationNetwork location) {
        HistoryLocation his = HistoryLocation.makeLocationByNetworkLocation(location);
        if (his == null) {
            return;
        }

        // Network fixes are only added once the list holds an entry; an empty history ignores
        // them.
        if (history.size() <= 0) {
            return;
        }

        // Type 2 entries are deduped only against the last entry, by lon, lat and radius. Any
        // other type is skipped if an equal entry exists, as judged by HistoryLocation's equals.
        if (his.locType == 2) {
            HistoryLocation lastHis = history.getLast();
            if (lastHis.lon != his.lon || lastHis.lat != his.lat || lastHis.radius != his.radius) {
                if (history.size() >= SubLocationListener.historyMaxSize) {
                    history.removeFirst();
                }
                history.add(his);
                dirty = true;
            }

        } else if (!history.contains(his)) {
            if (history.size() >= SubLocationListener.historyMaxSize) {
                history.removeFirst();
            }
            history.add(his);
            dirty = true;
        }
    }

    public List<HistoryLocation> getRecentLocations(AmapFps fps) {
        if (!isFpsValid(fps)) {
            // A rejected fingerprint yields null rather than an empty list, so callers must handle
            // null.
            return null;
        }

        long now = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        // Only block state 2 keeps GPS entries in the result; in any other state they are skipped.
        boolean isGnssValid = GnssBlockState.getGnssBlockState() != 2;

        List<HistoryLocation> recent = new ArrayList<HistoryLocation>();
        for (HistoryLocation loc : history) {
            if (isGnssValid && loc.locType == 1) {
                continue;
            }

            // Entry times are compared with wall-clock milliseconds. An entry is kept while it is
            // younger than historyExpireSeconds.
            if (now - loc.time < SubLocationListener.historyExpireSeconds * 1000L) {
                recent.add(loc);
            }
        }
        return recent;
    }
}
