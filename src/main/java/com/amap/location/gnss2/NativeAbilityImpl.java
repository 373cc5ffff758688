/*
 * Adapts the INativeAbility interface onto the static methods of NativeCore, one method per native
 * entry point. Every call is wrapped so that any Throwable, including a failed native link, is
 * logged under TAG and turned into a fallback value instead of reaching the caller. The fallback
 * is 0 for most int methods, -1 for sendChipGps, init3DMA, initIod and sendGnssStatus, and null
 * for String and byte[] results. The six methods that deal with IOD, GNSS status and chip GPS run
 * inside a shared static lock, so no two of them ever run in native code at the same time. The
 * other methods run unsynchronized.
 */
package com.amap.location.gnss2;

import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.security.INativeAbility;
import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.LinkInfo;
import com.amap.location.support.security.gnssrtk.RtkSolM;
import com.autonavi.jni.location.security.NativeCore;

import java.util.List;

public class NativeAbilityImpl implements INativeAbility {

    /**
     * This tag is used for every error log in this class.
     */
    private static final String TAG = "a";
    private static Object LOCK = new Object();// serializes the IOD, GNSS status and chip GPS native calls

    /**
     * A failure returns 0, so a 0 result alone does not show that the native call ran.
     */
    @Override
    public int initState() {
        try {
            return NativeCore.initState();
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return 0;
    }

    @Override
    public int rtknchip(GnssObservation nchipData,long version,double[] nchipResult,double[] baseposition,int[] totalslip,double[]ddcp,RtkSolM rtkSol,LinkInfo linkInfo) {
        try {
            return NativeCore.rtknchip(nchipData,version,nchipResult,baseposition,totalslip,ddcp,rtkSol,linkInfo);
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return 0;
    }

    @Override
    public int setupRTKnav(String path) {
        try {
            return NativeCore.setupRTKnav(path);
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return 0;
    }
    /**
     * On a throw this logs and returns 0, like initState.
     */
    @Override
    public int rtkNativeInit() {
        try {
            return NativeCore.rtkNativeInit();
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return 0;
    }
    /**
     * As a void call, any native failure is only logged. The caller gets no signal that it failed.
     */
    @Override
    public void rtkNativeUnInit() {
        try {
            NativeCore.rtkNativeUnInit();
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }

    }

    /**
     * The prn and tow arrays go straight through. A failure returns 0.
     */
    @Override
    public int get3DMA(GnssObservation amapGnssObservation, long timestamp, int[] prn, double[] tow){
        try {
            return NativeCore.get3DMA(amapGnssObservation, timestamp, prn, tow);
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * Same pattern as get3DMA with the extra satellite list, location and timestamps. A failure
     * returns 0.
     */
    @Override
    public int get3DMA1(GnssObservation amapGnssObservation, long timestamp, List<AmapSatellite> mStatusList, long timestamp1,
                        AmapLocation amapLocation, long timestamp2, int[] prn, double[] tow){
        try {
            return NativeCore.get3DMA1(amapGnssObservation, timestamp, mStatusList, timestamp1,amapLocation,timestamp2,prn,tow);
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * Errors are logged and swallowed.
     */
    @Override
    public void destroy3DMA(){
        try {
            NativeCore.destroy3DMA();
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
    }

    /**
     * Holds LOCK so this call cannot overlap IOD or GNSS-status work. A failure returns -1 rather
     * than 0.
     */
    @Override
    public int sendChipGps(long timestamp, long timestamp1, double latitude, double longitude, double altitude, float acc, float varc, float bearing) {
        synchronized (LOCK) {
            try {
                // Returning from inside the synchronized block still releases LOCK, and so does
                // the catch path.
                return NativeCore.sendChipGps(timestamp,timestamp1,latitude,longitude,altitude,acc,varc,bearing);
            } catch (Throwable e) {
                ALLog.e(TAG, e);
                return -1;
            }
        }
    }

    /**
     * Not under LOCK, unlike initIod. It returns -1 on failure.
     */
    @Override
    public int init3DMA(String path){
        try {
            return NativeCore.init3DMA(path);
        } catch (Throwable e) {
            ALLog.e(TAG, e);
            return -1;
        }
    }

    /**
     * Runs under LOCK and returns -1 on failure. The var array is passed through to native code.
     */
    @Override
    public int initIod(String jsonString,double[] var){
        synchronized (LOCK) {
            try {
                return NativeCore.initIod(jsonString, var);
            } catch (Throwable e) {
                ALLog.e(TAG, e);
                return -1;
            }
        }
    }

    /**
     * Runs under LOCK and returns -1 on failure, so callers can tell a caught error apart from a 0
     * result.
     */
    @Override
    public int sendGnssStatus(List<AmapSatellite> mStatusList, long timestamp) {
        synchronized (LOCK) {
            try {
                return NativeCore.sendGnssStatus(mStatusList, timestamp);
            } catch (Throwable e) {
                ALLog.e(TAG, e);
                return -1;
            }
        }
    }

    /**
     * Runs under LOCK. Because the method is void, a failure is only logged, and visible_satellite
     * keeps whatever contents it had.
     */
    @Override
    public void getIod(List<AmapSatellite> mStatusList, long timestamp , int[] visible_satellite){
        synchronized (LOCK) {
            try {
                NativeCore.getIod(mStatusList, timestamp, visible_satellite);
            } catch (Throwable e) {
                ALLog.e(TAG, e);
            }
        }
    }

    /**
     * Same locking and error handling as getIod, using raw measurements and the clock instead of
     * the status list.
     */
    @Override
    public void getIodByRgm(List<AmapGnssMeasurement> rawMeasurement, AmapGnssClock mClock, long timestamp1,
                            double leap, double receiverbias, double filterResiduals, int[] visible_satellite){
        synchronized (LOCK) {
            try {
                NativeCore.getIodByRgm(rawMeasurement, mClock, timestamp1, leap, receiverbias, filterResiduals, visible_satellite);
            } catch (Throwable e) {
                ALLog.e(TAG, e);
            }
        }
    }

    /**
     * Also runs under LOCK, so this call is serialized with the other IOD methods.
     */
    @Override
    public void inset_iod_2_hmm(long timestamp, int visible_satellite, int use_satellite){
        synchronized (LOCK) {
            try {
                NativeCore.inset_iod_2_hmm(timestamp, visible_satellite, use_satellite);
            } catch (Throwable e) {
                ALLog.e(TAG, e);
            }
        }
    }

    /**
     * Returns 0 on failure. When this is the active native ability, LocationKeyUtil.encodeMac
     * therefore receives 0 rather than its own -1 default, because the Throwable is caught here
     * first.
     */
    @Override
    public long encMac(String mac) {
        try {
            return NativeCore.encMac(mac);
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * Returns null on failure, so callers must handle a null string.
     */
    @Override
    public String gcl(int i, int i2, int i3) {
        try {
            return NativeCore.gcl(i, i2, i3);
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns null on failure.
     */
    @Override
    public String saos(String str, String str2, String str3) {
        try {
            return NativeCore.saos(str, str2, str3);
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns null on failure.
     */
    @Override
    public String gwl(String str, int i, int i2, String str2, int i3) {
        try {
            return NativeCore.gwl(str, i, i2, str2, i3);
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns null on failure.
     */
    @Override
    public String xxtAos(String str, String str2, int i) {
        try {
            return NativeCore.xxtAos(str, str2, i);
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns null on failure rather than an empty array.
     */
    @Override
    public byte[] xxt(byte[] data, int i) {
        try {
            return NativeCore.xxt(data, i);
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns 0 on failure.
     */
    @Override
    public int cd(int i) {
        try {
            return NativeCore.cd(i);
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * Returns null on failure.
     */
    @Override
    public String ce(double d, int i) {
        try {
            return NativeCore.ce(d, i);
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return null;
    }

}
