package unnamed;

import java.util.Map;

/**
 * What {@link HttpRequestExecutor} sends: the address, the query or form parameters, the headers and the body.
 */
public interface RequestListener {
    String getURL();

    Map<String, String> getParams();

    Map<String, String> getRequestHead();

    byte[] getEntityBytes();
}
