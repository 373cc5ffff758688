/*
 * Holds the statistics channel in one volatile field. When none is set, getUpTunnel falls back to
 * a built-in channel that writes one info line per record, so callers never get null.
 */
package com.amap.location.sdk.uptunnel;

import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.IUpTunnel;

import org.json.JSONObject;

/**
 * The SDK's statistics channel behind UpTunnelWrapper: the one the program sets, or, until then, one
 * that writes each record to the SDK log.
 */
public class UpTunnelProvider {
    private static volatile IUpTunnel sUpTunnel;

    public static void setUpTunnel(IUpTunnel upTunnel) {
        sUpTunnel = upTunnel;
    }

    /** Whether the program set one. */
    public static boolean isSet() {
        return sUpTunnel != null;
    }

    public static IUpTunnel getUpTunnel() {
        // The field is read once into a local, so the null check and the return see the same value
        // even if another thread sets it in between.
        IUpTunnel t = sUpTunnel;
        return t != null ? t : LOG_TUNNEL;
    }

    private static final IUpTunnel LOG_TUNNEL = new IUpTunnel() {
        // A line is the kind, the id and an optional value joined by colons: addCount(7) logs
        // "count:7", and a 12-byte event with id 3 logs "event:3:12".
        private void log(String kind, int id, Object value) {
            ALLog.i("uptunnel", kind + ":" + id + (value == null ? "" : ":" + value));
        }

        @Override
        public void addCount(int id) {
            log("count", id, null);
        }

        @Override
        public void reportEvent(int id, byte[] data) {
            log("event", id, data == null ? null : data.length);
        }

        // The option and extra arguments of these overloads are dropped; only the id and byte
        // count are logged.
        @Override
        public void reportEvent(int id, byte[] data, int option) {
            reportEvent(id, data);
        }

        @Override
        public void reportEvent(int id, byte[] data, String extra) {
            reportEvent(id, data);
        }

        @Override
        public void reportEvent(int id, byte[] data, String extra, int option) {
            reportEvent(id, data);
        }

        @Override
        public void reportBlockData(int id, byte[] data) {
            log("block", id, data == null ? null : data.length);
        }

        @Override
        public void reportBlockData(int id, byte[] data, String extra) {
            reportBlockData(id, data);
        }

        @Override
        public void reportLog(int id, String text) {
            log("log", id, text);
        }

        // Nothing is stored, so the size is always zero.
        @Override
        public long getTableSize(int id) {
            return 0;
        }

        @Override
        public void execCMD(JSONObject cmd) {
            log("cmd", 0, cmd);
        }

        @Override
        public void uploadLogCmd() {
            log("upload", 0, null);
        }
    };
}
