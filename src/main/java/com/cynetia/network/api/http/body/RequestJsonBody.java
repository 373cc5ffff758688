/*
 * Body holding a prebuilt JSON string sent as application/json; the string is stored as given, not
 * parsed or checked.
 */
package com.cynetia.network.api.http.body;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class RequestJsonBody extends RequestBody {

    private static final String CONTENT_TYPE_JSON = "application/json";

    private final String mJson;

    public RequestJsonBody(final String json) {
        super(CONTENT_TYPE_JSON);
        mJson = json;
    }

    public String getJson() {
        return mJson;
    }
}
