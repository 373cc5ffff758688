/*
 * Computes an HMAC-SHA1 of the data's UTF-8 bytes, keyed by the key's UTF-8 bytes, and returns the
 * 20-byte digest as single-line Base64 text; any failure, a null argument included, comes out as
 * IllegalStateException.
 */
package com.amap.api.feedback.utils;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 签名，结果为 Base64 文本
 */
public class HmacSHA1Signature {
    private static final String ALGORITHM = "HmacSHA1";

    public String computeSignature(String key, String data) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to compute signature", e);
        }
    }
}
