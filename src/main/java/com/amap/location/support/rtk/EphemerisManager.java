/*
 * Keeps the current ephemeris file's path and name and tells registered listeners about them on
 * each listener's own looper. The first listener added triggers a lookup of the default file under
 * inner storage when no path is known yet. setEphemeris replaces the file and notifies every
 * listener. All state is guarded by the singleton's monitor.
 */
package com.amap.location.support.rtk;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Where the broadcast ephemeris file lies ({@code <inner>/rtk/brdc} unless another is set) and who
 * wants to know: each listener hears the current file when it is added and each new one after.
 */
public class EphemerisManager {
    private static final EphemerisManager INSTANCE = new EphemerisManager();
    /**
     * Each listener maps to the handler made for the looper it registered with. Keys compare by
     * equals and hashCode.
     */
    private final Map<EphemerisListener, AmapHandler> listeners = new HashMap<EphemerisListener, AmapHandler>();
    private String path;
    private String fileName;

    public static EphemerisManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(EphemerisListener listener, AmapLooper looper) {
        // A second add of the same listener is ignored, so its first looper is kept.
        if (listener == null || listeners.containsKey(listener)) {
            return;
        }
        AmapHandler handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        listeners.put(listener, handler);
        // The default file is looked up only while no path is known. If it does not exist, each
        // later add checks again.
        if (path == null) {
            File file = new File(FileUtils.getInnerStoragePath() + "/rtk/brdc");
            if (file.exists()) {
                path = file.getAbsolutePath();
                fileName = file.getName();
            }
        }
        // A new listener hears about a known file at once, so it does not wait for the next
        // setEphemeris.
        if (path != null) {
            notify(listener, handler, path, fileName);
        }
    }

    /**
     * Callbacks already posted to the listener's looper may still arrive after removal.
     */
    public synchronized void removeListener(EphemerisListener listener) {
        listeners.remove(listener);
    }

    /** A new ephemeris file has been written. */
    public synchronized void setEphemeris(String path, String fileName) {
        // The values are stored and sent without checks, so a null path is passed to every
        // listener. A later add then looks for the default file again.
        this.path = path;
        this.fileName = fileName;
        for (Map.Entry<EphemerisListener, AmapHandler> entry : listeners.entrySet()) {
            notify(entry.getKey(), entry.getValue(), path, fileName);
        }
    }

    /**
     * Posting moves onChange onto the listener's looper and out of the synchronized section.
     */
    private static void notify(final EphemerisListener listener, AmapHandler handler, final String path,
            final String fileName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onChange(path, fileName);
            }
        });
    }
}
