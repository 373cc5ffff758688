package com.amap.location.support.uptunnel;

import org.json.JSONObject;

/**
 * The SDK's statistics channel: counters, events, data blocks and logs kept for upload.
 */
public interface IUpTunnel {
    void addCount(int id);

    void reportEvent(int id, byte[] data);

    void reportEvent(int id, byte[] data, int option);

    void reportEvent(int id, byte[] data, String extra);

    void reportEvent(int id, byte[] data, String extra, int option);

    void reportBlockData(int id, byte[] data);

    void reportBlockData(int id, byte[] data, String extra);

    void reportLog(int id, String log);

    long getTableSize(int id);

    void execCMD(JSONObject cmd);

    void uploadLogCmd();
}
