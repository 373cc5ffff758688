// Stand-in for the navigation engine's native logger (JNI, native stand-in in stubs/native/navicore.c).
package com.autonavi.amap.navicore;

public class AMapNaviLogger {
    public static native void nativeInit();

    public static native long getTreadId();
}
