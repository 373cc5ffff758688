/*
 * Parses the TTS part of the cloud configuration into a map from each key under ttsReplaceConfig
 * to a TtsRuleSet. Each TtsRuleSet holds that key's order status numbers and its pattern/replace
 * rules. Parsing runs once in the constructor, and the map stays null when ttsReplaceConfig is
 * absent or the JSON cannot be parsed.
 */
package com.amap.sctx.cloudconfig.bean;

import com.amap.sctx.alclog.util.ALCLogUtils;
import com.amap.sctx.driver.navi.TtsRuleSet;
import com.cynetia.log.SLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverTTSConfig extends BaseCloudConfig {
    private Map<String, TtsRuleSet> ttsReplaceStatusMap;

    public DriverTTSConfig(String json) {
        super(json);
        parseTtsReplaceConfig();
    }

    public Map<String, TtsRuleSet> getTtsReplaceStatusMap() {
        return ttsReplaceStatusMap;
    }

    /**
     * For example,
     * {"ttsReplaceConfig":{"k":{"orderStatus":[1,2],"rules":[{"pattern":"a","replace":"b"}]}}}
     * yields one map entry "k" with order statuses 1 and 2 and one rule whose pattern is a and
     * whose replace is b.
     */
    public void parseTtsReplaceConfig() {
        try {

            JSONObject rootJson = new JSONObject(json);
            JSONObject ttsReplaceConfigJson = rootJson.optJSONObject("ttsReplaceConfig");
            if (null != ttsReplaceConfigJson) {
                Iterator<String> ttsReplaceStatusIterator = ttsReplaceConfigJson.keys();
                // Created before the loop, so an empty ttsReplaceConfig object gives an empty map
                // rather than null.
                ttsReplaceStatusMap = new HashMap<>(6);
                while (ttsReplaceStatusIterator.hasNext()) {
                    String status = ttsReplaceStatusIterator.next();

                    // A key whose value is not a JSON object is skipped and gets no map entry.
                    JSONObject ttsReplaceStatusJsonObject = ttsReplaceConfigJson.optJSONObject(status);
                    if (null != ttsReplaceStatusJsonObject) {
                        TtsRuleSet ttsRuleSet = new TtsRuleSet();

                        JSONArray orderStatusJsonArray = ttsReplaceStatusJsonObject.optJSONArray("orderStatus");
                        if (null != orderStatusJsonArray) {
                            for (int orderStatusIndex = 0; orderStatusIndex < orderStatusJsonArray.length(); orderStatusIndex++) {
                                // Elements that are not numbers become 0 through optInt.
                                int orderStatus = orderStatusJsonArray.optInt(orderStatusIndex);
                                ttsRuleSet.addOrderStatus(orderStatus);
                            }
                        }

                        JSONArray ttsRuleArrayJsonArray = ttsReplaceStatusJsonObject.optJSONArray("rules");
                        if (null != ttsRuleArrayJsonArray) {
                            for (int ttsRuleIndex = 0; ttsRuleIndex < ttsRuleArrayJsonArray.length(); ttsRuleIndex++) {
                                JSONObject ttsRuleJsonObject = ttsRuleArrayJsonArray.optJSONObject(ttsRuleIndex);
                                if (null != ttsRuleJsonObject) {
                                    TtsRuleSet.ReplaceRule replaceRule = new TtsRuleSet.ReplaceRule();
                                    // A missing pattern or replace field becomes an empty string.
                                    replaceRule.pattern = ttsRuleJsonObject.optString("pattern");
                                    replaceRule.replace = ttsRuleJsonObject.optString("replace");
                                    ttsRuleSet.addReplaceRule(replaceRule);
                                }
                            }
                        }

                        ttsReplaceStatusMap.put(status, ttsRuleSet);
                    }
                }
            }
        } catch (JSONException e) {
            // Only the root parse can throw here, since every later read uses the opt methods.
            SLog.e("sctxCloudConfig", "parseCloudConfigError", "解析日志云控配置失败 :" + ALCLogUtils.getExceptionMessage(e));
        }
    }

    @Override
    public String toString() {
        return "{" +
                "ttsReplaceStatusMap=" + ttsReplaceStatusMap +
                '}';
    }
}
