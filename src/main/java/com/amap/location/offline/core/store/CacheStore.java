/*
 * Keeps one SQLite store of cells, with text keys, and access points, with numeric keys, each row
 * holding position, accuracy, confidence and a last-used time in seconds. getCellEntry returns a
 * new entry, while fillWifis marks entries already placed in a LocationQuery. Writes refresh the
 * used time, invalidation deletes rows and clears found, and flush ages rows out after
 * OfflineConstants.expireSeconds. Database errors are logged and swallowed, leaving entries as not
 * found.
 */
package com.amap.location.offline.core.store;

import com.amap.location.offline.OfflineConstants;
import com.amap.location.offline.core.model.CellCacheEntry;
import com.amap.location.offline.core.model.LocationQuery;
import com.amap.location.offline.core.model.WifiCacheEntry;
import com.amap.location.support.AmapContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.TextUtils;

/**
 * The offline cache of cells and access points in SQLite (offlineCache.db): positions as stored (encoded,
 * times 1e6), confidence and when each was last used.
 */
public class CacheStore {
    /**
     * Created lazily by getInstance with double-checked locking; volatile so other threads see a
     * fully built store.
     */
    private static volatile CacheStore instance;
    private final IDbHelper db;

    private CacheStore() {
        db = AmapContext.getDbManager().getDbHelper("offlineCache.db", 1);
        db.initDb(new OnInitDbListener() {
            @Override
            public void onCreate() {
                createTables();
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                // Upgrading only adds missing tables; existing rows and columns stay as they are.
                createTables();
            }

            @Override
            public void onDowngrade(int oldVersion, int newVersion) {
            }
        });
        // Run again after init so the tables exist whichever callback fired; IF NOT EXISTS makes
        // repeats no-ops.
        createTables();
    }

    public static CacheStore getInstance() {
        if (instance == null) {
            synchronized (CacheStore.class) {
                if (instance == null) {
                    instance = new CacheStore();
                }
            }
        }
        return instance;
    }

    private void createTables() {
        db.createTable("CREATE TABLE IF NOT EXISTS cell (key TEXT PRIMARY KEY, lng INTEGER, lat INTEGER,"
                + " acc INTEGER, conf INTEGER, used INTEGER)");
        db.createTable("CREATE TABLE IF NOT EXISTS wifi (key INTEGER PRIMARY KEY, lng INTEGER, lat INTEGER,"
                + " acc INTEGER, conf INTEGER, used INTEGER)");
    }

    /** The cached cell under the key; found is false when the cache does not hold it. */
    public CellCacheEntry getCellEntry(String key, long hash) {
        CellCacheEntry entry = new CellCacheEntry();
        entry.key = key;
        // An empty or null key returns a not-found entry without touching the database.
        if (TextUtils.isEmpty(key)) {
            return entry;
        }
        IAmapCursor cursor = null;
        try {
            cursor = db.query("cell", new String[]{"lng", "lat", "acc", "conf"}, "key = ?", new String[]{key},
                    null, null);
            // Only the first row is read; key is the primary key, so there is at most one.
            if (cursor != null && cursor.moveToFirst()) {
                entry.found = true;
                entry.lng = cursor.getInt(0);
                entry.lat = cursor.getInt(1);
                entry.accuracy = cursor.getInt(2);
                entry.confidence = cursor.getInt(3);
            }
        } catch (Exception e) {
            ALLog.e("offstore", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    /** Fills the query's access points that the cache holds; keys are the comma-separated access point keys. */
    public void fillWifis(String keys, LocationQuery query) {
        if (TextUtils.isEmpty(keys)) {
            return;
        }
        // One placeholder per key: "1,2,3" gives key IN (?,?,?) with the three strings as
        // arguments.
        String[] args = keys.split(",");
        StringBuilder where = new StringBuilder("key IN (");
        for (int i = 0; i < args.length; i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        IAmapCursor cursor = null;
        try {
            cursor = db.query("wifi", new String[]{"key", "lng", "lat", "acc", "conf"}, where.append(')').toString(),
                    args, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Rows are matched back to the query by their long key, and rows with no entry
                    // in query.wifis are skipped; hitKeys grows as "11,42" with no leading comma.
                    WifiCacheEntry entry = query.wifis.get(cursor.getLong(0));
                    if (entry != null) {
                        entry.found = true;
                        entry.lng = cursor.getInt(1);
                        entry.lat = cursor.getInt(2);
                        entry.accuracy = cursor.getInt(3);
                        entry.confidence = cursor.getInt(4);
                        query.hitKeys.append(query.hitCount == 0 ? "" : ",").append(entry.key);
                        query.hitCount++;
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            ALLog.e("offstore", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Stores a found cell as it is (new or replacing), marked as used now. */
    public void updateCell(CellCacheEntry entry) {
        // Only found entries with a key are written, so a lookup miss is never stored.
        if (entry == null || !entry.found || TextUtils.isEmpty(entry.key)) {
            return;
        }
        // values() stamps used with the current time in seconds.
        AmapContentValues values = values(entry.lng, entry.lat, entry.accuracy, entry.confidence);
        values.put("key", entry.key);
        replace("cell", values);
    }

    /** Stores the query's found access points as they are, marked as used now. */
    public void updateWifis(LocationQuery query) {
        if (query == null) {
            return;
        }
        // Each found entry is written separately; a failing write is logged and the rest still go.
        for (WifiCacheEntry entry : query.wifis.values()) {
            if (entry.found) {
                AmapContentValues values = values(entry.lng, entry.lat, entry.accuracy, entry.confidence);
                values.put("key", entry.key);
                replace("wifi", values);
            }
        }
    }

    /**
     * Clears found on the caller's entry even if the delete fails.
     */
    public void invalidateCell(CellCacheEntry entry) {
        entry.found = false;
        delete("cell", entry.key);
    }

    public void invalidateWifi(WifiCacheEntry entry) {
        entry.found = false;
        // The numeric key is matched as its decimal string.
        delete("wifi", String.valueOf(entry.key));
    }

    /** Drops what has not been used within the expiry time. */
    public void flush() {
        // Cutoff in seconds, like used: now at 3,000,000 minus the default 2,592,000 (30 days)
        // gives 408,000, and rows used before that are deleted.
        long expired = AmapContext.getPlatformStatus().getCurrentTimeMillis() / 1000 - OfflineConstants.expireSeconds;
        try {
            db.delete("cell", "used < ?", new String[]{String.valueOf(expired)});
            db.delete("wifi", "used < ?", new String[]{String.valueOf(expired)});
        } catch (Exception e) {
            ALLog.e("offstore", e);
        }
    }

    private static AmapContentValues values(int lng, int lat, int acc, int conf) {
        AmapContentValues values = new AmapContentValues();
        values.put("lng", lng);
        values.put("lat", lat);
        values.put("acc", acc);
        values.put("conf", conf);
        values.put("used", AmapContext.getPlatformStatus().getCurrentTimeMillis() / 1000);
        return values;
    }

    private void replace(String table, AmapContentValues values) {
        try {
            // Errors are logged only; callers get no signal that the write failed.
            db.insertWithOnConflict(table, null, values, 5);
        } catch (Exception e) {
            ALLog.e("offstore", e);
        }
    }

    private void delete(String table, String key) {
        try {
            db.delete(table, "key = ?", new String[]{key});
        } catch (Exception e) {
            ALLog.e("offstore", e);
        }
    }
}
