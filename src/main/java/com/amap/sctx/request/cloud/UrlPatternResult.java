package com.amap.sctx.request.cloud;

/**
 * Reply of the share-API URL whitelist query.
 */
public class UrlPatternResult {
    public int code;
    public String message;
    public String detail;
    public CloudUrlConfig config;
}
