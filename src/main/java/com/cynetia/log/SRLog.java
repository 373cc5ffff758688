/*
 * Same level shortcuts as SLog, but each forwards to ALCLog.realtimeLogWithLevel, so records go to
 * the realtime group "cynetia.taxi" instead of the common one. The file is always an empty string
 * and the line always 0.
 */
package com.cynetia.log;

import com.cynetia.jni.alc.ALCLogLevel;
import com.cynetia.minimap.alc.ALCLog;

public class SRLog {

    /**
     * Three-argument overloads send an empty method name. Records are dropped before ALCLog.init,
     * and while ALCLog.setEnableLog(false) holds, the same switch that silences SLog.
     */
    public static void d(String module, String cls, String content) {
        ALCLog.realtimeLogWithLevel(ALCLogLevel.LOG_DEBUG, module, cls, "", "", 0, content);
    }

    /**
     * Four-argument overloads pass the caller's method name into the recorded entry.
     */
    public static void d(String module, String cls, String method, String content) {
        ALCLog.realtimeLogWithLevel(ALCLogLevel.LOG_DEBUG, module, cls, method, "", 0, content);
    }

    public static void i(String module, String cls, String content) {
        ALCLog.realtimeLogWithLevel(ALCLogLevel.LOG_INFO, module, cls, "", "", 0, content);
    }

    public static void i(String module, String cls, String method, String content) {
        ALCLog.realtimeLogWithLevel(ALCLogLevel.LOG_INFO, module, cls, method, "", 0, content);
    }

    public static void w(String module, String cls, String content) {
        ALCLog.realtimeLogWithLevel(ALCLogLevel.LOG_WARN, module, cls, "", "", 0, content);
    }

    public static void w(String module, String cls, String method, String content) {
        ALCLog.realtimeLogWithLevel(ALCLogLevel.LOG_WARN, module, cls, method, "", 0, content);
    }

    public static void e(String module, String cls, String content) {
        ALCLog.realtimeLogWithLevel(ALCLogLevel.LOG_ERROR, module, cls, "", "", 0, content);
    }

    public static void e(String module, String cls, String method, String content) {
        ALCLog.realtimeLogWithLevel(ALCLogLevel.LOG_ERROR, module, cls, method, "", 0, content);
    }

    public static void f(String module, String cls, String content) {
        ALCLog.realtimeLogWithLevel(ALCLogLevel.LOG_FATAL, module, cls, "", "", 0, content);
    }

    public static void f(String module, String cls, String method, String content) {
        ALCLog.realtimeLogWithLevel(ALCLogLevel.LOG_FATAL, module, cls, method, "", 0, content);
    }
}
