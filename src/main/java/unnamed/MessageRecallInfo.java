/*
 * Copies the operator type and code from a recall feature into a small value object and serializes
 * it to JSON under the keys recallType and code. A null feature, or one without an operator type,
 * leaves recallType at RECALL_TYPE_UNKNOWN.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.ark.AIMMsgRecallFeature;
import com.alibaba.android.ark.AIMMsgRecallType;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRecallInfo {

    public RecallType recallType = RecallType.RECALL_TYPE_UNKNOWN;
    public String code;
    
    public MessageRecallInfo(AIMMsgRecallFeature feature) {
        if (feature != null) {
            AIMMsgRecallType type = feature.getOperatorType();
            if (type != null) {
                recallType = RecallType.fromValue(type.getValue());
            }

            code = feature.code;
        }
    }

    /**
     * A null or empty code is written as an empty string. A JSONException is only logged, so a
     * partly filled object can be returned.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("recallType", recallType.getValue());
            String code = TextUtils.isEmpty(this.code) ? "" : this.code;
            object.put("code", code);
        } catch (JSONException e) {
            AppLogger.error("IMMessageRecallFeature", "toJSONObject error: " + e.getMessage());
        }

        return object;
    }

}
