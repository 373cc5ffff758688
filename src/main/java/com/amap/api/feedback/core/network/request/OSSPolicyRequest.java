/*
 * Request for the upload credentials that FeedbackManager uses before uploading a picture; it sets
 * only its URI on the shared base.
 */
package com.amap.api.feedback.core.network.request;

import android.content.Context;

public class OSSPolicyRequest extends AbstractBaseRequest {

    public OSSPolicyRequest(Context context) {
        super(context);
    }

    @Override
    public String getUri() {
        return "v1/transportation/event/upload/token";
    }

    @Override
    public String getURL() {
        return super.getURLDomain().append(getUri()).toString();
    }

}
