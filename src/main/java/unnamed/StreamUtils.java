/*
 * Static helpers for strings and streams. One gives the MD5 digest of UTF-8 text as lowercase hex.
 * One checks a stream's first three bytes for the GIF signature. One reads a stream to its end
 * into a byte array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StreamUtils {

    /** MD5 hex of the text: a key that is safe as a file name. */
    public static String toKey(String text) {
        try {
            // UTF-8 is fixed, so the same text always gives the same 16-byte digest whatever the
            // platform's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The %02x format turns a negative byte into its unsigned two-digit form, for
                // example -1 becomes ff, so the result is always 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The Java platform must provide MD5, so this path surfaces only as an unchecked
            // error.
            throw new IllegalStateException(e);
        }
    }

    /** Reads the first bytes; true when they are a GIF signature. */
    public static boolean isGif(InputStream in) throws IOException {
        byte[] header = new byte[3];
        int n = 0;
        // A single read may return fewer bytes than requested, so the loop keeps reading until all
        // three bytes are filled.
        while (n < header.length) {
            int read = in.read(header, n, header.length - n);
            // A stream that ends before three bytes, including an empty one, is reported as not
            // GIF.
            if (read < 0) {
                return false;
            }
            n += read;
        }
        // The header bytes are consumed and not pushed back, so a caller that still needs the data
        // must reset or reopen the stream.
        return header[0] == 'G' && header[1] == 'I' && header[2] == 'F';
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Reads until -1 in 8 KB chunks and leaves the stream open for the caller to close.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
