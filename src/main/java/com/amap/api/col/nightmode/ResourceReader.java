package com.amap.api.col.nightmode;

import android.content.Context;

import java.io.IOException;

/**
 * Reads an engine resource file shipped in the assets.
 */
public final class ResourceReader {
    public static byte[] read(Context context, String name) throws IOException {
        return AssetReader.read(context, name);
    }
}
