// Stand-in for the navigation engine's computed route: a polyline with length, time and way-point indexes.
package com.autonavi.ae.route;

public class Route {
    private final long pathId;
    private final int strategy;
    private final double[] points;
    private final int[] wayPointIndexes;
    private final int length;
    private final int time;

    /** points holds lat,lon pairs; wayPointIndexes are point indexes of the way points. */
    public Route(long pathId, int strategy, double[] points, int[] wayPointIndexes, int length, int time) {
        this.pathId = pathId;
        this.strategy = strategy;
        this.points = points;
        this.wayPointIndexes = wayPointIndexes;
        this.length = length;
        this.time = time;
    }

    public long getPathId() { return pathId; }
    public int getStrategy() { return strategy; }
    public double[] getPoints() { return points; }
    public int getPointCount() { return points.length / 2; }
    public int[] getWayPointIndexes() { return wayPointIndexes; }
    public int getLength() { return length; }
    public int getTime() { return time; }
}
