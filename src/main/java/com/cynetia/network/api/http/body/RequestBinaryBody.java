/*
 * Request body carrying raw bytes under a content type the caller chooses.
 */
package com.cynetia.network.api.http.body;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class RequestBinaryBody extends RequestBody {

    /**
     * Stores the caller's array reference, so later writes to that array show through getData.
     */
    private final byte[] mData;

    public RequestBinaryBody(final String contentType, final byte[] data) {
        super(contentType);
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
