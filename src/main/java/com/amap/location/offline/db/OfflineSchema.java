package com.amap.location.offline.db;

import com.amap.location.support.db.IDbHelper;

/**
 * The table of the offline cell cache; a cell is stored once (its id is the key).
 */
public class OfflineSchema {
    public static void create(IDbHelper helper) {
        helper.createTable("CREATE TABLE IF NOT EXISTS LCL (id INTEGER PRIMARY KEY, main INTEGER, lat INTEGER,"
                + " lng INTEGER, acc INTEGER, conf INTEGER, nb TEXT, timestamp INTEGER, frequency INTEGER DEFAULT 0)");
    }
}
