/*
 * Stores bitmaps as PNG files, named by key, in an im_images folder under the app's cache
 * directory, and opens them again as streams. put writes to a temporary file and then renames it
 * over the key.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps saved as PNG files under the app's cache folder, one file a key.
 */
public class DiskImageCache {
    public final File dir;

    public DiskImageCache(Context context) {
        dir = new File(context.getCacheDir(), "im_images");
    }

    public InputStream openStream(String key) {
        File file = new File(dir, key);
        try {
            // Returns null when the file is missing or can't be opened; the caller must close any
            // stream it gets.
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public void put(String key, Bitmap bitmap) throws IOException {
        // The folder is created on the first put and is checked every time after that.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Writing to key.tmp and then renaming means a reader never opens a half-written file
        // under the key itself.
        File tmp = new File(dir, key + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot encode bitmap");
            }
        }
        // If the rename fails, the temporary file is removed and the failure is reported as an
        // IOException.
        if (!tmp.renameTo(new File(dir, key))) {
            FileUtils2.delete(tmp);
            throw new IOException("cannot save " + key);
        }
    }
}
