package com.amap.api.col.nightmode;

/**
 * Whether guidance optimisation records are kept.
 */
public final class TbtOptUtil {
    public static volatile boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }
}
