package com.amap.sctx.trace;

import java.util.List;

/**
 * Tracks found by a stored-track search, and how many there are.
 */
public class SCTXTraceResult {
    public int counts;
    public List<SCTXTrace> tracks;
}
