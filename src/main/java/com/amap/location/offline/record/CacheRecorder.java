package com.amap.location.offline.record;

import com.amap.location.offline.core.model.CellCacheEntry;

/**
 * Counts the cell lookups of the offline locator and how many found a cached cell.
 */
public class CacheRecorder {
    private static final CacheRecorder INSTANCE = new CacheRecorder();
    private int lookups;
    private int hits;

    public static CacheRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void record(CellCacheEntry entry) {
        if (entry == null) {
            return;
        }
        lookups++;
        if (entry.found) {
            hits++;
        }
    }

    @Override
    public synchronized String toString() {
        return hits + "/" + lookups;
    }
}
