/*
 * Body whose content comes from a file path rather than memory; only the path is stored, and the
 * file is not opened here.
 */
package com.cynetia.network.api.http.body;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class RequestStreamBody extends RequestBody {

    private static final String CONTENT_TYPE_STREAM = "application/octet-stream";

    private final String mFilePath;

    public RequestStreamBody(final String filePath) {
        // Falls back to application/octet-stream when the caller gives no content type.
        this(CONTENT_TYPE_STREAM, filePath);
    }

    public RequestStreamBody(final String contentType, final String filePath) {
        super(contentType);
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
