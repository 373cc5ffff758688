/*
 * Sends one exchange message to the v1/push/exchange endpoint as an encrypted binary body and
 * turns the JSON reply into an ExchangeResult. The body comes from
 * ExchangeMessageUtil.buildMessageJson on the wrapped message, and the key and cipher query
 * parameters go with it.
 */
package com.amap.sctx.request.push.exchange;

import android.content.Context;

import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.ErrorReporter;

public class ExchangeRequest extends BaseRequest<ExchangeParam, ExchangeResult> {
    // never assigned, so the body is built on every call
    private byte[] cachedEntityBytes = null;

    public ExchangeRequest(Context context, ExchangeParam para) {
        super(context, para);
        this.isBinary = true;
        // A receiver of 0 switches the request into share mode; a null param or message leaves the
        // default.
        if (null != para && null != para.getMessage() && para.getMessage().receiver == 0) {
            this.isShareMode = true;
        }
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> map = new HashMap<String, String>(8);
        map.put("key", CryptoUtils.getKey(context));
        // cipher=1 goes with the encrypted body produced in getEntityBytes.
        map.put("cipher", "1");
        return map;
    }

    @Override
    public String getUri() {
        return "v1/push/exchange";
    }



    @Override
    public byte[] getEntityBytes() {
        // Serializes the message JSON as UTF-8, then encrypts it; any failure is reported and
        // yields null instead of a body.
        synchronized (this) {
            if (null != cachedEntityBytes) {
                return cachedEntityBytes;
            }

            try {
                String messageJson = ExchangeMessageUtil.buildMessageJson(entity.getMessage());
                return SCTXUtil.encryptPayload(messageJson.getBytes("utf-8"));
            } catch (Throwable e) {
                ErrorReporter.report(e,this.getClass().getSimpleName(), "getEntityBytes");
                return null;
            }

        }
    } 


    @Override
    public ExchangeResult parseString(String resp) throws Throwable {
        JSONObject jo = new JSONObject(resp);
        int errcode = -1;
        String errmsg = "";
        String errdetail = "";

        // When errcode is absent the result keeps -1 with an empty message and detail; a present
        // code is passed on unmapped.
        boolean hasErr = jo.has("errcode");
        if (hasErr) {
            errcode = jo.optInt("errcode");
            errmsg = jo.optString("errmsg");
            errdetail = jo.optString("errdetail");
        }
        ExchangeResult result = new ExchangeResult();
        result.errorCode=errcode;
        result.errorMessage=errmsg;
        result.errorDetail=errdetail;
        return result;
    }

}
