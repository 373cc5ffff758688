/*
 * Converts a string map to a JSONObject; a null map gives an empty object.
 */
package unnamed;

import java.util.HashMap;

import org.json.JSONObject;

public final class JsonUtil {
    public static JSONObject toJson(HashMap<String, String> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }
}
