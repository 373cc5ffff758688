/*
 * Asks the server for user info about an order through "v1/traffic/track/userinfo/query", always
 * in share mode. buildParams turns the QueryIds entity into the key, id and optional subOrderIds
 * parameters. parseString turns the JSON reply into a UserInfoQueryResult, and fills its
 * userInfoQuery only when errcode is 10000 and data is an object.
 */
package com.amap.sctx.request.userinfo.query;

import android.content.Context;
import android.text.TextUtils;

import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtils;

public class QueryUserInfoRequest extends BaseRequest<QueryIds, UserInfoQueryResult> {


    public QueryUserInfoRequest(Context context, QueryIds entity) {
        super(context, entity);
        isShareMode = true;
        isBinary = false;
    }


    @Override
    public UserInfoQueryResult parseString(String result) throws Throwable {
        UserInfoQueryResult userInfoQueryResult = new UserInfoQueryResult();
        JSONObject rsp = new JSONObject(result);

        int errCode = -1;
        String errMsg  = "";
        String errDetail = "";
        if (rsp.has("errcode") ) {
            errCode = rsp.optInt("errcode");
            errMsg = rsp.optString("errmsg");
            if(rsp.has("errdetail"))
                errDetail = rsp.optString("errdetail");
        }
        userInfoQueryResult.errorCode = errCode;
        userInfoQueryResult.errorMessage = errMsg;
        userInfoQueryResult.errorDetail = errDetail;

        if (userInfoQueryResult.errorCode == 10000) {
            // optString gives "" when data is missing, so the blank check skips the branch in that
            // case; optJSONObject gives null when data is not an object, which the next check
            // catches.
            if(!SCTXUtil.isBlankString(rsp.optString("data"))) {
                JSONObject data = rsp.optJSONObject("data");
                if(data != null) {
                    UserInfoQuery userInfoQuery = SCTXUtil.parseUserInfoQuery(data, false);
                    userInfoQueryResult.userInfoQuery = userInfoQuery;
                }
            }
        }
        return userInfoQueryResult;
    }

    @Override
    public Map<String, String> buildParams() {
        // entity must be non-null, because getOrderId is called on it without any check.
        Map<String, String> params = new HashMap<>(8);
        params.put("key",CryptoUtils.getKey(context));
        params.put("id", entity.getOrderId());
        if(!TextUtils.isEmpty(entity.getSubOrderIds())) {
            params.put("subOrderIds", entity.getSubOrderIds());
        }
        return params;
    }

    @Override
    public String getUri() {
        return "v1/traffic/track/userinfo/query";
    }


}
