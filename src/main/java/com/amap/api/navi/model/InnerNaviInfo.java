package com.amap.api.navi.model;

/**
 * The position on one of the candidate routes.
 */
public class InnerNaviInfo {
    private long pathId;
    private int curLink;

    public long getPathId() { return pathId; }
    public void setPathId(long pathId) { this.pathId = pathId; }
    public int getCurLink() { return curLink; }
    public void setCurLink(int curLink) { this.curLink = curLink; }
}
