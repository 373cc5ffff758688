// Stand-in for the location SDK's native core binding: the JNI entry points of the GNSS/security library, loaded from stubs/native/locationcore.c.
package com.autonavi.jni.location.security;

import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.LinkInfo;
import com.amap.location.support.security.gnssrtk.RtkSolM;

import java.util.List;

public class NativeCore {
    static {
        System.loadLibrary("locationcore");
    }

    public static native int initState();

    public static native int rtknchip(GnssObservation data, long version, double[] result, double[] basePosition,
            int[] totalSlip, double[] ddcp, RtkSolM sol, LinkInfo linkInfo);

    public static native int setupRTKnav(String path);

    public static native int rtkNativeInit();

    public static native void rtkNativeUnInit();

    public static native int get3DMA(GnssObservation data, long timestamp, int[] prn, double[] tow);

    public static native int get3DMA1(GnssObservation data, long timestamp, List<AmapSatellite> satellites,
            long timestamp1, AmapLocation location, long timestamp2, int[] prn, double[] tow);

    public static native void destroy3DMA();

    public static native int sendChipGps(long timestamp, long timestamp1, double latitude, double longitude,
            double altitude, float acc, float varc, float bearing);

    public static native int init3DMA(String path);

    public static native int initIod(String json, double[] var);

    public static native int sendGnssStatus(List<AmapSatellite> satellites, long timestamp);

    public static native void getIod(List<AmapSatellite> satellites, long timestamp, int[] visibleSatellite);

    public static native void getIodByRgm(List<AmapGnssMeasurement> measurements, AmapGnssClock clock, long timestamp,
            double leap, double receiverBias, double filterResiduals, int[] visibleSatellite);

    public static native void inset_iod_2_hmm(long timestamp, int visibleSatellite, int useSatellite);

    public static native long encMac(String mac);

    public static native String gcl(int i, int i2, int i3);

    public static native String saos(String str, String str2, String str3);

    public static native String gwl(String str, int i, int i2, String str2, int i3);

    public static native String xxtAos(String str, String str2, int i);

    public static native byte[] xxt(byte[] data, int i);

    public static native int cd(int i);

    public static native String ce(double d, int i);
}
