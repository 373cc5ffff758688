/*
 * Estimates a position without a network request from previously stored cell positions, and
 * records new network positions for later use. saveLocation writes one row per fresh valid cell in
 * the fingerprint, keyed by the hashed cell key. Each row holds the position's coordinates scaled
 * to integers, the cell's signal weight, and the comma-joined hashed ids of the strongest recent
 * Wi-Fi access points. locateOffline hashes the current fresh cells the same way and looks their
 * rows up in the OfflineDatabase singleton. computeLocation then averages the returned
 * coordinates, weighted by current signal plus stored confidence. writeCount is the only field the
 * code changes.
 */
package com.amap.location.offline;

import com.amap.location.offline.db.OfflineDatabase;
import com.amap.location.offline.model.CachedLocation;
import com.amap.location.offline.util.KeyHashes;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineLocator {
    /**
     * Counts saves since the last trim; saveLocation resets it to zero each time it triggers
     * trimRecords.
     */
    private int writeCount;
    // stored coordinates are degrees multiplied by this factor
    private double coordScale = 1E06;
    /**
     * Shared by every extractWifiIds call to order access points strongest first.
     */
    private WifiRssiComparator wifiComparator = new WifiRssiComparator();
    private int reserved = 0;

    /**
     * Each construction first removes rows older than the expiry window and then cuts the table to
     * its size limit, which also creates the database singleton on first use.
     */
    public OfflineLocator() {
        OfflineDatabase.getInstance().deleteExpired();
        OfflineDatabase.getInstance().trimRecords();
    }

    /**
     * Joins the ids from extractWifiIds with commas and no spaces, e.g. [11, 22] becomes "11,22";
     * queryLocations later matches ids against this stored text by wrapping it in commas.
     */
    private String buildWifiKeyString(AmapFps fps) {
        List<Long> wifiIds = extractWifiIds(fps);
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < wifiIds.size(); i++) {
            result.append(wifiIds.get(i));
            if (i < wifiIds.size() - 1) {
                result.append(",");
            }
        }
        return result.toString();
    }

    /**
     * Returns null for a null fingerprint, no cells, no matching rows or any thrown error. Serving
     * cells are tried first with a minimum score of 100. Only if that yields nothing and level
     * exceeds 1000 are the other cells queried, with a lower threshold chosen from level. level
     * also becomes the accuracy of the result.
     */
    public AmapLocationNetwork locateOffline(AmapFps fps, int level) {
        if (fps == null) {
            return null;
        }
        AmapLocationNetwork result = null;
        try {
            if (fps.cells == null || fps.cells.size() <= 0) {
                return null;
            }
            String mainCells = "";
            String otherCells = "";
            HashMap<Long, Integer> signalWeights = new HashMap<>();
            AmapContext.getPlatformStatus().getElapsedRealtime();
            for (AmapCell amapCell : fps.cells) {
                if (amapCell != null && amapCell.valid()) {
                    // Cells whose last update is older than cellMaxAgeMillis are left out of both
                    // lists and of signalWeights.
                    if (AmapContext.getPlatformStatus().getCurrentTimeMillis() - amapCell.lastUpdateUtcMills <= OfflineConstants.cellMaxAgeMillis) {
                        // The hash is both the database key and the key of signalWeights, so
                        // computeLocation can find the current weight of each returned row.
                        long id = KeyHashes.hash(amapCell.getKey());
                        String strId = String.valueOf(id);
                        if (amapCell.main) {
                            // Builds a comma list such as "11,22,33" that queryLocations pastes
                            // into an SQL IN clause.
                            mainCells = mainCells + (TextUtils.isEmpty(mainCells) ? strId : "," + strId);
                        } else {
                            otherCells = otherCells + (TextUtils.isEmpty(otherCells) ? strId : "," + strId);
                        }
                        signalWeights.put(id, signalWeight(amapCell.signalStrength));
                    }
                }
            }
            List<Long> wifiIds = extractWifiIds(fps);
            List<CachedLocation> locations = null;
            if (!TextUtils.isEmpty(mainCells)) {
                // Score 100 keeps only rows that reach confidence 100: rows stored as serving
                // cells, rows whose stored access point list shares an id with the current scan,
                // and rows stored with weight 100.
                locations = OfflineDatabase.getInstance().queryLocations(mainCells, wifiIds, 100);
                if (locations.size() > 0) {
                    result = computeLocation(signalWeights, locations, level);
                }
            }
            if (result != null) {
                UpTunnel.addCount(100807);
            }
            // fall back to the non-serving cells, with a minimum confidence depending on the level
            if (result == null && level > 1000 && !TextUtils.isEmpty(otherCells)) {
                int score = 0;
                // Thresholds widen with level: up to 1500 uses minScoreNear, up to 2000
                // minScoreMid, up to 3000 minScoreFar; above 3000 score stays 0, so every row with
                // a non-negative confidence passes.
                if (level <= 1500) {
                    score = OfflineConstants.minScoreNear;
                    UpTunnel.addCount(100812);
                } else if (level <= 2000) {
                    score = OfflineConstants.minScoreMid;
                    UpTunnel.addCount(100813);
                } else if (level <= 3000) {
                    score = OfflineConstants.minScoreFar;
                    UpTunnel.addCount(100814);
                } else {
                    UpTunnel.addCount(100815);
                }
                locations = OfflineDatabase.getInstance().queryLocations(otherCells, wifiIds, score);
                if (locations.size() > 0) {
                    result = computeLocation(signalWeights, locations, level);
                }
                if (result != null) {
                    // The success counter is picked by comparing score with the constants, so it
                    // follows the threshold that was actually used.
                    if (score == OfflineConstants.minScoreNear) {
                        UpTunnel.addCount(100808);
                    } else if (score == OfflineConstants.minScoreMid) {
                        UpTunnel.addCount(100809);
                    } else if (score == OfflineConstants.minScoreFar) {
                        UpTunnel.addCount(100810);
                    } else {
                        UpTunnel.addCount(100811);
                    }
                }
            }
        } catch (Throwable th) {
            ALLog.e("MiniOfflineCore", th);
            return null;
        }
        return result;
    }

    /**
     * Weights each returned row by the current signal weight of its cell plus its confidence, and
     * takes the weighted mean of the coordinates divided by coordScale. Example: rows with weights
     * 145 and 55 at latitudes 30000000 and 30001000 give (145×30.0 + 55×30.001) / 200 = 30.000275.
     * The result is stamped with the current time, coord "0", cache type "mini" and accuracy equal
     * to level. A total weight of zero yields null.
     */
    private AmapLocationNetwork computeLocation(HashMap<Long, Integer> signalWeights, List<CachedLocation> locations, int level) {
        if (locations == null || locations.size() < 0) {
            return null;
        }
        int totalWeight = 0;
        double sumLat = 0.0d;
        double sumLng = 0.0d;
        for (CachedLocation location : locations) {
            int weight = signalWeights.get(location.id) + location.confidence;
            totalWeight += weight;
            sumLat += ((double) weight) * (((double) location.lat) / coordScale);
            sumLng += ((double) weight) * (((double) location.lng) / coordScale);
        }
        if (totalWeight == 0) {
            return null;
        }
        AmapLocationNetwork result = new AmapLocationNetwork();
        result.setLocationUtcTime(AmapContext.getPlatformStatus().getCurrentTimeMillis());
        result.setCoord("0");
        result.setCacheType("mini");
        result.setLongitude(sumLng / ((double) totalWeight));
        result.setLatitude(sumLat / ((double) totalWeight));
        result.setAccuracy((float) level);
        return result;
    }

    /**
     * Stores a row for every fresh valid cell of the fingerprint. Nothing is written for a null
     * fingerprint or location, an empty cell list or one with more than 100 cells, a retype of
     * "14" or "4", or accuracy above 550. Exceptions are logged and swallowed.
     */
    public void saveLocation(AmapFps fps, AmapLocationNetwork location) {
        if (fps != null) {
            try {
                if (fps.cells == null || fps.cells.size() <= 0 || location == null || fps.cells.size() > 100) {
                    return;
                }
                if (!"14".equals(location.getRetype()) && !"4".equals(location.getRetype())) {
                    if (location.getAccuracy() > 550.0f) {
                        return;
                    }
                    Map<Long, CachedLocation> items = new HashMap<>();
                    String nb = buildWifiKeyString(fps);
                    String others = "";
                    for (AmapCell amapCell : fps.cells) {
                        if (amapCell != null && amapCell.valid()) {
                            if (AmapContext.getPlatformStatus().getCurrentTimeMillis() - amapCell.lastUpdateUtcMills <= OfflineConstants.cellMaxAgeMillis) {
                                long id = KeyHashes.hash(amapCell.getKey());
                                String strId = String.valueOf(id);
                                others = others + (TextUtils.isEmpty(others) ? strId : "," + strId);
                                // Coordinates are rounded after scaling, e.g. latitude 39.9087654
                                // becomes 39908765. The confidence slot, which queryLocations
                                // fills from the conf column, here holds the cell's signal weight.
                                // The time is converted to seconds to match deleteExpired and
                                // updateUsage.
                                items.put(id, new CachedLocation(amapCell.main, false, id, (int) Math.round(location.getLatitude() * coordScale), (int) Math.round(location.getLongitude() * coordScale), (int) location.getAccuracy(), signalWeight(amapCell.signalStrength), nb, location.getLocationUtcTime() / 1000));
                            }
                        }
                    }
                    // Flags cells that already have a row so saveEntries updates them instead of
                    // inserting.
                    if (!TextUtils.isEmpty(others)) {
                        OfflineDatabase.getInstance().markExistingEntries(others, items);
                    }
                    OfflineDatabase.getInstance().saveEntries(items);
                    // The check reads the value before the increment, so the trim runs on the
                    // 102nd save after a reset (i reaches 101) and the counter restarts at zero.
                    int i = this.writeCount;
                    this.writeCount = i + 1;
                    if (i > 100) {
                        this.writeCount = 0;
                        OfflineDatabase.getInstance().trimRecords();
                    }
                }
            } catch (Exception e) {
                ALLog.e("MiniOfflineCore", e);
            }
        }
    }

    /**
     * Keeps access points seen within wifiMaxAgeMillis and sorts them strongest first. It hashes
     * the MAC of at most the first 30 and drops any hash equal to -1. A null fingerprint or an
     * empty scan yields an empty list.
     */
    private List<Long> extractWifiIds(AmapFps fps) {
        List<Long> wifiIds = new ArrayList<>();
        if (fps == null || fps.wifis.size() <= 0) {
            return wifiIds;
        }
        List<AmapWifi> wifis = new ArrayList<>();
        for (AmapWifi amapWifi : fps.wifis) {
            long age = AmapContext.getPlatformStatus().getCurrentTimeMillis() - amapWifi.lastUpdateUtcMills;
            if (OfflineConstants.wifiMaxAgeMillis > age) {
                wifis.add(amapWifi);
            }
        }
        // strongest access points first
        Collections.sort(wifis, this.wifiComparator);
        int maxCount = Math.min(wifis.size(), 30);
        for (int i = 0; i < maxCount; i++) {
            AmapWifi wifi = wifis.get(i);
            long id = KeyHashes.hash(wifi.mac);
            if (id != -1) {
                wifiIds.add(Long.valueOf(id));
            }
        }
        return wifiIds;
    }

    /**
     * Orders access points by descending rssi: compareByRssi passes wifi2 first, so -40 sorts
     * before -70.
     */
    public static class WifiRssiComparator implements Comparator {
        private WifiRssiComparator() {
        }

        public int compareByRssi(AmapWifi wifi1, AmapWifi wifi2) {
            return Integer.compare(wifi2.rssi, wifi1.rssi);
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareByRssi((AmapWifi) obj, (AmapWifi) obj2);
        }
    }

    // maps a signal strength in dBm to a weight between 10 and 100; 99 means unknown
    private int signalWeight(int signalStrength) {
        // The unknown marker yields weight 1.
        if (signalStrength == 99) {
            return 1;
        }
        if (signalStrength <= -120) {
            return 10;
        }
        // Between the clamps the weight is signalStrength + 130, e.g. -85 dBm gives 45; -120 and
        // below give 10, -30 and above give 100.
        return signalStrength >= -30 ? 100 : signalStrength + 130;
    }
}
