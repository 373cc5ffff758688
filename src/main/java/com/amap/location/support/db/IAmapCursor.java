/*
 * Reads query results one row at a time: position with moveToFirst and moveToNext, check
 * isAfterLast, read typed values by index from getColumnIndex, then close.
 */
package com.amap.location.support.db;

/**
 * A query result, row by row.
 */
public interface IAmapCursor {
    void close();

    byte[] getBlob(int columnIndex);

    int getColumnIndex(String columnName);

    int getCount();

    double getDouble(int columnIndex);

    float getFloat(int columnIndex);

    int getInt(int columnIndex);

    long getLong(int columnIndex);

    short getShort(int columnIndex);

    String getString(int columnIndex);

    boolean isAfterLast();

    boolean moveToFirst();

    boolean moveToNext();
}
