/*
 * Rewrites navigation voice-prompt text with replacement rules from the cloud config, chosen by
 * driver state and order status. One shared instance re-reads the rule map on every replaceTtsText
 * call and turns the driver state into a status-code key. It then hands the text to the matching
 * TtsRuleSet only when that set lists the given order status; in every other case the text comes
 * back unchanged.
 */
package com.amap.sctx.driver.navi;

import com.amap.sctx.cloudconfig.CloudConfigManager;
import com.amap.sctx.cloudconfig.bean.DriverTTSConfig;
import com.cynetia.log.SLog;

import java.util.Map;

public class DriverTtsReplacer {

    private Map<String, TtsRuleSet> statusRules;

    private DriverTtsReplacer() {
        loadRules();
    }

    /** Takes the rules of the cloud config as it stands now, so a later download applies too. */
    private void loadRules() {
        DriverTTSConfig config = (DriverTTSConfig) CloudConfigManager.getInstance().getCloudConfig("SCTXDriverTTSConfig");
        // A missing config leaves statusRules null, which replaceTtsText treats as having no rules
        // at all.
        statusRules = config == null ? null : config.getTtsReplaceStatusMap();
        if (config != null) {
            SLog.i("sctxCloudConfig", "SCTXDriverTTSConfig", "cacheConfig", config.toString());
        }
    }

    public static class InstanceHolder {
        /**
         * Built when InstanceHolder is first touched, so the first config read happens on the
         * first getInstance call.
         */
        private static final DriverTtsReplacer instance = new DriverTtsReplacer();

        public static DriverTtsReplacer getInstance() {
            return instance;
        }
    }

    public static DriverTtsReplacer getInstance() {
        return InstanceHolder.getInstance();
    }


    public String replaceTtsText(int driverState, String ttsText, int orderStatus) {
        loadRules();
        String stateStr = statusCode(driverState);
        if (statusRules == null || !statusRules.containsKey(stateStr)) {
            return ttsText;
        }
        TtsRuleSet ruleSet = statusRules.get(stateStr);
        if (ruleSet == null || !ruleSet.hasOrderStatus(orderStatus)) {
            return ttsText;
        }

        return ruleSet.replaceText(ttsText);
    }

    /**
     * For example, state 2 gives key "3016" and state 5 gives "99999". Any state outside 1 to 6
     * gives the empty string, which finds rules only if the map holds an empty key.
     */
    private String statusCode(int driverState) {
        String statusCode;
        switch (driverState) {
            case 2:
                statusCode = "3016";
                break;
            case 3:
                statusCode = "3017";
                break;
            case 4:
                statusCode = "-200";
                break;
            case 1:
                statusCode = "0";
                break;
            case 6:
                statusCode = "3004";
                break;
            case 5:
                statusCode = "99999";
                break;
            default:
                statusCode = "";
                break;
        }

        return statusCode;
    }
}
