package com.amap.sctx.request.push.exchange.log;

/**
 * Reply of a command reply.
 */
public class ExchangeReplyResult {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
