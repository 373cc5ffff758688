package com.amap.location.support.common;

/**
 * A broadcast the SDK listens for, and the extras it wants from it.
 */
public interface IBroadcastListener {
    String getAction();

    String getStringExtraKey();

    String getLongExtraKey();

    String getBooleanExtraKey();

    String getBroadcastPermission();

    void onReceive(String action, String stringExtra, long longExtra, boolean booleanExtra);
}
