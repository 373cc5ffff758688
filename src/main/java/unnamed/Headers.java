/*
 * Ordered header map: adding an existing name replaces its value but keeps its first position.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP request headers, in the order they were added.
 */
public class Headers {
    private final Map<String, String> values = new LinkedHashMap<>();

    public Headers add(String name, String value) {
        values.put(name, value);
        return this;
    }

    public Headers addAll(Headers headers) {
        values.putAll(headers.values);
        return this;
    }

    public Map<String, String> toMap() {
        // Returns a copy, so changing the returned map leaves these headers unchanged.
        return new LinkedHashMap<>(values);
    }
}
