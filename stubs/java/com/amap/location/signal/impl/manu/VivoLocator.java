// Stand-in for the vivo location extension: no vendor service here, so it is never enabled.
package com.amap.location.signal.impl.manu;

import android.os.Bundle;

public class VivoLocator {
    public static boolean isEnabled() {
        return false;
    }

    public static void update() {
    }

    public static boolean hasAccuracy() {
        return false;
    }

    public static float getAccuracy(Bundle extras) {
        return 0;
    }
}
