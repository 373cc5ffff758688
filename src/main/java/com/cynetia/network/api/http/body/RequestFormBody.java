/*
 * Form-encoded body with a fixed form content type, whose fields are gathered as key/value pairs.
 */
package com.cynetia.network.api.http.body;

import java.util.HashMap;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class RequestFormBody extends RequestBody {

    private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    /**
     * HashMap keeps one value per key, so adding a key again replaces its value, and iteration
     * order is not insertion order.
     */
    private final Map<String, String> mParams;

    public RequestFormBody() {
        super(CONTENT_TYPE_FORM);
        mParams = new HashMap<>();
    }

    public void addParam(final String key, final String value) {
        mParams.put(key, value);
    }

    public Map<String, String> getParams() {
        return mParams;
    }
}
