package com.amap.api.navi;

/**
 * Start and end of each spoken prompt of the inner TTS player.
 */
public interface TTSPlayListener {
    void onPlayStart(String text);

    void onPlayEnd(String text);
}
