/*
 * Process-wide singleton over an IDbHelper for the file named after the process name plus
 * "_uptunnel.db", at schema version 2. Creating or upgrading the database builds the count, event,
 * key_log, log and data_block tables. Each data method except execSql catches
 * TableNotExistException. It logs the exception, tries to build the tables again (at most three
 * times per instance) and returns null or 0 instead of a result.
 */
package com.amap.location.uptunnel.db;

import com.amap.location.support.AmapContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.db.TableNotExistException;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.uptunnel.core.db.schema.TableSchema;

import java.util.List;

public class UptunnelDb {

    private static final String TAG = "DBProvider";

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile UptunnelDb instance;
    //数据库操作实例
    private IDbHelper dbHelper;
    private static Object lock = new Object();

    private UptunnelDb() {

        // Opening the helper and registering the create/upgrade listener both happen on the first
        // getInstance call.
        initDb();
    }

    public static void initTables(UptunnelDb db) {

        db.createTables();

    }

    private int retryCount;

    /**
     * Synchronized so a retry and the listener's creation cannot run at once. An exception is
     * logged and swallowed, and any statements after the failing one are skipped for that call.
     */
    private synchronized void createTables() {
        try {
            if (dbHelper != null) {
                // The count table is defined inline; the other four take their SQL from
                // TableSchema.
                dbHelper.createTable("create table if not exists count ("
                        + "ID integer PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + "type integer, value integer, time long"
                        + ")");

                dbHelper.createTable(TableSchema.getSchema("event"));
                dbHelper.createTable(TableSchema.getSchema(
                        "key_log"));

                dbHelper.createTable(TableSchema.getSchema(
                        "log"));

                dbHelper.createTable(TableSchema.getSchema(
                        "data_block"));
            }
        } catch (Exception e) {
            ALLog.e(TAG, "create uptunnel table error:", e);
        }
    }

    // Tries to recreate the tables, at most three times over the lifetime of this instance.
    private void retryCreateTables() {
        // The counter is shared by all operations. After the third retry, a missing table is only
        // logged and the caller still gets null or 0.
        if (retryCount < 3) {
            ++retryCount;
            createTables();
        }
    }

    public void initDb() {
        // Version 2 is passed to the helper. An upgrade reruns the same table creation as
        // onCreate, and a downgrade does nothing.
        dbHelper = AmapContext.getDbManager().getDbHelper(
                HeaderConfig.getProcessName() +
                        "_uptunnel.db", 2);
        dbHelper.initDb(new OnInitDbListener() {
            @Override
            public void onCreate() {
                initTables(UptunnelDb.this);
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                initTables(UptunnelDb.this);
            }

            @Override
            public void onDowngrade(int oldVersion, int newVersion) {
            }
        });
    }

    public static UptunnelDb getInstance() {
        // Any Throwable from construction is logged, so the method can return null. instance stays
        // null, and the next call tries to construct again.
        try {
            if (instance == null) {
                synchronized (lock) {
                    if (instance == null) {
                        instance = new UptunnelDb();
                    }
                }
            }
        } catch (Throwable e) {
            ALLog.e(TAG, "uptunnel database error:", e);
        }

        return instance;
    }

    public IAmapCursor rawQuery(String sql, String table, String[] selectionArgs) {
        try {
            // The helper takes the table first and the SQL second, the reverse of this method's
            // parameter order.
            return dbHelper.rawQuery(table, sql, selectionArgs);
        } catch (TableNotExistException e) {
            ALLog.e(TAG, e.getMessage(), e);
            retryCreateTables();
            return null;
        }
    }

    public void execSql(String sql) {
        // No TableNotExistException handling here: whatever the helper throws reaches the caller,
        // and no retry is made.
        dbHelper.execSQL(sql);
    }

    public long getTotalCount(String table) {
        try {
            return dbHelper.getTotalCount(table);
        } catch (TableNotExistException e) {
            ALLog.e(TAG, e.getMessage(), e);
            retryCreateTables();
            // A missing table yields 0, which callers cannot tell apart from an empty table.
            return 0;
        }
    }

    public IAmapCursor query(String table, String[] columns, String selection, String[] selectionArgs,
                             String orderBy, String limit) {
        try {
            return dbHelper.query(table, columns, selection, selectionArgs, orderBy, limit);
        } catch (TableNotExistException e) {
            ALLog.e(TAG, e.getMessage(), e);
            retryCreateTables();
            return null;
        }
    }

    public int update(String table, AmapContentValues values, String whereClause, String[] whereArgs) {
        try {
            return dbHelper.update(table, values, whereClause, whereArgs);
        } catch (TableNotExistException e) {
            ALLog.e(TAG, e.getMessage(), e);
            retryCreateTables();
            return 0;
        }
    }

    public long insert(String table, AmapContentValues values) {
        try {
            return dbHelper.insert(table, values);
        } catch (TableNotExistException e) {
            ALLog.e(TAG, e.getMessage(), e);
            retryCreateTables();
            return 0;
        }
    }

    public int delete(String table, String selection, String[] selectionArgs) {
        try {
            return dbHelper.delete(table, selection, selectionArgs);
        } catch (TableNotExistException e) {
            ALLog.e(TAG, e.getMessage(), e);
            retryCreateTables();
            return 0;
        }
    }

    public <T> void insertAll(String table, List<T> data) {
        try {
             // The helper's result is not returned; callers cannot see how many rows were written.
             dbHelper.insert(table,data);
        } catch (TableNotExistException e) {
            ALLog.e(TAG, e.getMessage(), e);
            retryCreateTables();
        }
    }

}
