/*
 * Plain mutable holder for the settings, identity strings and shared objects that a network
 * locator reads. It has no behaviour of its own, and callers set its public fields directly.
 * cacheEnabled, networkEnabled, flags and cloudParams start with values; the other reference
 * fields start null.
 */
package com.amap.location.networklocator;

import com.amap.location.core.LocationContext;
import com.amap.location.protocol.LocationProtocol;

import org.json.JSONObject;

import java.util.Map;

public class NetworkLocatorConfig {
    public LocationContext cellInfo;
    public LocationRecord lastLocation;
    public ProtocolHolder protocolHolder;

    public boolean enabled;
    public String operator;
    public String carrier;
    public String sessionId;
    public String deviceId;
    public String userAgent;
    public String requestUrl;
    public boolean cacheEnabled = true;
    public boolean networkEnabled = true;

    public String version;
    public String provider;
    public Flags flags = new Flags();

    // identity and settings handed in by the fusion layer
    public String license;
    public String mapKey;
    public String productName;
    public String productVersion;
    public String collVersion;
    public JSONObject productConfig;
    public Map<String, String> defaultParams;
    public LocatorStrategy option;
    public boolean locating;
    public JSONObject cloudParams = new JSONObject();

    /**
     * isValid and isFromCache default to false, while isAllowed defaults to true.
     */
    public static class Flags {
        public boolean isValid;
        public boolean isFromCache;
        public boolean isAllowed = true;
    }

    /**
     * Wrapping the protocol lets every holder of this object see a replacement assigned later.
     */
    public static class ProtocolHolder {
        public LocationProtocol protocol;
    }

}
