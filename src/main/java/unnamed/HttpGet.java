package unnamed;

import android.net.Uri;

/**
 * A GET request for an address.
 */
public class HttpGet extends HttpRequest {
    public HttpGet(String url) {
        super(Uri.parse(url), "GET");
    }
}
