package com.amap.sctx.request.cloudcontrol;

/**
 * Reply of the cloud-control query: the error fields and the decrypted feature-switch config.
 */
public class CloudControlResponse {
    public int code;
    public String message;
    public String detail;
    public CloudInfo cloudInfo;
}
