// Stand-in for the map renderer's camera request record.
package com.autonavi.ae.maps;

public class CoreMapOperatorStatus {
    public double mapCenterLon, mapCenterLat;
    public boolean isMapProjectValid, isMapCenterValid, isMapAngleValid, isCameraDegreeValid, isMapLevelValid;
    public float screenAnchorX, screenAnchorY, mapAngle, cameraDegree, mapLevel;
    public int duration;
}
