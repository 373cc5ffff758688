package com.amap.sctx.request.push.exchange.log;

/**
 * A reply to a pushed command: its result code and message, and the command id.
 */
public class ExchangeReplyParam {
    public int code;
    public String msg;
    public String cmdId;
}
