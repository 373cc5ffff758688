/*
 * Posts the reply to a pushed exchange command to the command reply endpoint as a plain JSON body
 * of code, msg and cmdId, and parses the service's errcode reply into an ExchangeReplyResult. The
 * three values are copied from the param at construction, and the body built from them is kept
 * after the first call.
 */
package com.amap.sctx.request.push.exchange.log;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtils;

import com.amap.sctx.request.BaseRequest;

public class ExchangeReplyRequest extends BaseRequest<ExchangeReplyParam, ExchangeReplyResult> {

    private int code;
    private String msg;
    private String cmdId;

    private byte[] cachedBody;

    /**
     * The param must be non-null, since its fields are read here.
     */
    public ExchangeReplyRequest(Context context, ExchangeReplyParam param) {
        super(context);
        this.isBinary = true;
        this.code = param.code;
        this.msg = param.msg;
        this.cmdId = param.cmdId;
    }

    @Override
    public ExchangeReplyResult parseString(String resp) throws Throwable  {
        JSONObject jo = new JSONObject(resp);
        int errCode = -1;
        String errMsg = "";
        String errdetail = "";

        boolean hasErr = jo.has("errcode");
        if (hasErr) {
            errCode = jo.optInt("errcode");
            errMsg = jo.optString("errmsg");
            errdetail = jo.optString("errdetail");
        }
        ExchangeReplyResult result = new ExchangeReplyResult();
        // the service reports success as 10000; it is mapped to 0 here
        result.errorCode = errCode == 10000 ? 0  : errCode;
        result.errorMessage = errMsg;
        result.errorDetail = errdetail;
        return result;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> map = new HashMap<String, String>(4);
        map.put("key", CryptoUtils.getKey(context));
        return map;
    }

    @Override
    public byte[] getEntityBytes() {
        try {
            // Built once and reused on later calls. org.json's put with a null value removes the
            // key, so a null msg or cmdId leaves that field out.
            if (null != cachedBody) {
                return cachedBody;
            }

            JSONObject jo = new JSONObject();
            jo.put("code", this.code);
            jo.put("msg", this.msg);
            jo.put("cmdId", this.cmdId);
            // Uses the platform default charset and no encryption, matching the absence of a
            // cipher parameter and the application/json content type.
            cachedBody = jo.toString().getBytes();
            return cachedBody;
        } catch (Throwable e) {
        }

        return null;
    }

    @Override
    public Map<String, String> getRequestHead() {
        Map<String, String> requestHead = super.getRequestHead();
        requestHead.put("Content-Type", "application/json");
        return requestHead;
    }

    @Override
    public String getUri() {
        return "v1/push/exchange/command/reply";
    }

}
