package com.amap.api.col.nightmode;

/**
 * Whether the app's own TTS is in use, and whether it or the inner player is speaking.
 */
public final class PlayState {
    public static volatile boolean customTts = false;
    public static volatile boolean customPlaying = false;
    public static volatile boolean innerPlaying = false;
}
