// Stand-in for the GIF drawable library (its decoder is native, Android-only): keeps the GIF bytes it was given and draws nothing.
package pl.droidsonroids.gif;

import java.io.IOException;

public class GifDrawable {
    public final byte[] bytes;

    public GifDrawable(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length < 6 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
            throw new IOException("not a GIF");
        }
        this.bytes = bytes;
    }
}
