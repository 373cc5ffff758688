// Stand-in for the Huawei location extension: no vendor service here, so it is never enabled.
package com.amap.location.signal.impl.manu;

public class HuaweiLocator {
    public static boolean isEnabled() {
        return false;
    }

    public static void update() {
    }
}
