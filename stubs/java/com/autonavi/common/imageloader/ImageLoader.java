// Stand-in for the host's image loader: one memory cache and one background executor per process.
package com.autonavi.common.imageloader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    public enum LoadedFrom { MEMORY, DISK, NETWORK }

    private static ImageLoader instance;

    private final LruCache memoryCache = new LruCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "image-loader");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized ImageLoader with(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public LruCache getMemoryCache() {
        return memoryCache;
    }

    public ExecutorService getExecutorService() {
        return executor;
    }
}
