package com.amap.api.navi.core.network;

import android.util.Base64;

import com.amap.api.col.nightmode.NetworkResponse;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Takes the base64 "data" field out of a JSON route answer; null when there is none.
 */
public final class ResultParser {
    public static ParsedResult parse(NetworkResponse response) {
        if (response == null || response.body == null) {
            return null;
        }
        try {
            String data = new JSONObject(new String(response.body, StandardCharsets.UTF_8)).optString("data", null);
            return data == null ? null : new ParsedResult(Base64.decode(data, Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }
}
