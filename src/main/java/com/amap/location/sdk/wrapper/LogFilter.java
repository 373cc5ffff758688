/*
 * Forwards error, info, warning and s calls unchanged to the wrapped ILog and discards every d
 * call.
 */
package com.amap.location.sdk.wrapper;

import com.amap.location.support.log.ILog;

public class LogFilter implements ILog {
    /**
     * Each forwarding method dereferences this, so it must be non-null.
     */
    private final ILog logger;

    public LogFilter(ILog logListener) {
        this.logger = logListener;
    }

    // 调试日志不输出
    public void d(String tag, String msg) {
    }

    public void e(String tag, String msg) {
        this.logger.e(tag, msg);
    }

    public void i(String tag, String msg) {
        this.logger.i(tag, msg);
    }

    public void s(String tag, String msg, String extra) {
        this.logger.s(tag, msg, extra);
    }

    public void w(String tag, String msg) {
        this.logger.w(tag, msg);
    }
}
