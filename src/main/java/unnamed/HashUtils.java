/*
 * Computes MD5 hex digests of strings, encoded as UTF-8, or of byte arrays; null text or any
 * digest failure gives null.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public final class HashUtils {
    private HashUtils() {
    }

    public static String digest(String text) {
        if (text == null) {
            return null;
        }
        return digest(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String digest(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(32);
            for (byte b : d) {
                // Each byte gives two hex digits, high nibble first, and the 0xf mask drops sign
                // extension, so byte 0xA5 (-91) yields "a5".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
