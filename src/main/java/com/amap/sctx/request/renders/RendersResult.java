package com.amap.sctx.request.renders;

/**
 * Reply of a route render query: the error fields and the render data.
 */
public class RendersResult {
    public int errCode;
    public String errMsg;
    public String errDetail;
    public RenderData renderData;
}
