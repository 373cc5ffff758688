/*
 * Keeps the offline cell cache in table LCL of database "lowLocation.db" (schema version 2) behind
 * a lazily created singleton. Each row holds a hashed cell id, a serving flag, scaled coordinates,
 * accuracy, confidence, a comma list of neighbouring access point ids, a timestamp in seconds and
 * a use count. Lookups, trims and the existence check run inside a helper transaction, while
 * saveEntries and updateUsage hold the read lock of lock. When the helper throws
 * TableNotExistException, the table is re-created through OfflineSchema, at most three times over
 * the instance's life. Most other errors are logged, and the call carries on with what it has.
 */
package com.amap.location.offline.db;

import com.amap.location.offline.OfflineConstants;
import com.amap.location.offline.model.CachedLocation;
import com.amap.location.support.AmapContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.db.TableNotExistException;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class OfflineDatabase {
    /**
     * Counts table re-creation attempts; it is never reset, so after three the missing-table path
     * does nothing.
     */
    private int retryCount;
    private IDbHelper dbHelper;
    /**
     * Taken only in read mode, by updateUsage and saveEntries.
     */
    private ReadWriteLock lock;
    /**
     * Positions matter: queryLocations reads indices 0 to 7 by number, so reordering these names
     * changes which value lands in which field.
     */
    private static final String[] columns = {"id", "main", "lat", "lng", "acc", "conf", "nb", "timestamp", "frequency"};
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile OfflineDatabase instance = null;

    private OfflineDatabase() {
        // Both a fresh database and an upgrade from an older version build the schema; a downgrade
        // does nothing.
        this.dbHelper = AmapContext.getDbManager().getDbHelper("lowLocation.db", 2);
        this.dbHelper.initDb(new OnInitDbListener() {
            @Override
            public void onDowngrade(int oldVersion, int newVersion) {
            }

            @Override
            public void onCreate() {
                OfflineDatabase.onSchemaChange(OfflineDatabase.this);
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                OfflineDatabase.onSchemaChange(OfflineDatabase.this);
            }
        });
        this.lock = new ReentrantReadWriteLock();
    }

    /**
     * Static entry used by the init listener, which runs from inside the constructor.
     */
    public static void onSchemaChange(OfflineDatabase database) {
        database.createTables();
    }

    /**
     * Failures are logged and swallowed, so callers learn of a still-missing table only on their
     * next TableNotExistException.
     */
    private void createTables() {
        try {
            if (this.dbHelper != null) {
                OfflineSchema.create(this.dbHelper);
            }
        } catch (Exception e) {
            ALLog.w("MiniOfflineDatabase", ALLog.getStackTraceString(e));
        }
    }

    private void retryCreateTables() {
        // Once three attempts have been made, later missing-table errors are left to the caller's
        // cleanup alone.
        if (this.retryCount < 3) {
            this.retryCount++;
            createTables();
        }
    }

    /**
     * Deletes every row beyond the newest keepCount, ranked by timestamp then frequency, with one
     * delete per id inside a single transaction. Example: with keepCount 1000 and 1200 rows, the
     * 200 rows ranked last are removed. On a missing table or any other error the cursor is closed
     * and the transaction is ended without being marked successful.
     */
    public void trimRecords() {
        IAmapCursor cursor = null;
        try {
            this.dbHelper.beginTransaction();
            // selects every row after the newest keepCount ones
            cursor = this.dbHelper.query("LCL", new String[]{"id"}, null, null, "timestamp DESC,frequency DESC LIMIT " + OfflineConstants.keepCount + ", -1", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        long id = cursor.getLong(0);
                        this.dbHelper.delete("LCL", "id=?", new String[]{String.valueOf(id)});
                        cursor.moveToNext();
                    }
                }
            }
            // Marked only after every surplus row has been deleted.
            this.dbHelper.setTransactionSuccessful();
            try {
                if (cursor != null) {
                    cursor.close();
                }
                this.dbHelper.endTransaction();
            } catch (Throwable th) {
                ALLog.w("MiniOfflineDatabase", ALLog.getStackTraceString(th));
            }
        } catch (TableNotExistException e) {
            try {
                // The table is re-created, but this call deletes nothing; the next trim does the
                // work.
                retryCreateTables();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    this.dbHelper.endTransaction();
                } catch (Throwable th2) {
                    ALLog.w("MiniOfflineDatabase", ALLog.getStackTraceString(th2));
                }
            }
        } catch (Throwable th3) {
            try {
                ALLog.w("MiniOfflineDatabase", ALLog.getStackTraceString(th3));
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    this.dbHelper.endTransaction();
                } catch (Throwable th4) {
                    ALLog.w("MiniOfflineDatabase", ALLog.getStackTraceString(th4));
                }
            } catch (Throwable th5) {
                // Reached only if logging itself throws: the cursor and transaction are still
                // released and that error is rethrown.
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    this.dbHelper.endTransaction();
                } catch (Throwable th6) {
                    ALLog.w("MiniOfflineDatabase", ALLog.getStackTraceString(th6));
                }
                throw th5;
            }
        }
    }

    /**
     * Removes rows whose timestamp in seconds is older than now minus expireSeconds. Example: now
     * at 1000000 s with expireSeconds 86400 gives a cutoff of 913600, so a row stamped 900000 is
     * deleted. Because updateUsage refreshes timestamp on each lookup, rows that keep being
     * queried stay.
     */
    public void deleteExpired() {
        try {
            this.dbHelper.beginTransaction();
            long expired = (AmapContext.getPlatformStatus().getCurrentTimeMillis() / 1000) - OfflineConstants.expireSeconds;
            this.dbHelper.delete("LCL", "timestamp<?", new String[]{String.valueOf(expired)});
            this.dbHelper.setTransactionSuccessful();
            try {
                this.dbHelper.endTransaction();
            } catch (Throwable th) {
                ALLog.d(th);
            }
        } catch (TableNotExistException e) {
            try {
                retryCreateTables();
            } finally {
                try {
                    this.dbHelper.endTransaction();
                } catch (Throwable th2) {
                    ALLog.d(th2);
                }
            }
        } catch (Throwable th3) {
            try {
                ALLog.w("MiniOfflineDatabase", ALLog.getStackTraceString(th3));
                try {
                    this.dbHelper.endTransaction();
                } catch (Throwable th4) {
                    ALLog.d(th4);
                }
            } catch (Throwable th5) {
                try {
                    this.dbHelper.endTransaction();
                } catch (Throwable th6) {
                    ALLog.d(th6);
                }
                throw th5;
            }
        }
    }

    /**
     * The unsynchronized read skips locking once the instance exists; the second check inside the
     * lock stops two threads from both constructing it.
     */
    public static OfflineDatabase getInstance() {
        if (instance == null) {
            synchronized (OfflineDatabase.class) {
                if (instance == null) {
                    instance = new OfflineDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * The flag chooses between two conflict modes handed to the helper; saveEntries always passes
     * true. On a missing table the row is dropped and only table creation is retried.
     */
    private void insertRow(String tableName, AmapContentValues values, boolean ignore) {
        try {
            if (ignore) {
                this.dbHelper.insertWithOnConflict(tableName, null, values, 4);
            } else {
                this.dbHelper.insertWithOnConflict(tableName, null, values, 5);
            }
        } catch (TableNotExistException e) {
            retryCreateTables();
        }
    }

    /**
     * idList is a comma list of ids pasted into an IN clause. Serving-cell rows always get
     * confidence 100, and the others use conf unless an access point match raises it. Rows below
     * minScore are dropped. Afterwards updateUsage bumps frequency and timestamp for every id in
     * idList, including ids that were filtered out or have no row.
     */
    public List<CachedLocation> queryLocations(String idList, List<Long> wifiList, int minScore) {
        List<CachedLocation> results = new ArrayList<>();
        IAmapCursor cursor = null;
        try {
            this.dbHelper.beginTransaction();
            cursor = this.dbHelper.query("LCL", columns, "id IN (" + idList + ")", null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        long id = cursor.getLong(0);
                        boolean main = cursor.getInt(1) == 1;
                        int lat = cursor.getInt(2);
                        int lng = cursor.getInt(3);
                        int accuracy = cursor.getInt(4);
                        // Serving rows skip reading conf, so their stored value never affects
                        // lookups.
                        int confidence = main ? 100 : cursor.getInt(5);
                        String neighbors = cursor.getString(6);
                        long timestamp = cursor.getLong(7);
                        // a neighbouring cell seen together with a current access point counts as fully trusted
                        if (confidence < 100 && wifiList != null && wifiList.size() > 0 && !TextUtils.isEmpty(neighbors)) {
                            boolean matchWifi = false;
                            Iterator<Long> it = wifiList.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                Long wifiId = it.next();
                                // Wrapping both sides in commas makes the match whole-id:
                                // neighbours "11,22,33" become ",11,22,33,", which contains ",22,"
                                // but not ",2,".
                                if (("," + neighbors + ",").contains("," + wifiId + ",")) {
                                    matchWifi = true;
                                    break;
                                }
                            }
                            if (matchWifi) {
                                confidence = 100;
                            }
                        }
                        // Example: a non-serving row with conf 45 and no access point match passes
                        // minScore 40 but not 100.
                        if (confidence >= minScore) {
                            results.add(new CachedLocation(main, true, id, lat, lng, accuracy, confidence, neighbors, timestamp));
                        }
                        cursor.moveToNext();
                    }
                }
            }
            this.dbHelper.setTransactionSuccessful();
            try {
                if (cursor != null) {
                    cursor.close();
                }
                this.dbHelper.endTransaction();
            } catch (Throwable th) {
                ALLog.d(th);
            }
        } catch (TableNotExistException e) {
            try {
                retryCreateTables();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    this.dbHelper.endTransaction();
                } catch (Throwable th2) {
                    ALLog.d(th2);
                }
            }
        } catch (Throwable th3) {
            try {
                ALLog.w("MiniOfflineDatabase", ALLog.getStackTraceString(th3));
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    this.dbHelper.endTransaction();
                } catch (Throwable th4) {
                    ALLog.d(th4);
                }
            } catch (Throwable th5) {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    this.dbHelper.endTransaction();
                } catch (Throwable th6) {
                    ALLog.d(th6);
                }
                throw th5;
            }
        }
        // Runs after the transaction has ended, also when the table was missing or the lookup
        // error was logged.
        updateUsage(idList);
        return results;
    }

    /**
     * Sets existing on each item whose id already has a row; items without a row keep their flag,
     * and rows without an item are ignored. Nothing is written, but the read still runs in a
     * transaction with the same cleanup paths as queryLocations.
     */
    public void markExistingEntries(String idList, Map<Long, CachedLocation> items) {
        IAmapCursor cursor = null;
        try {
            this.dbHelper.beginTransaction();
            cursor = this.dbHelper.query("LCL", columns, "id IN (" + idList + ")", null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        long id = cursor.getLong(0);
                        CachedLocation location = items.get(Long.valueOf(id));
                        if (location != null) {
                            location.existing = true;
                        }
                        cursor.moveToNext();
                    }
                }
            }
            this.dbHelper.setTransactionSuccessful();
            try {
                if (cursor != null) {
                    cursor.close();
                }
                this.dbHelper.endTransaction();
            } catch (Throwable th) {
                ALLog.d(th);
            }
        } catch (TableNotExistException e) {
            try {
                retryCreateTables();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    this.dbHelper.endTransaction();
                } catch (Throwable th2) {
                    ALLog.d(th2);
                }
            }
        } catch (Throwable th3) {
            try {
                ALLog.w("MiniOfflineDatabase", ALLog.getStackTraceString(th3));
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    this.dbHelper.endTransaction();
                } catch (Throwable th4) {
                    ALLog.d(th4);
                }
            } catch (Throwable th5) {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    this.dbHelper.endTransaction();
                } catch (Throwable th6) {
                    ALLog.d(th6);
                }
                throw th5;
            }
        }
    }

    /**
     * Increments frequency and sets timestamp to the current time in seconds for each listed id.
     * This moves used rows up in the trimRecords ranking and keeps them clear of deleteExpired. An
     * empty list does nothing; errors are logged, and the read lock is released on both paths.
     */
    private void updateUsage(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        this.lock.readLock().lock();
        try {
            this.dbHelper.execSQL("update LCL set frequency = frequency + 1 , timestamp = " + (AmapContext.getPlatformStatus().getCurrentTimeMillis() / 1000) + " where id in (" + ids + ")");
        } catch (Throwable th) {
            try {
                ALLog.w("MiniOfflineDatabase", ALLog.getStackTraceString(th));
            } finally {
                this.lock.readLock().unlock();
            }
            return;
        }
        this.lock.readLock().unlock();
    }

    /**
     * Writes each non-null item in one transaction under the read lock: items flagged existing go
     * through a conditional UPDATE, and the rest go through insertRow. A null or empty map returns
     * at once. The transaction is marked successful only if every item is processed; on an error
     * it is logged and the transaction is ended unmarked.
     */
    public void saveEntries(Map<Long, CachedLocation> items) {
        if (items == null) {
            return;
        }
        if (items.size() <= 0) {
            return;
        }
        AmapContext.getPlatformStatus().getElapsedRealtime();
        Iterator<Map.Entry<Long, CachedLocation>> iterator = items.entrySet().iterator();
        // One values object is reused for every insert; fillValues clears it each time, so no
        // column carries over from the previous item.
        AmapContentValues values = new AmapContentValues();
        this.lock.readLock().lock();
        try {
            try {
                this.dbHelper.beginTransaction();
                while (iterator.hasNext()) {
                    Map.Entry<Long, CachedLocation> location = iterator.next();
                    CachedLocation cachedLocation = location.getValue();
                    if (cachedLocation != null) {
                        if (cachedLocation.existing) {
                            // only overwrite a stored row whose confidence is not higher
                            StringBuilder buffer = new StringBuilder();
                            buffer.append("update LCL set ");
                            buffer.append("main");
                            buffer.append(" =  ");
                            buffer.append(cachedLocation.main ? 1 : 0);
                            buffer.append(" , ");
                            buffer.append("lat");
                            buffer.append(" =  ");
                            buffer.append(cachedLocation.lat);
                            buffer.append(" , ");
                            buffer.append("lng");
                            buffer.append(" =  ");
                            buffer.append(cachedLocation.lng);
                            buffer.append(" , ");
                            buffer.append("acc");
                            buffer.append(" =  ");
                            buffer.append(cachedLocation.accuracy);
                            buffer.append(" , ");
                            buffer.append("conf");
                            buffer.append(" =  ");
                            buffer.append(cachedLocation.confidence);
                            buffer.append(" , ");
                            buffer.append("timestamp");
                            buffer.append(" =  ");
                            buffer.append(cachedLocation.timestamp);
                            buffer.append(" , ");
                            buffer.append("frequency");
                            buffer.append(" = ");
                            buffer.append("frequency");
                            buffer.append(" +1 ");
                            buffer.append("where");
                            buffer.append(" ");
                            buffer.append("id");
                            buffer.append(" = ");
                            buffer.append(cachedLocation.id);
                            // Example: stored conf 60 with new confidence 45 leaves the row
                            // untouched, frequency included, while new confidence 70 overwrites
                            // flag, position, accuracy, confidence and timestamp and adds one to
                            // frequency. nb is not part of this update, so the stored access point
                            // list stays as it was.
                            buffer.append(" and ");
                            buffer.append("conf");
                            buffer.append(" <= ");
                            buffer.append(cachedLocation.confidence);
                            this.dbHelper.execSQL(buffer.toString());
                        } else {
                            fillValues(values, cachedLocation);
                            insertRow("LCL", values, true);
                        }
                    }
                }
                this.dbHelper.setTransactionSuccessful();
                try {
                    this.dbHelper.endTransaction();
                } catch (Throwable th) {
                    ALLog.d(th);
                }
            } catch (Throwable th2) {
                try {
                    ALLog.w("MiniOfflineDatabase", ALLog.getStackTraceString(th2));
                    try {
                        this.dbHelper.endTransaction();
                    } catch (Throwable th3) {
                        ALLog.d(th3);
                    }
                } catch (Throwable th4) {
                    try {
                        this.dbHelper.endTransaction();
                    } catch (Throwable th5) {
                        ALLog.d(th5);
                    }
                    throw th4;
                }
            }
            // Released here on the normal path and in the outer catch when an error escapes, so an
            // escaping error still frees the lock.
            this.lock.readLock().unlock();
        } catch (Throwable th6) {
            this.lock.readLock().unlock();
            throw th6;
        }
    }

    /**
     * Copies every column except frequency, so inserted rows get whatever value the schema gives
     * that column.
     */
    private AmapContentValues fillValues(AmapContentValues values, CachedLocation item) {
        values.clear();
        values.put("id", Long.valueOf(item.id));
        values.put("main", Integer.valueOf(item.main ? 1 : 0));
        values.put("lat", Integer.valueOf(item.lat));
        values.put("lng", Integer.valueOf(item.lng));
        values.put("acc", Integer.valueOf(item.accuracy));
        values.put("conf", Integer.valueOf(item.confidence));
        values.put("nb", item.neighbors);
        values.put("timestamp", Long.valueOf(item.timestamp));
        return values;
    }
}
