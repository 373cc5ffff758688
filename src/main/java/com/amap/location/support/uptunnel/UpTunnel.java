package com.amap.location.support.uptunnel;

import org.json.JSONObject;

/**
 * Static access to the installed {@link IUpTunnel}; calls made before one is installed are dropped.
 */
public class UpTunnel {
    private static volatile IUpTunnel sUpTunnel;

    public static void setUpTunnel(IUpTunnel upTunnel) {
        sUpTunnel = upTunnel;
    }

    public static IUpTunnel getUpTunnel() {
        return sUpTunnel;
    }

    public static void addCount(int id) {
        IUpTunnel t = sUpTunnel;
        if (t != null) {
            t.addCount(id);
        }
    }

    public static void reportEvent(int id, byte[] data) {
        IUpTunnel t = sUpTunnel;
        if (t != null) {
            t.reportEvent(id, data);
        }
    }

    public static void reportEvent(int id, byte[] data, int option) {
        IUpTunnel t = sUpTunnel;
        if (t != null) {
            t.reportEvent(id, data, option);
        }
    }

    public static void reportEvent(int id, byte[] data, String extra) {
        IUpTunnel t = sUpTunnel;
        if (t != null) {
            t.reportEvent(id, data, extra);
        }
    }

    public static void reportBlockData(int id, byte[] data) {
        IUpTunnel t = sUpTunnel;
        if (t != null) {
            t.reportBlockData(id, data);
        }
    }

    public static void reportLog(int id, String log) {
        IUpTunnel t = sUpTunnel;
        if (t != null) {
            t.reportLog(id, log);
        }
    }

    public static long getTableSize(int id) {
        IUpTunnel t = sUpTunnel;
        return t != null ? t.getTableSize(id) : 0;
    }

    public static void execCMD(JSONObject cmd) {
        IUpTunnel t = sUpTunnel;
        if (t != null) {
            t.execCMD(cmd);
        }
    }

    public static void uploadLogCmd() {
        IUpTunnel t = sUpTunnel;
        if (t != null) {
            t.uploadLogCmd();
        }
    }
}
