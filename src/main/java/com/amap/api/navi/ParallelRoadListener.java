package com.amap.api.navi;

/**
 * Tells which of two parallel roads the vehicle is on.
 */
public interface ParallelRoadListener {
    void notifyParallelRoad(int parallelRoadType);
}
