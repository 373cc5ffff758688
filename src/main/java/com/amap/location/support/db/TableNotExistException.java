package com.amap.location.support.db;

/**
 * The table a statement names is not in the database.
 */
public class TableNotExistException extends Exception {
    public TableNotExistException(String table) {
        super("no such table: " + table);
    }
}
