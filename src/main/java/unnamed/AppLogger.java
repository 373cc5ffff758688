/*
 * Static wrappers that pass a tag and a message to Android Log at debug, warn or error level.
 */
package unnamed;

import android.util.Log;

public final class AppLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
