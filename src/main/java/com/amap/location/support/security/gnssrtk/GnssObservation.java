package com.amap.location.support.security.gnssrtk;

import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;

import java.util.List;

/**
 * One epoch of raw GNSS observations handed to the native RTK / 3D solvers.
 */
public class GnssObservation {
    public long timestamp;
    public AmapGnssClock clock;
    public List<AmapGnssMeasurement> measurements;
}
