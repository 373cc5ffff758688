/*
 * Builds a user-info request from a key and an order id, and parses the JSON reply into an
 * AosUserInfoResult. BaseRequest drives the call, and this class supplies the parameters, the path
 * and the parsing. The result always carries code, message and detail, and it carries adiu only
 * when the data object is present.
 */
package com.amap.sctx.request.aosUserInfo;

import android.content.Context;

import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtils;

public class UserInfoRequest extends BaseRequest<Object, AosUserInfoResult> {
    private String orderId;

    public UserInfoRequest(Context  context, String orderId) {
        super(context);
        isBinary = true;
        this.orderId = orderId;
    }

    @Override
    public AosUserInfoResult parseString(String result) throws Throwable {
        AosUserInfoResult rslt = new AosUserInfoResult();
        JSONObject jObject = new JSONObject(result);
        // These defaults stay when the reply has no errcode, so such a reply yields code -1 with
        // empty message and detail.
        int errorCode = -1;
        String errorMessage = "";
        String errorDetail = "";

        if (jObject.has("errcode")) {
            errorCode = jObject.optInt("errcode");
            errorMessage = jObject.optString("errmsg");
            // errdetail is read only if present, so a reply without it leaves detail as the empty
            // string.
            if (jObject.has("errdetail")) {
                errorDetail = jObject.optString("errdetail");
            }
        }

        rslt.code = errorCode;
        rslt.message = errorMessage;
        rslt.detail = errorDetail;
        if (errorCode == 10000) {
            // The blank check runs on the string form of data. A data value that is a plain string
            // passes the check, but optJSONObject then returns null, and adiu stays unset.
            if (!SCTXUtil.isBlankString(jObject.optString("data"))) {
                JSONObject data = jObject.optJSONObject("data");
                if (data != null) {
                    rslt.adiu = data.optString("adiu");
                }
            }
        }
        return rslt;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> paramMap = new HashMap<>(8);
        paramMap.put("key", CryptoUtils.getKey(context));
        paramMap.put("orderID", orderId);
        return paramMap;
    }

    @Override
    public String getUri() {
        return "v1/aos/route/userinfo";
    }
}
