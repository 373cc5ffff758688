/*
 * Declares the entry points into the SDK's native core. They fall into an RTK group with its own
 * init and uninit, a 3D map-aided group started from a path and ended by destroy3DMA, a group
 * built around initIod that also takes satellite status and raw measurements, and a set of string
 * and byte conversions.
 */
package com.amap.location.support.security;

import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.LinkInfo;
import com.amap.location.support.security.gnssrtk.RtkSolM;

import java.util.List;

/**
 * The SDK's native core: RTK and 3D map-aided solutions, indoor/outdoor discern, MAC encoding and the
 * request codecs.
 */
public interface INativeAbility {
    int initState();

    int rtknchip(GnssObservation nchipData, long version, double[] nchipResult, double[] baseposition,
            int[] totalslip, double[] ddcp, RtkSolM rtkSol, LinkInfo linkInfo);

    /**
     * Takes a file path, such as the ephemeris path that EphemerisManager reports.
     */
    int setupRTKnav(String path);

    int rtkNativeInit();

    /**
     * Counterpart of rtkNativeInit.
     */
    void rtkNativeUnInit();

    int get3DMA(GnssObservation observation, long timestamp, int[] prn, double[] tow);

    /**
     * Takes what get3DMA takes plus satellite status, a location and two more timestamps.
     */
    int get3DMA1(GnssObservation observation, long timestamp, List<AmapSatellite> statusList, long timestamp1,
            AmapLocation location, long timestamp2, int[] prn, double[] tow);

    /**
     * Counterpart of init3DMA.
     */
    void destroy3DMA();

    int sendChipGps(long timestamp, long timestamp1, double latitude, double longitude, double altitude, float acc,
            float varc, float bearing);

    int init3DMA(String path);

    /**
     * Takes a JSON string and a double array.
     */
    int initIod(String jsonString, double[] var);

    int sendGnssStatus(List<AmapSatellite> statusList, long timestamp);

    void getIod(List<AmapSatellite> statusList, long timestamp, int[] visibleSatellite);

    /**
     * Works from raw measurements and the clock instead of from satellite status.
     */
    void getIodByRgm(List<AmapGnssMeasurement> rawMeasurement, AmapGnssClock clock, long timestamp, double leap,
            double receiverBias, double filterResiduals, int[] visibleSatellite);

    /**
     * Takes a timestamp with counts of visible and used satellites.
     */
    void inset_iod_2_hmm(long timestamp, int visibleSatellite, int useSatellite);

    /**
     * Maps a MAC address string to a long.
     */
    long encMac(String mac);

    String gcl(int i, int i2, int i3);

    String saos(String str, String str2, String str3);

    String gwl(String str, int i, int i2, String str2, int i3);

    String xxtAos(String str, String str2, int i);

    byte[] xxt(byte[] data, int i);

    int cd(int i);

    String ce(double d, int i);
}
