package com.amap.location.support.db;

/**
 * Opens the SDK's databases by name and version.
 */
public interface IDbManager {
    IDbHelper getDbHelper(String name, int version);
}
