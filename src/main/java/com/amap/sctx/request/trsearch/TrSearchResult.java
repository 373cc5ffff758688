package com.amap.sctx.request.trsearch;

import com.amap.sctx.trace.SCTXTraceResult;

/**
 * Reply of a stored-track search: the error fields and the tracks found.
 */
public class TrSearchResult {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
    public SCTXTraceResult traceResult;
}
