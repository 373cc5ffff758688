/*
 * Wraps the context's AssetManager behind a static factory. open passes the path straight to
 * AssetManager.open, and the caller must close the returned stream.
 */
package com.amap.sctx.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens files from the app's assets.
 */
public class AssetSource {
    private final AssetManager assets;

    private AssetSource(AssetManager assets) {
        this.assets = assets;
    }

    public static AssetSource fromContext(Context context) {
        return new AssetSource(context.getAssets());
    }

    public InputStream open(String path) throws IOException {
        return assets.open(path);
    }
}
