// Stand-in for the navigation engine's parallel-road record.
package com.autonavi.ae.pos;

public class LocParallelRoads {
    public int status;
}
