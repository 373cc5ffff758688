package unnamed;

import android.util.Base64;

/**
 * Bytes as Base64 text (no line breaks); null gives "".
 */
public class CodecUtil {
    public static String encodeBytes(byte[] bytes) {
        return bytes == null ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
