package com.amap.sctx.request;

/**
 * A service reply: its error fields and its data.
 */
public class Response2<T> {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
    public T data;
}
