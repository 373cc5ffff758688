/*
 * Adapts an Android Cursor to IAmapCursor so that calls do not throw: each method checks whether
 * the cursor is closed and forwards the call, and on a closed cursor or any exception it logs and
 * returns a default of null, 0 or false.
 */
package com.amap.location.runtime.db;

import android.database.Cursor;

import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.log.ALLog;

public class CursorProxy implements IAmapCursor {
  /**
   * If this is null, isClosed throws a NullPointerException inside each try, so every call logs
   * and returns its default.
   */
  private Cursor cursor;
  
  public CursorProxy(Cursor cursor) {
    this.cursor = cursor;
  }
  
  /**
   * Skips closing a cursor that is already closed, so close may be called more than once.
   */
  @Override
  public void close() {
    try {
      if (!this.cursor.isClosed())
        this.cursor.close(); 
    } catch (Exception exception) {
      ALLog.w("CursorProxy", exception);
    } 
  }
  
  /**
   * Returns null rather than an empty array when closed or on failure; getString does the same.
   */
  @Override
  public byte[] getBlob(int columnIndex) {
    try {
      if (!this.cursor.isClosed())
        return this.cursor.getBlob(columnIndex); 
    } catch (Exception exception) {
      ALLog.w("CursorProxy", exception);
    } 
    return null;
  }
  
  /**
   * A closed cursor or a failed lookup gives 0, which is also the index of the first column, so
   * the result alone does not show that the lookup failed.
   */
  @Override
  public int getColumnIndex(String columnName) {
    try {
      if (!this.cursor.isClosed())
        return this.cursor.getColumnIndex(columnName); 
    } catch (Exception exception) {
      ALLog.w("CursorProxy", exception);
    } 
    return 0;
  }
  
  /**
   * Gives 0 on a closed cursor, so a closed result and an empty one look the same to callers.
   */
  @Override
  public int getCount() {
    try {
      if (!this.cursor.isClosed())
        return this.cursor.getCount(); 
    } catch (Exception exception) {
      ALLog.w("CursorProxy", exception);
    } 
    return 0;
  }
  
  @Override
  public double getDouble(int columnIndex) {
    try {
      if (!this.cursor.isClosed())
        return this.cursor.getDouble(columnIndex); 
    } catch (Exception exception) {
      ALLog.w("CursorProxy", exception);
    } 
    return 0.0D;
  }
  
  @Override
  public float getFloat(int columnIndex) {
    try {
      if (!this.cursor.isClosed())
        return this.cursor.getFloat(columnIndex); 
    } catch (Exception exception) {
      ALLog.w("CursorProxy", exception);
    } 
    return 0.0F;
  }
  
  @Override
  public int getInt(int columnIndex) {
    try {
      if (!this.cursor.isClosed())
        return this.cursor.getInt(columnIndex); 
    } catch (Exception exception) {
      ALLog.w("CursorProxy", exception);
    } 
    return 0;
  }
  
  @Override
  public long getLong(int columnIndex) {
    try {
      if (!this.cursor.isClosed())
        return this.cursor.getLong(columnIndex); 
    } catch (Exception exception) {
      ALLog.w("CursorProxy", exception);
    } 
    return 0L;
  }
  
  @Override
  public short getShort(int columnIndex) {
    try {
      if (!this.cursor.isClosed())
        return this.cursor.getShort(columnIndex); 
    } catch (Exception exception) {
      ALLog.w("CursorProxy", exception);
    } 
    return 0;
  }
  
  @Override
  public String getString(int columnIndex) {
    try {
      if (!this.cursor.isClosed())
        return this.cursor.getString(columnIndex); 
    } catch (Exception exception) {
      ALLog.w("CursorProxy", exception);
    } 
    return null;
  }
  
  @Override
  public boolean isAfterLast() {
    try {
      if (!this.cursor.isClosed())
        return this.cursor.isAfterLast(); 
    } catch (Exception exception) {
      ALLog.w("CursorProxy", exception);
    } 
    return false;
  }
  
  @Override
  public boolean moveToFirst() {
    try {
      if (!this.cursor.isClosed())
        return this.cursor.moveToFirst(); 
    } catch (Exception exception) {
      ALLog.w("CursorProxy", exception);
    } 
    return false;
  }
  
  /**
   * Gives false on a closed cursor or an error, which ends a usual while (moveToNext()) loop
   * instead of throwing.
   */
  @Override
  public boolean moveToNext() {
    try {
      if (!this.cursor.isClosed())
        return this.cursor.moveToNext(); 
    } catch (Exception exception) {
      ALLog.w("CursorProxy", exception);
    } 
    return false;
  }
}
