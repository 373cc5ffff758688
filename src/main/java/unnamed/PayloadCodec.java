package unnamed;

import java.util.Map;
import java.util.TreeMap;

/**
 * The text a request's parameters are signed over: "k=v" pairs sorted by key, joined with '&'.
 */
public class PayloadCodec {
    public static String buildSignContent(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }
}
