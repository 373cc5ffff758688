/*
 * Accepts verbose, debug and error messages and discards them; every method body is empty.
 */
package com.amap.sctx.utils;

/**
 * 内部日志，当前不输出任何内容
 */
public class ErrorLogger {

    public static void logVerbose(String content, String msg) {
    }

    public static void logDebug(String content, String msg) {
    }

    public static void logError(String content, String msg) {
    }

    public static void log(String content, String msg) {
        logVerbose(content, msg);
    }

    public static void debug(String content, String msg) {
        logDebug(content, msg);
    }

    public static void info(String content, String msg) {
        logDebug(content, msg);
    }

    public static void error(String content, String msg) {
        logError(content, msg);
    }
}
