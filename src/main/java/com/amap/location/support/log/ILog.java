package com.amap.location.support.log;

/**
 * Where the SDK's log lines go.
 */
public interface ILog {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void s(String tag, String msg, String extra);
}
