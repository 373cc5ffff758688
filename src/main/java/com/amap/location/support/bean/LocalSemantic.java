package com.amap.location.support.bean;

/**
 * The latest place semantics the host app reported (its source and scene).
 */
public class LocalSemantic {
    public int source;
    public int scene;
}
