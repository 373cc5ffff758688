/*
 * Speaks navigation texts through Android TextToSpeech as one shared instance. After getInstance
 * and init, each typed onGetNavigationText call queues its text, provided the engine reported
 * ready and both speak switches are on. Listeners hear onPlayStart before the text is queued, and
 * onPlayEnd when the engine finishes, fails or stops that utterance; the end is matched to the
 * text by id through pendingTexts. PlayState.innerPlaying mirrors whether an utterance is playing.
 * destroy shuts the engine down and drops the instance, so the next getInstance builds a fresh
 * player.
 */
package com.amap.api.col.nightmode;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.TTSPlayListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's own voice: speaks each navigation text with Android's TextToSpeech while it is
 * registered as a navigation listener (setUseInnerVoice).
 */
public final class InnerTtsPlayer implements AMapNaviListener {
    /**
     * destroy clears this; getInstance and destroy both lock on the class, so they cannot race
     * over it.
     */
    private static InnerTtsPlayer instance;

    private final Context context;
    /**
     * Copy-on-write, so the speech-engine callbacks can iterate over the list while listeners are
     * added or removed on another thread.
     */
    private final List<TTSPlayListener> playListeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each utterance id to its text, because the end callbacks receive only the id. An entry
     * is removed at the first end callback for its id.
     */
    private final Map<String, String> pendingTexts = new ConcurrentHashMap<>();
    private TextToSpeech tts;
    /**
     * Stays false until the engine's init callback reports SUCCESS. speak drops text until then,
     * so texts that arrive right after init are not queued.
     */
    private boolean ready;
    private boolean speakAllowed = true;
    private boolean voiceEnabled = true;
    /**
     * A fraction from 0 to 1, passed to the engine as its volume parameter.
     */
    private float volume = 1.0f;
    /**
     * Counter behind the utterance ids; the first utterance is "navi1".
     */
    private int utteranceId;

    private InnerTtsPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context from the first call wins, and later calls return the same object whatever
     * context they pass.
     */
    public static synchronized InnerTtsPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new InnerTtsPlayer(context);
        }
        return instance;
    }

    /**
     * Repeated calls do nothing while an engine exists. Binding is asynchronous, so ready becomes
     * true only later, inside the listener.
     */
    public void init() {
        if (tts != null) {
            return;
        }
        tts = new TextToSpeech(context, status -> {
            ready = status == TextToSpeech.SUCCESS;
            if (ready) {
                // The Chinese locale is set only after the engine has reported success.
                tts.setLanguage(Locale.CHINA);
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                PlayState.innerPlaying = true;
            }

            @Override
            public void onDone(String id) {
                PlayState.innerPlaying = false;
                notifyPlayEnd(id);
            }

            @Override
            public void onError(String id) {
                PlayState.innerPlaying = false;
                notifyPlayEnd(id);
            }

            // This reports the end but leaves innerPlaying unchanged; stopSpeak and destroy clear
            // that flag themselves after they stop the engine.
            @Override
            public void onStop(String id, boolean interrupted) {
                notifyPlayEnd(id);
            }
        });
    }

    /**
     * Stops and shuts down the engine, clears the listeners and drops the singleton. getInstance
     * afterwards returns a new player, which needs init before it speaks.
     */
    public void destroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        ready = false;
        PlayState.innerPlaying = false;
        playListeners.clear();
        synchronized (InnerTtsPlayer.class) {
            instance = null;
        }
    }

    public void startSpeak() {
        speakAllowed = true;
    }

    /**
     * Also cancels whatever is queued or playing. Only texts that arrive after startSpeak are
     * spoken again.
     */
    public void stopSpeak() {
        speakAllowed = false;
        if (tts != null) {
            tts.stop();
        }
        PlayState.innerPlaying = false;
    }

    public boolean isSpeaking() {
        return tts != null && tts.isSpeaking();
    }

    /** Volume from 0 to 100. */
    public void setSpeakVolume(int volume) {
        // Clamped, then scaled: 150 becomes 1.0, 40 becomes 0.4 and -5 becomes 0.
        this.volume = Math.max(0, Math.min(100, volume)) / 100f;
    }

    public void setVoiceEnabled(boolean enabled) {
        voiceEnabled = enabled;
    }

    public void addTTSPlayListener(TTSPlayListener listener) {
        // The contains check keeps one entry per listener, so each listener hears each event once.
        if (listener != null && !playListeners.contains(listener)) {
            playListeners.add(listener);
        }
    }

    public void removeTTSPlayListener(TTSPlayListener listener) {
        playListeners.remove(listener);
    }

    private void speak(String text) {
        // Text is dropped silently, with no listener told, when the engine is missing or not
        // ready, when either switch is off, or when the text is null or empty.
        if (tts == null || !ready || !speakAllowed || !voiceEnabled || text == null || text.isEmpty()) {
            return;
        }
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
        // Listeners hear the start when the text is queued. With QUEUE_ADD that can be before
        // earlier texts have finished playing.
        for (TTSPlayListener l : playListeners) {
            l.onPlayStart(text);
        }
        String id = "navi" + (++utteranceId);
        pendingTexts.put(id, text);
        // QUEUE_ADD appends the text behind utterances still playing instead of cutting them off.
        tts.speak(text, TextToSpeech.QUEUE_ADD, params, id);
    }

    private void notifyPlayEnd(String id) {
        // remove makes the end report happen only once per utterance, even if the engine sends
        // several end callbacks for one id; unknown or null ids are ignored.
        String text = id == null ? null : pendingTexts.remove(id);
        if (text == null) {
            return;
        }
        for (TTSPlayListener l : playListeners) {
            l.onPlayEnd(text);
        }
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        speak(text);
    }

    /**
     * Only the typed variant speaks; this variant is ignored.
     */
    @Override
    public void onGetNavigationText(String text) {
    }

    /**
     * The player does not use the remaining navigation callbacks.
     */
    @Override public void onInitNaviFailure() { }
    @Override public void onInitNaviSuccess() { }
    @Override public void onStartNavi(int type) { }
    @Override public void onTrafficStatusUpdate() { }
    @Override public void onLocationChange(AMapNaviLocation location) { }
    @Override public void onEndEmulatorNavi() { }
    @Override public void onArriveDestination() { }
    @Override public void onCalculateRouteFailure(int errorCode) { }
    @Override public void onReCalculateRouteForYaw() { }
    @Override public void onReCalculateRouteForTrafficJam() { }
    @Override public void onArrivedWayPoint(int wayID) { }
    @Override public void onGpsOpenStatus(boolean enabled) { }
    @Override public void onNaviInfoUpdate(NaviInfo naviInfo) { }
    @Override public void updateCameraInfo(AMapNaviCameraInfo[] infos) { }
    @Override public void updateIntervalCameraInfo(AMapNaviCameraInfo start, AMapNaviCameraInfo end, int status) { }
    @Override public void onServiceAreaUpdate(AMapServiceAreaInfo[] infos) { }
    @Override public void showCross(AMapNaviCross cross) { }
    @Override public void hideCross() { }
    @Override public void showModeCross(AMapModelCross cross) { }
    @Override public void hideModeCross() { }
    @Override public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] background, byte[] recommended) { }
    @Override public void showLaneInfo(AMapLaneInfo laneInfo) { }
    @Override public void hideLaneInfo() { }
    @Override public void onCalculateRouteSuccess(int[] routeIds) { }
    @Override public void notifyParallelRoad(int parallelRoadType) { }
    @Override public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) { }
    @Override public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) { }
    @Override public void updateAimlessModeStatistics(AimLessModeStat stat) { }
    @Override public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) { }
    @Override public void onPlayRing(int type) { }
    @Override public void onCalculateRouteSuccess(AMapCalcRouteResult result) { }
    @Override public void onCalculateRouteFailure(AMapCalcRouteResult result) { }
    @Override public void onNaviRouteNotify(AMapNaviRouteNotifyData data) { }
    @Override public void onGpsSignalWeak(boolean weak) { }
}
