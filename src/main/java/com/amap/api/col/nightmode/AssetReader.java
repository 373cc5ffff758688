/*
 * Copies an asset into memory in 8 KB chunks and returns its bytes. The stream is closed by
 * try-with-resources even when reading fails, and an IOException, such as one for a missing asset,
 * reaches the caller.
 */
package com.amap.api.col.nightmode;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole asset file.
 */
public final class AssetReader {
    public static byte[] read(Context context, String assetPath) throws IOException {
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
