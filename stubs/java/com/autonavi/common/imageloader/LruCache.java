// Stand-in for the host's bitmap memory cache: least recently used bitmaps go first past the byte limit.
package com.autonavi.common.imageloader;

import android.graphics.Bitmap;

public class LruCache {
    private final android.util.LruCache<String, Bitmap> cache;

    public LruCache(int maxBytes) {
        cache = new android.util.LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getAllocationByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void set(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
