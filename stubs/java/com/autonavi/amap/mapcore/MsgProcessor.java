// Stand-in for the engine's native start-up (JNI, native stand-in in stubs/native/navicore.c).
package com.autonavi.amap.mapcore;

import android.content.Context;

public class MsgProcessor {
    public static native void nativeInitInfo(Context context, String authInfo, String sdk, String version,
                                             String engineVersion, String param);
}
