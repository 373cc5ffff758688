/*
 * Extends the generic HttpRequest with settings for a signed, optionally encrypted request: the
 * response format to accept, the names of parameters to sign, a flag read through isNeedWua, and a
 * nested Option with encryption and common-parameter switches. All state is filled by setters and
 * add methods and read back through getters. Lists and maps start null and are created by the
 * first add call, so their getters return null until then.
 */
package com.cynetia.network.api.http.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public final class AosRequest extends HttpRequest {
    public static final String ACCEPT_TYPE_XML = "xml";
    public static final String ACCEPT_TYPE_JSON = "json";
    public static final String ACCEPT_TYPE_JSONP = "jsonp";
    public static final String ACCEPT_TYPE_BIN = "bin";

    /**
     * Defaults to json; the setter accepts any string, not only the four ACCEPT_TYPE constants.
     */
    private String mDataAcceptType = ACCEPT_TYPE_JSON;
    private List<String> mSignKeys;
    private boolean mNeedWua = false;

    /**
     * Created once per request and final, so callers change options through getOption() rather
     * than replacing the object.
     */
    private final Option mOption = new Option();

    /**
     * Appends keys in the order given and keeps duplicates; a null array does nothing, leaving the
     * list null if nothing was added before.
     */
    public void addSignKey(String... keys) {
        if (keys == null) {
            return;
        }

        if (mSignKeys == null) {
            mSignKeys = new ArrayList<>();
        }

        Collections.addAll(mSignKeys, keys);
    }

    public String getDataAcceptType() {
        return mDataAcceptType;
    }

    public Option getOption() {
        return mOption;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter this request.
     */
    public List<String> getSignKeys() {
        return mSignKeys;
    }

    public boolean isNeedWua() {
        return mNeedWua;
    }

    public void setDataAcceptType(String dataAcceptType) {
        mDataAcceptType = dataAcceptType;
    }

    public void setNeedWua(boolean needWua) {
        mNeedWua = needWua;
    }

    /**
     * Defaults are encryption on, common parameters on, parameters not placed in the query, and no
     * custom or disabled keys.
     */
    @Keep
    @KeepClassMembers
    public static class Option {
        private boolean mNeedEncrypt = true;
        private boolean mNeedCommonParams = true;
        private String mEncryptSignParam;
        private Map<String, String> mCustomCommonParams;
        private List<String> mDisabledCommonKeys;

        /**
         * Public as well as reachable through isCommonParamInQuery and setCommonParamInQuery; both
         * paths read and write this same field.
         */
        public boolean mCommonParamInQuery = false;

        /**
         * Creates the map on first use; a repeated key replaces the earlier value, and since it is
         * a HashMap a null key or value is stored as given.
         */
        public void addCustomCommonParam(String key, String val) {
            if (mCustomCommonParams == null) {
                mCustomCommonParams = new HashMap<>();
            }

            mCustomCommonParams.put(key, val);
        }

        /**
         * Merges the given entries, so keys already present take the incoming values; a null map
         * is ignored and leaves the map uncreated.
         */
        public void addCustomCommonParams(Map<String, String> params) {
            if (params == null) {
                return;
            }

            if (mCustomCommonParams == null) {
                mCustomCommonParams = new HashMap<>();
            }

            mCustomCommonParams.putAll(params);
        }

        public void addDisabledCommonKeys(String... keys) {
            if (keys == null) {
                return;
            }

            if (mDisabledCommonKeys == null) {
                mDisabledCommonKeys = new ArrayList<>();
            }

            Collections.addAll(mDisabledCommonKeys, keys);
        }

        public Map<String, String> getCustomCommonParams() {
            return mCustomCommonParams;
        }

        public List<String> getDisabledCommonKeys() {
            return mDisabledCommonKeys;
        }

        public String getEncryptSignParam() {
            return mEncryptSignParam;
        }

        public boolean isCommonParamInQuery() {
            return mCommonParamInQuery;
        }

        public boolean isNeedCommonParams() {
            return mNeedCommonParams;
        }

        public boolean isNeedEncrypt() {
            return mNeedEncrypt;
        }

        public void setCommonParamInQuery(boolean commonParamInQuery) {
            mCommonParamInQuery = commonParamInQuery;
        }

        public void setEncryptSignParam(String encryptSignParam) {
            mEncryptSignParam = encryptSignParam;
        }

        public void setNeedCommonParams(boolean needCommonParams) {
            mNeedCommonParams = needCommonParams;
        }

        public void setNeedEncrypt(boolean needEncrypt) {
            mNeedEncrypt = needEncrypt;
        }
    }
}
