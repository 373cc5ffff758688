// Stand-in for the Xiaomi dim-screen location extension: no vendor service here, so it is never enabled.
package com.amap.location.signal.impl.manu;

public class XiaomiDimLocator {
    public static boolean isEnabled() {
        return false;
    }

    public static void update() {
    }

    public static boolean hasAccuracy() {
        return false;
    }

    public static float getAccuracy() {
        return 0;
    }
}
