/*
 * Works on one SQLite database. initDb opens it and reports a first creation or a version change
 * to the listener. Each operation on a named table throws TableNotExistException when that table
 * is missing, so callers must catch it.
 */
package com.amap.location.support.db;

import java.util.List;

/**
 * One SQLite database of the SDK.
 */
public interface IDbHelper {
    void initDb(OnInitDbListener listener);

    /**
     * The three transaction calls are declared in the order they bracket a group of statements:
     * begin, mark successful, then end.
     */
    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    void close();

    void createTable(String sql);

    void dropTable(String table);

    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);

    int delete(String table, String whereClause, String[] whereArgs) throws TableNotExistException;

    long getTotalCount(String table) throws TableNotExistException;

    long insert(String table, AmapContentValues values) throws TableNotExistException;

    <T> void insert(String table, List<T> list) throws TableNotExistException;

    long insertWithOnConflict(String table, String nullColumnHack, AmapContentValues values,
            int conflictAlgorithm) throws TableNotExistException;

    IAmapCursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String orderBy, String limit) throws TableNotExistException;

    IAmapCursor rawQuery(String table, String sql, String[] selectionArgs) throws TableNotExistException;

    int update(String table, AmapContentValues values, String whereClause, String[] whereArgs)
            throws TableNotExistException;
}
