package com.amap.location.support.security.gnssrtk;

/**
 * An RTK solution: position and velocity (speed[3] east, speed[4] north) and receiver clock terms.
 */
public class RtkSolM {
    public double[] position = new double[6];
    public double[] speed = new double[6];
    public double[] dtr = new double[6];
    public int stat;
    public int ns;
}
