/*
 * Lets the network source use its own method names, forwarding each one to the matching
 * SdkLocationStrategy method.
 */
package com.amap.location.fusion.netconfig;

import com.amap.location.fusion.strategy.SdkLocationStrategy;

import org.json.JSONObject;

/**
 * The network locator's strategy under the names the network source uses.
 */
public class NetworkLocatorOption extends SdkLocationStrategy {

    public NetworkLocatorOption(boolean indoorSupported) {
        super(indoorSupported);
    }

    public void setPassiveMode(boolean enable) {
        setPassive(enable);
    }

    public void setSystemWhitelist(boolean enable) {
        setForced(enable);
    }

    public void updateConfig(JSONObject config) {
        // A null config leaves the current timeouts unchanged.
        if (config != null) {
            updateTimeouts(config);
        }
    }

    public void setIndoorState(boolean indoor) {
        updateIndoorStatus(indoor);
    }
}
