/*
 * Result of a location upload; UploadLocationRequest fills only its inherited error fields.
 */
package com.amap.sctx.request.userinfo.upload;

import com.amap.sctx.request.Response2;

public class UploadResult extends Response2<Object> {
    public UploadResult() {
    }
}
