package com.amap.api.navi.model;

/**
 * The paths of one calculation, with the id of the calculation.
 */
public class AMapNaviPathGroup {
    private final NaviPath[] paths;
    private final long pathId;

    public AMapNaviPathGroup(NaviPath[] paths, long pathId) {
        this.paths = paths;
        this.pathId = pathId;
    }

    public NaviPath[] getPaths() {
        return paths;
    }

    public int getPathCount() {
        return paths == null ? 0 : paths.length;
    }

    public long getPathId() {
        return pathId;
    }
}
