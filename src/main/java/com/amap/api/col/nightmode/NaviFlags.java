package com.amap.api.col.nightmode;

/**
 * Process-wide state of the navigation core.
 */
public final class NaviFlags {
    public static boolean coreInitialized = false;
    public static boolean coreReady = false;
    public static boolean useInnerVoice = false;
    public static boolean innerVoiceAudioFocus = false;
}
