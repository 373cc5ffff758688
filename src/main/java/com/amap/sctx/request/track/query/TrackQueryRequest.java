/*
 * Queries an order's track from the "v1/traffic/track/query" path. It sends the TrackQueryParams
 * fields as plain parameters and turns the JSON reply into a TrackQueryResult, whose parsed track
 * depends on the entity's sourceType and subId.
 */
package com.amap.sctx.request.track.query;

import android.content.Context;
import android.text.TextUtils;

import com.amap.sctx.SCTXConfig;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtils;

/**
 * 查询轨迹。
 */
public class TrackQueryRequest extends BaseRequest<TrackQueryParams, TrackQueryResult> {

	public TrackQueryRequest(Context context, TrackQueryParams trackParams) {
		super(context, trackParams);
		isBinary = false;
		isSecure = false;
	}

	@Override
	public TrackQueryResult parseString(String result) throws Throwable {
		JSONObject jsonObject = new JSONObject(result);
		int errorCode = -1;
		String errorMsg = "";
		String errorDetail="";
		if (jsonObject.has("errcode")) {
			errorCode = jsonObject.getInt("errcode");
			errorMsg = jsonObject.getString("errmsg");
			if (jsonObject.has("errdetail")) {
				errorDetail = jsonObject.getString("errdetail");
			}
		}
		TrackQueryResult trackResult = new TrackQueryResult();
		trackResult.errorCode = errorCode;
		trackResult.errorMessage = errorMsg;
		trackResult.errorDetail = errorDetail;
		if (errorCode == 0 || errorCode == 10000) {
			if(!SCTXUtil.isBlankString(jsonObject.optString("data"))){
				// getJSONObject throws if data is present but is not a JSON object.
				JSONObject dataObject = jsonObject.getJSONObject("data");
				if (dataObject != null) {
					trackResult.trackQuery = SCTXUtil.parseTrackQuery(dataObject,entity.getSourceType(),entity.getSubId());
				}
			}else {
				// 没有数据时按服务异常处理
				trackResult.errorCode = 2001;
				trackResult.errorMessage = SCTXConfig.getErrorDetail(2001);
			}
		}
		return trackResult;
	}

	@Override
	public Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<>(8);
		params.put("key", CryptoUtils.getKey(context));
		params.put("id", entity.getId());
		params.put("needtraces", entity.getNeedTraces());
		params.put("yawtime", entity.getYawTime());
		params.put("tstime", entity.getTsTime());
		params.put("orderstatus", String.valueOf(entity.getOrderStatus()));
		// String.valueOf sends the text "null" when no update time was given, whereas the other
		// values go into the map as they are.
		params.put("naviPathUpdateTime", String.valueOf(entity.getNaviPathUpdateTime()));
		if(!TextUtils.isEmpty(entity.getSubId())){
			params.put("subId", entity.getSubId());
		}
		return params;
	}

	@Override
	public String getUri() {
		return "v1/traffic/track/query";
	}

}
