// Stand-in for the navigation engine's dynamic-info request record.
package com.autonavi.ae.guide;

public class DynamicInfo {
    public int dynamic_scene;
    public String s_poiid, s_typecode, s_adcode, e_poiid, e_typecode, e_adcode, navigation_id;
    public double s_longitude, s_latitude, e_longitude, e_latitude;
    public int car_type, navigation_type, navigation_scene;
    public String[] scenes = new String[0];
    public long[] path_ids = new long[0];
}
