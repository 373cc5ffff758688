/*
 * Base for every request body: fixes the content type at construction and lets callers set an
 * optional compression type afterwards.
 */
package com.cynetia.network.api.http.body;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public abstract class RequestBody {

    public static final String COMPRESSION_TYPE_GZIP = "gzip";

    private final String mContentType;
    /**
     * Null until setCompressionType is called; COMPRESSION_TYPE_GZIP is the one value named here.
     */
    private String mCompressionType;

    public RequestBody(final String contentType) {
        mContentType = contentType;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getCompressionType() {
        return mCompressionType;
    }

    public void setCompressionType(String compressionType) {
        this.mCompressionType = compressionType;
    }
}
