package com.amap.location.uptunnel.core.db.schema;

/**
 * Tables of the up-tunnel store for records with a payload (event, key_log, log, data_block): record id,
 * payload and time, in the order they came.
 */
public class TableSchema {
    public static String getSchema(String table) {
        return "create table if not exists " + table + " ("
                + "ID integer PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "type integer, value blob, time long"
                + ")";
    }
}
