/*
 * Pairs a log item with an order's tag and code; with a null OrderLogInfo, tag stays null and code
 * stays 0.
 */
package com.amap.sctx.log;

public class LogRecord {
    public String tag;
    public int code;
    public LogItem entry;

    private LogRecord(OrderLogInfo orderLogInfo, LogItem logItem) {
        if (orderLogInfo != null) {
            this.tag = orderLogInfo.tag;
            this.code = orderLogInfo.code;
        }
        this.entry = logItem;
    }

    public static LogRecord create(OrderLogInfo orderLogInfo, LogItem logItem) {
        return new LogRecord(orderLogInfo, logItem);
    }
}
