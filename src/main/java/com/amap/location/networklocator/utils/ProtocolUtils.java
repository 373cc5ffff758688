/*
 * Links protocol requests and responses to configuration. It builds a ProtocolHeader whose getters
 * read a ProtocolParams. The other static methods give the mode, extra request bytes, response
 * hand-off and tag, each taken from ConfigHolder's current provider or fallback, with a default
 * when that is absent.
 */
package com.amap.location.networklocator.utils;

import com.amap.location.networklocator.ProtocolParams;
import com.amap.location.networklocator.SubLocationListener;
import com.amap.location.networklocator.config.ConfigHolder;
import com.amap.location.networklocator.config.FallbackConfig;
import com.amap.location.networklocator.config.ConfigProvider;
import com.amap.location.protocol.ProtocolHeader;

import org.json.JSONObject;

public class ProtocolUtils {
    /**
     * The anonymous header keeps the params reference and reads its fields at each call, so later
     * changes to params show through.
     */
    public static ProtocolHeader createProtocolParams(final ProtocolParams params) {
        return new ProtocolHeader() {
            @Override
            public String getProductId() {
                return params.productId;
            }

            @Override
            public String getProductVersion() {
                return params.productVersion;
            }

            @Override
            public String getChannel() {
                return params.channel;
            }

            @Override
            public String getDeviceId() {
                return params.deviceId;
            }

            @Override
            public String getTag() {
                // The tag is the provider's version, or null when no provider is set.
                return ProtocolUtils.getTag();
            }

            @Override
            public String getUserId() {
                return params.userId;
            }

            @Override
            public String getSessionId() {
                return params.sessionId;
            }

            @Override
            public boolean isCompressed() {
                return params.compressed;
            }

            @Override
            public boolean isEncrypted() {
                // Encryption comes from the static SubLocationListener.encrypted flag, read at
                // call time, not from params.
                return SubLocationListener.encrypted;
            }

            @Override
            public boolean isDebug() {
                return params.debug;
            }
        };
    }

    /**
     * The mode comes from the fallback config, with 3 when none is set.
     */
    public static int getMode() {
        FallbackConfig config = ConfigHolder.getFallback();
        if (config != null) {
            return config.getMode();
        }
        return 3;
    }

    /**
     * Silent requests never carry extra bytes. Non-silent ones get the provider's buildRequest
     * output, or null with no provider.
     */
    public static byte[] getExtraBytes(boolean isSilent) {
        if (!isSilent) {
            ConfigProvider providerConfig = ConfigHolder.getProvider();
            if (providerConfig != null) {
                return providerConfig.buildRequest();
            }
        }
        return null;
    }

    /**
     * Hands the response JSON to the provider; with no provider it is dropped.
     */
    public static void appendJson(JSONObject json) {
        ConfigProvider providerConfig = ConfigHolder.getProvider();
        if (providerConfig != null) {
            providerConfig.onResult(json);
        }
    }

    public static String getTag() {
        ConfigProvider providerConfig = ConfigHolder.getProvider();
        return providerConfig != null ? providerConfig.getVersion() : null;
    }
}
