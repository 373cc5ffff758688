/*
 * Wraps a status code and a string body as a network Response so upload code can return a fixed
 * result. The body text is held in an UploadResponseBody, and headers are not kept.
 */
package com.amap.sctx.request.alclog.upload.response;

import com.cynetia.network.api.http.response.Response;
import com.cynetia.network.api.http.response.ResponseBody;

import java.util.List;
import java.util.Map;

public class UploadResponse extends Response {

    private final UploadResponseBody body;
    private final int statusCode;

    public UploadResponse(int statusCode, String responseBody) {
        this.statusCode = statusCode;
        this.body = new UploadResponseBody(responseBody);
    }

    @Override
    public ResponseBody getBody() {
        return body;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getHeader(String name) {
        return null;
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        return null;
    }
}
