// Stand-in for the other makers' location extensions: no such device here.
package com.amap.location.signal.impl.manu;

public class OtherManuLocator {
    public static boolean isTargetDevice() {
        return false;
    }

    public static boolean isEnabled() {
        return false;
    }

    public static void update() {
    }
}
