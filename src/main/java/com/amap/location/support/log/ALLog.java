/*
 * Each level reads the installed log once into a local variable, so a concurrent setLog cannot
 * null it between the check and the call. On the fallback path, String.valueOf turns a null
 * message into "null". The Throwable forms add the stack trace text after a newline.
 */
package com.amap.location.support.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The SDK's log: each line goes to the installed {@link ILog}, or to Android's log while none is set.
 */
public class ALLog {
    /**
     * Volatile so that a log set on one thread is seen by all threads.
     */
    private static volatile ILog sLog;

    public static void setLog(ILog log) {
        sLog = log;
    }

    public static void d(String tag, String msg) {
        ILog log = sLog;
        if (log != null) {
            log.d(tag, msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(Throwable t) {
        d("ALLog", getStackTraceString(t));
    }

    public static void i(String tag, String msg) {
        ILog log = sLog;
        if (log != null) {
            log.i(tag, msg);
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        ILog log = sLog;
        if (log != null) {
            log.w(tag, msg);
        } else {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, Throwable t) {
        w(tag, getStackTraceString(t));
    }

    public static void w(String tag, String msg, Throwable t) {
        w(tag, msg + "\n" + getStackTraceString(t));
    }

    public static void e(String tag, String msg) {
        ILog log = sLog;
        if (log != null) {
            log.e(tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable t) {
        e(tag, getStackTraceString(t));
    }

    public static void e(String tag, String msg, Throwable t) {
        e(tag, msg + "\n" + getStackTraceString(t));
    }

    /** A line that is kept for upload (statistics), not only printed. */
    public static void s(String tag, String msg) {
        ILog log = sLog;
        if (log != null) {
            // Passes null as the third argument. Without an installed log, the line is only
            // printed at info level.
            log.s(tag, msg, null);
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            // A null throwable gives an empty string, so the msg forms then log the message
            // followed by a newline.
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        // Flushes so the string writer holds the whole trace before it is read.
        pw.flush();
        return sw.toString();
    }
}
