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
}
