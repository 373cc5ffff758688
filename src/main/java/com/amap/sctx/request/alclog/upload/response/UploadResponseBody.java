/*
 * Serves one stored string as a response body in string, byte, stream and length form. Each form
 * is derived again from the same content on every call.
 */
package com.amap.sctx.request.alclog.upload.response;

import com.cynetia.network.api.http.response.ResponseBody;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class UploadResponseBody extends ResponseBody {

    private String content;

    public UploadResponseBody(String content) {
        this.content = content;
    }

    @Override
    public byte[] getByteData() {
        return content.getBytes();
    }

    @Override
    public long getContentLength() {
        // A null content makes this and the other byte-based methods throw NullPointerException,
        // while getStringData returns null.
        return content.getBytes().length;
    }

    @Override
    public InputStream getInputStreamData() {
        return new ByteArrayInputStream(content.getBytes());
    }

    @Override
    public String getStringData() {
        return content;
    }
}
