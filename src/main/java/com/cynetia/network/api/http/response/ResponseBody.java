/*
 * Abstract response body that can be read as bytes, as a String or as an InputStream, with a
 * content length given as a long.
 */
package com.cynetia.network.api.http.response;

import java.io.InputStream;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public abstract class ResponseBody {
    public abstract byte[] getByteData();

    public abstract long getContentLength();

    public abstract InputStream getInputStreamData();

    public abstract String getStringData();
}
