/*
 * Downloads a URL into a new temporary file whose name starts with the key. It returns the file's
 * absolute path, or null on a non-200 reply or any exception. The connection is disconnected on
 * every path through the finally block.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image to a temporary file.
 */
public class ImageFetcher {
    private static final ImageFetcher instance = new ImageFetcher();

    public static ImageFetcher getInstance() {
        return instance;
    }

    /**
     * @return the path of the downloaded file, or null when the server or the connection fails
     */
    public String download(String url, String key) {
        HttpURLConnection connection = null;
        File out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 15 seconds, which throws and so returns
            // null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // createTempFile needs a prefix of at least three characters, so a shorter key throws
            // and yields null.
            out = File.createTempFile(key, ".img");
            try (InputStream in = connection.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                os.write(StreamUtils.readBytes(in));
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            AppLogger.error("ImageFetcher", "download fail: " + url + ", " + e);
            // Removes a partly written file; out is still null if the failure came before the file
            // was created, and FileUtils2.delete ignores null.
            FileUtils2.delete(out);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
