/*
 * Wraps an Android SQLiteDatabase behind IDbHelper. initDb must run first: it hands the listener
 * to DbOpenHelper and opens the writable database, and the create, upgrade or downgrade callbacks
 * store the database here before calling the listener, so listener code can already use these
 * methods. Each operation checks isDatabaseReady and returns -1, null or nothing when it is not
 * ready; errors go through handleError, which logs them and turns a missing table into
 * TableNotExistException. Bulk inserts read @Column fields by reflection and run one compiled
 * statement per item inside a transaction.
 */
package com.amap.location.runtime.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.amap.location.runtime.ContextProvider;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.db.TableNotExistException;
import com.amap.location.support.db.annotation.Column;
import com.amap.location.support.log.ALLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class LocationDbHelper implements IDbHelper {
  /**
   * Null until initDb or a DbOpenHelper callback sets it; the query, write and transaction methods
   * refuse it through isDatabaseReady, except insert(List).
   */
  private SQLiteDatabase database;
  
  private DbOpenHelper openHelper;
  
  /**
   * Set by the first SQLiteFullException, so later ones return from handleError without logging;
   * nothing in this class clears it.
   */
  private volatile boolean diskFull = false;
  
  public LocationDbHelper(String name, int version) {
    this.openHelper = new DbOpenHelper(this, name, version);
  }
  
  private <T> void bindAndInsert(SQLiteStatement statement, T item) {
    if (item == null)
      return; 
    try {
      Field[] fields = item.getClass().getDeclaredFields();
      int fieldCount = fields.length;
      for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
        int typeCode;
        Field field = fields[fieldIndex];
        field.setAccessible(true);
        // SQLite bind indices start at 1 and must match the placeholder order from buildInsertSql,
        // which holds when @Column indices run 1, 2, 3 without gaps; a field without @Column
        // throws here and skips the item.
        int columnIndex = field.getAnnotation(Column.class).index();
        Object value = field.get(item);
        String typeName = field.getType().getSimpleName();
        // map the field type to the kind of value to bind
        switch (typeName) {
          default:
            typeCode = -1;
            break;
          case "byte[]":
            typeCode = 0;
            break;
          case "Byte[]":
            typeCode = 1;
            break;
          case "String":
            typeCode = 16;
            break;
          case "Double":
            typeCode = 12;
            break;
          case "Float":
            typeCode = 14;
            break;
          case "Long":
            typeCode = 8;
            break;
          case "Integer":
            typeCode = 6;
            break;
          case "Short":
            typeCode = 10;
            break;
          case "Byte":
            typeCode = 4;
            break;
          case "Boolean":
            typeCode = 2;
            break;
          case "double":
            typeCode = 13;
            break;
          case "float":
            typeCode = 15;
            break;
          case "long":
            typeCode = 9;
            break;
          case "int":
            typeCode = 7;
            break;
          case "short":
            typeCode = 11;
            break;
          case "byte":
            typeCode = 5;
            break;
          case "boolean":
            typeCode = 3;
            break;
        } 
        // Boxed and primitive forms share one branch; a type with no match gets -1 and binds
        // nothing, so on this reused statement that placeholder keeps the previous item's value,
        // or NULL for the first item.
        switch (typeCode) {
          case 0:
            statement.bindBlob(columnIndex, (byte[])value);
            break;
          case 1:
            statement.bindBlob(columnIndex, toPrimitiveBytes((Byte[])value));
            break;
          case 2:
          case 3:
            // A null boxed value throws a NullPointerException here or at toString below, which
            // skips the whole item.
            statement.bindLong(columnIndex, ((Boolean) value).booleanValue() ? 1L : 0L);
            break;
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 10:
          case 11:
            // Integer kinds are widened through their text form: a Short 7 becomes "7" and then
            // 7L.
            statement.bindLong(columnIndex, Long.parseLong(value.toString()));
            break;
          case 12:
          case 13:
          case 14:
          case 15:
            // Floats also go through text, so 0.1f is bound as the double 0.1 rather than as its
            // exact binary widening.
            statement.bindDouble(columnIndex, Double.parseDouble(value.toString()));
            break;
          case 16:
            statement.bindString(columnIndex, (String)value);
            break;
        } 
      } 
      statement.executeInsert();
    } catch (Exception exception) {
      ALLog.w("LocationDbHelper", exception);
    } 
  }
  
  /**
   * Unboxes one element at a time; a null element throws, and bindAndInsert catches that as a
   * skipped item.
   */
  private static byte[] toPrimitiveBytes(Byte[] boxed) {
    byte[] bytes = new byte[boxed.length];
    for (int i = 0; i < boxed.length; i++)
      bytes[i] = boxed[i].byteValue();
    return bytes;
  }
  
  /**
   * Builds the insert text from the column names in index order; for example, table t with {1=a,
   * 2=b} gives "insert into t(a,b) values (?,?)".
   */
  private String buildInsertSql(String table, TreeMap<Integer, String> columns) {
    StringBuffer sqlBuffer = new StringBuffer();
    try {
      StringBuffer placeholders = new StringBuffer();
      sqlBuffer.append("insert into ");
      sqlBuffer.append(table);
      sqlBuffer.append("(");
      Collection<String> collection = columns.values();
      Iterator<String> iterator = collection.iterator();
      while (true) {
        if (iterator.hasNext()) {
          String columnName = iterator.next();
          sqlBuffer.append(columnName);
          sqlBuffer.append(",");
          placeholders.append("?,");
          continue;
        } 
        // Removes the trailing commas left by the loop; with an empty map this deletes the opening
        // parenthesis and then throws on the empty placeholder buffer, so the catch returns
        // "insert into t", which then fails to compile.
        sqlBuffer.deleteCharAt(sqlBuffer.length() - 1);
        placeholders.deleteCharAt(placeholders.length() - 1);
        sqlBuffer.append(") values (");
        sqlBuffer.append(placeholders);
        sqlBuffer.append(")");
        break;
      } 
    } catch (Exception exception) {
      ALLog.w("LocationDbHelper", exception);
    } 
    return sqlBuffer.toString();
  }
  
  private TreeMap<Integer, String> getColumnMap(Class<?> type) {
    TreeMap<Integer, String> treeMap = new TreeMap<Integer, String>();
    try {
      Field[] fields = type.getDeclaredFields();
      int fieldCount = fields.length;
      boolean found = false;
      int i = 0;
      while (i < fieldCount) {
        Field field = fields[i];
        Column column = field.getAnnotation(Column.class);
        if (column != null) {
          treeMap.put(column.index(), column.name());
          found = true;
        } 
        i++;
      } 
      if (!found)
        ALLog.w("LocationDbHelper", "批量插入数据需要使用Column注解"); 
    } catch (Exception exception) {
      ALLog.w("LocationDbHelper", exception);
    } 
    return treeMap;
  }
  
  /**
   * A disk-full error is logged only the first time; a "no such table" message becomes
   * TableNotExistException carrying table, which is null when called from createTable or execSQL;
   * any other error is logged.
   */
  private void handleError(Exception exception, String table) throws TableNotExistException {
    if (exception instanceof SQLiteFullException) {
      if (this.diskFull)
        return; 
      this.diskFull = true;
    } else if (exception instanceof SQLiteException && exception.getMessage().contains("no such table")) {
      ALLog.w("LocationDbHelper", exception);
      throw new TableNotExistException(table);
    } 
    ALLog.w("LocationDbHelper", exception);
  }
  
  private boolean isDatabaseReady() {
    try {
      if (this.database == null) {
        // Logs a stack trace from a new exception so the log shows which caller reached a missing
        // database.
        ALLog.w("LocationDbHelper", ALLog.getStackTraceString(new Exception("database is null")));
        return false;
      } 
      if (!this.database.isOpen()) {
        ALLog.w("LocationDbHelper", ALLog.getStackTraceString(new Exception("database not open")));
        return false;
      } 
      return true;
    } catch (Exception exception) {
      return false;
    } 
  }
  
  /**
   * First builds ContentValues through its declared HashMap constructor, passing values.mValues
   * directly; if reflection fails, it copies each entry by its runtime class instead.
   */
  private ContentValues toContentValues(AmapContentValues values) {
    try {
      Constructor<ContentValues> constructor = ContentValues.class.getDeclaredConstructor(new Class[] { HashMap.class });
      constructor.setAccessible(true);
      return constructor.newInstance(new Object[] { values.mValues });
    } catch (Exception exception) {
      ALLog.w("LocationDbHelper", exception);
      ContentValues contentValues = null;
      try {
        contentValues = new ContentValues();
        Set<String> keys = values.mValues.keySet();
        Iterator<String> iterator = keys.iterator();
        while (true) {
          if (iterator.hasNext()) {
            String key = iterator.next();
            // The copy leaves out keys whose value is null, rather than storing NULL, and also
            // leaves out values of any class not listed below.
            if (values.mValues.get(key) == null)
              continue; 
            Class<?> clazz = values.mValues.get(key).getClass();
            String typeName = clazz.getSimpleName();
            switch (typeName) {
              case "byte[]":
                contentValues.put(key, (byte[])values.mValues.get(key));
                break;
              case "Boolean":
                contentValues.put(key, (Boolean)values.mValues.get(key));
                break;
              case "Byte":
                contentValues.put(key, (Byte)values.mValues.get(key));
                break;
              case "Double":
                contentValues.put(key, (Double)values.mValues.get(key));
                break;
              case "Float":
                contentValues.put(key, (Float)values.mValues.get(key));
                break;
              case "Integer":
                contentValues.put(key, (Integer)values.mValues.get(key));
                break;
              case "Long":
                contentValues.put(key, (Long)values.mValues.get(key));
                break;
              case "Short":
                contentValues.put(key, (Short)values.mValues.get(key));
                break;
              case "String":
                contentValues.put(key, (String)values.mValues.get(key));
                break;
            } 
            continue;
          } 
          break;
        } 
      } catch (Exception exception1) {
        ALLog.w("LocationDbHelper", ALLog.getStackTraceString(exception1));
      } 
      return contentValues;
    } 
  }
  
  /**
   * Does nothing when the database is not ready, and failures are logged rather than thrown, so
   * callers cannot tell whether a transaction began.
   */
  @Override
  public void beginTransaction() {
    try {
      if (isDatabaseReady())
        this.database.beginTransaction(); 
    } catch (Exception exception) {
      ALLog.w("LocationDbHelper", exception);
    } 
  }
  
  /**
   * Closes through the open helper; after that the database reports not open, so isDatabaseReady
   * refuses further calls.
   */
  @Override
  public void close() {
    try {
      if (this.openHelper != null)
        this.openHelper.close(); 
    } catch (Exception exception) {
      ALLog.w("LocationDbHelper", exception);
    } 
  }
  
  /**
   * Errors, including a missing table, are logged and swallowed here.
   */
  @Override
  public void createTable(String sql) {
    try {
      if (isDatabaseReady())
        this.database.execSQL(sql); 
    } catch (Exception exception) {
      try {
        handleError(exception, null);
      } catch (Exception exception1) {}
    } 
  }
  
  /**
   * -1 means not ready or an error, which keeps it apart from 0 rows deleted.
   */
  @Override
  public int delete(String table, String whereClause, String[] whereArgs) {
    try {
      if (isDatabaseReady())
        return this.database.delete(table, whereClause, whereArgs); 
    } catch (Exception exception) {
      try {
        handleError(exception, table);
      } catch (Exception exception1) {}
    } 
    return -1;
  }
  
  @Override
  public void dropTable(String table) {
    try {
      if (isDatabaseReady()) {
        StringBuilder stringBuilder = new StringBuilder();
        // IF EXISTS stops a missing table from being an error; the name is concatenated into the
        // SQL, so it must be a plain table identifier.
        stringBuilder.append("DROP TABLE IF EXISTS ");
        stringBuilder.append(table);
        this.database.execSQL(stringBuilder.toString());
      } 
    } catch (Exception exception) {
      try {
        handleError(exception, table);
      } catch (Exception exception1) {}
    } 
  }
  
  @Override
  public void endTransaction() {
    try {
      if (isDatabaseReady())
        this.database.endTransaction(); 
    } catch (Exception exception) {
      ALLog.w("LocationDbHelper", exception);
    } 
  }
  
  /**
   * A TableNotExistException from handleError is caught here, so a missing table is only logged.
   */
  @Override
  public void execSQL(String sql) {
    try {
      if (isDatabaseReady())
        this.database.execSQL(sql); 
    } catch (Exception exception) {
      try {
        handleError(exception, null);
        return;
      } catch (TableNotExistException tableNotExistException) {
        return;
      } 
    } 
  }
  
  /**
   * Same handling as execSQL(String); bindArgs are bound by SQLite rather than joined into sql.
   */
  @Override
  public void execSQL(String sql, Object[] bindArgs) {
    try {
      if (isDatabaseReady())
        this.database.execSQL(sql, bindArgs); 
    } catch (Exception exception) {
      try {
        handleError(exception, null);
        return;
      } catch (TableNotExistException tableNotExistException) {
        return;
      } 
    } 
  }
  
  /**
   * Counts rows with select count(*) and returns -1 when not ready or on other errors; unlike most
   * methods here, it lets TableNotExistException reach the caller, and the finally closes the
   * cursor on every path.
   */
  @Override
  public long getTotalCount(String table) throws TableNotExistException {
    long count;
    Cursor cursor = null;
    try {
      if (!isDatabaseReady())
        return -1L; 
      SQLiteDatabase db = this.database;
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("select count(*) from ");
      stringBuilder.append(table);
      cursor = db.rawQuery(stringBuilder.toString(), null);
      cursor.moveToFirst();
      count = cursor.getLong(0);
    } catch (Exception exception) {
      handleError(exception, table);
      return -1L;
    } finally {
      if (cursor != null)
        cursor.close(); 
    }
    return count;
  }
  
  /**
   * The listener is set before opening because getWritableDatabase may run onCreate, onUpgrade or
   * onDowngrade, which call it; a failed open is logged and leaves database null unless a callback
   * had already set it.
   */
  @Override
  public void initDb(OnInitDbListener listener) {
    try {
      this.openHelper.setListener(listener);
      this.database = this.openHelper.getWritableDatabase();
    } catch (Exception exception) {
      ALLog.w("LocationDbHelper", "数据库打开失败", exception);
    } 
  }
  
  /**
   * Returns the new row id, or -1 when not ready, on an error, or when SQLiteDatabase.insert
   * itself reports failure.
   */
  @Override
  public long insert(String table, AmapContentValues values) throws TableNotExistException {
    try {
      if (isDatabaseReady())
        return this.database.insert(table, null, toContentValues(values)); 
    } catch (Exception exception) {
      handleError(exception, table);
    } 
    return -1L;
  }
  
  /**
   * Columns come from the first element's class, while bindAndInsert reads each item's own fields.
   * This skips isDatabaseReady: with a null database, beginTransaction throws, handleError logs it
   * and the finally skips endTransaction.
   */
  @Override
  public <T> void insert(String table, List<T> list) throws TableNotExistException {
    if (list == null || list.size() == 0)
      return; 
    try {
      String sql = buildInsertSql(table, getColumnMap(list.get(0).getClass()));
      // One transaction covers the batch: items skipped inside bindAndInsert do not stop it, but
      // an error outside that method, such as SQL that will not compile, reaches the finally
      // without setTransactionSuccessful, and the batch rolls back.
      this.database.beginTransaction();
      SQLiteStatement sQLiteStatement = this.database.compileStatement(sql);
      try {
        for (T t : list)
          bindAndInsert(sQLiteStatement, t); 
      } finally {
        sQLiteStatement.close();
      }
      this.database.setTransactionSuccessful();
    } catch (Exception exception) {
      handleError(exception, table);
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran; its own failure, such as when
      // beginTransaction never succeeded, is logged here.
      if (this.database != null)
        try {
          this.database.endTransaction();
        } catch (Exception exception) {
          ALLog.w("LocationDbHelper", exception);
        }  
    } 
  }
  
  /**
   * conflictAlgorithm is passed straight to SQLiteDatabase, so it takes that class's CONFLICT_
   * constants.
   */
  @Override
  public long insertWithOnConflict(String table, String nullColumnHack, AmapContentValues values, int conflictAlgorithm) throws TableNotExistException {
    try {
      if (isDatabaseReady())
        return this.database.insertWithOnConflict(table, nullColumnHack, toContentValues(values), conflictAlgorithm); 
    } catch (Exception exception) {
      handleError(exception, table);
    } 
    return -1L;
  }
  
  /**
   * The caller owns the returned CursorProxy and must close it; null means not ready or an error.
   */
  @Override
  public IAmapCursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) throws TableNotExistException {
    try {
      if (isDatabaseReady()) {
        Cursor cursor = this.database.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
        return new CursorProxy(cursor);
      } 
    } catch (Exception exception) {
      handleError(exception, table);
    } 
    return null;
  }
  
  /**
   * table is used only for error reporting; the query itself comes from sql.
   */
  @Override
  public IAmapCursor rawQuery(String table, String sql, String[] selectionArgs) throws TableNotExistException {
    try {
      if (isDatabaseReady()) {
        Cursor cursor = this.database.rawQuery(sql, selectionArgs);
        return new CursorProxy(cursor);
      } 
    } catch (Exception exception) {
      handleError(exception, table);
    } 
    return null;
  }
  
  /**
   * Called from the DbOpenHelper callbacks so this helper has a database before
   * getWritableDatabase returns.
   */
  public void setDatabase(SQLiteDatabase database) {
    this.database = database;
  }
  
  @Override
  public void setTransactionSuccessful() {
    try {
      if (isDatabaseReady())
        this.database.setTransactionSuccessful(); 
    } catch (Exception exception) {
      ALLog.w("LocationDbHelper", exception);
    } 
  }
  
  /**
   * Returns the number of rows changed, or -1 when not ready or on an error.
   */
  @Override
  public int update(String table, AmapContentValues values, String whereClause, String[] whereArgs) throws TableNotExistException {
    try {
      if (isDatabaseReady())
        return this.database.update(table, toContentValues(values), whereClause, whereArgs); 
    } catch (Exception exception) {
      handleError(exception, table);
    } 
    return -1;
  }
  
  /**
   * Forwards SQLiteOpenHelper's lifecycle callbacks to the OnInitDbListener after pointing owner
   * at the database being created or migrated.
   */
  public static class DbOpenHelper extends SQLiteOpenHelper {
    private OnInitDbListener listener;
    
    public LocationDbHelper owner;
    
    public DbOpenHelper(LocationDbHelper owner, String name, int version) {
      super(ContextProvider.getContext(), name, null, version);
      this.owner = owner;
    }
    
    /**
     * Listener exceptions are logged and swallowed, so SQLiteOpenHelper treats the create as
     * finished; a null listener, when initDb was not used, fails the same way.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
      try {
        this.owner.setDatabase(database);
        this.listener.onCreate();
      } catch (Exception exception) {
        ALLog.w("LocationDbHelper", ALLog.getStackTraceString(exception));
      } 
    }
    
    /**
     * Overriding onDowngrade sends a version decrease to the listener instead of to
     * SQLiteOpenHelper's default, which throws.
     */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      try {
        this.owner.setDatabase(database);
        this.listener.onDowngrade(oldVersion, newVersion);
      } catch (Exception exception) {
        ALLog.w("LocationDbHelper", ALLog.getStackTraceString(exception));
      } 
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      try {
        this.owner.setDatabase(database);
        this.listener.onUpgrade(oldVersion, newVersion);
      } catch (Exception exception) {
        ALLog.w("LocationDbHelper", ALLog.getStackTraceString(exception));
      } 
    }
    
    public void setListener(OnInitDbListener listener) {
      this.listener = listener;
    }
  }
}
