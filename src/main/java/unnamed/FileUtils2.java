/*
 * Deletes a file at once, or at JVM exit if that fails; null or missing files are ignored.
 */
package unnamed;

import java.io.File;

public final class FileUtils2 {
    public static void delete(File file) {
        if (file != null && file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }
}
