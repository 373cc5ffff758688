/*
 * Callbacks from initDb for first creation or a version change either way.
 */
package com.amap.location.support.db;

public interface OnInitDbListener {
    void onCreate();

    void onUpgrade(int oldVersion, int newVersion);

    void onDowngrade(int oldVersion, int newVersion);
}
