/*
 * Copies contentType and text out of an AIMMsgContent and turns them into JSON.
 */
package unnamed;

import com.alibaba.android.ark.AIMMsgContent;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageContent {
    public int contentType;
    public String text;

    public static IMMessageContent from(AIMMsgContent content) {
        IMMessageContent result = new IMMessageContent();
        // A null source yields an empty content with type 0 and null text.
        if (content != null) {
            result.contentType = content.contentType;
            result.text = content.text;
        }
        return result;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("contentType", contentType);
        // Null text is written as an empty string, so the key is always present.
        object.put("text", text == null ? "" : text);
        return object;
    }
}
