/*
 * Runs a forbidden-parking lookup. It turns the ForbidParkingAreaRequest entity into a JSON
 * string, encrypts it once and caches the bytes, adds a JSON content type and key/cipher
 * parameters, and maps the reply into a ForbidParkingAreaResponse. These members override
 * BaseRequest hooks, and the entity, context and isSecure fields used here are inherited from it.
 */
package com.amap.sctx.driver.forbidparkingarea.net;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CryptoUtils;

/**
 * 功能描述: 禁停区域查询的task
 */
public class ForbidParkingAreaRequestTask extends BaseRequest<ForbidParkingAreaRequest, ForbidParkingAreaResponse> {

	private boolean debug;
	/**
	 * Encrypted body cached by getEntityBytes; it stays null until the encryption inside the try
	 * succeeds.
	 */
	private byte[] entityBytes;

	public ForbidParkingAreaRequestTask(Context context, ForbidParkingAreaRequest request, boolean debug) {
		super(context, request);
		this.debug = debug;
		this.isSecure = true;
	}

	/**
	 * 对请求实体进行加密，结果会被缓存
	 *
	 * @return 返回加密的请求实体
	 */
	@Override
	public byte[] getEntityBytes() {
		// Locking on this keeps two threads from building and encrypting the body at the same
		// time, and both then see the same cached bytes.
		synchronized (this) {
			if (entityBytes != null) {
				return entityBytes;
			}
			String content = buildRequestJson();
			if (content == null) {
				// A null body, from a null entity or a JSON failure, is not cached, so a later
				// call tries again.
				return null;
			}
			try {
				entityBytes = SCTXUtil.encryptPayload(content.getBytes("utf-8"));
				return entityBytes;
			} catch (Throwable e) {
				SdkLogger.logError(debug, "getEntityBytes 异常！！", LogRecord.create(null, new CallLog(false,
						"ForbidParkingAreaQueryHandler", "getEntityBytes")), e);
			}
			// Fallback after a failure above: encodes with the platform default charset, does not
			// cache the result, and lets an exception thrown here propagate to the caller.
			return SCTXUtil.encryptPayload(content.getBytes());
		}
	}

	@Override
	public Map<String, String> getRequestHead() {
		Map<String, String> head = super.getRequestHead();
		// Map.put replaces any Content-Type already present in the inherited headers.
		head.put("Content-Type", "application/json");
		return head;
	}

	@Override
	public ForbidParkingAreaResponse parseString(String data) throws Throwable {
		JSONObject json = new JSONObject(data);
		ForbidParkingAreaResponse response = new ForbidParkingAreaResponse();
		// A reply without errcode yields -1.
		int errCode = json.optInt("errcode", -1);
		String msg = json.optString("errmsg");
		String errDetail = json.optString("errdetail");
		response.setErrMsg(msg);
		response.setErrDetail(errDetail);
		// 10000 is the success code and is rewritten to 0 below, so callers test getErrorCode() ==
		// 0; any other code, say 20001, is stored as is and no data is read.
		if (errCode == 10000) {
			JSONObject dataJson = json.optJSONObject("data");
			if (dataJson != null) {
				response.setUuid(dataJson.optString("uuid"));
				JSONArray forbidInfos = dataJson.optJSONArray("forbidInfos");
				// An absent or empty forbidInfos array leaves forbidInfos null rather than an
				// empty list.
				if (forbidInfos != null && forbidInfos.length() > 0) {
					List<ForbidParkingArea> areas = new ArrayList<ForbidParkingArea>();
					for (int i = 0; i < forbidInfos.length(); i++) {
						// getJSONObject throws if an entry is not an object, and parseString lets
						// that propagate.
						JSONObject json1 = forbidInfos.getJSONObject(i);
						ForbidParkingArea area = new ForbidParkingArea();
						area.setForbidType(json1.optInt("forbidType", 0));
						area.setForbidTime(json1.optLong("forbidTime", 0));
						// The key is read as spelled, linkCroos; an empty value leaves the area's
						// points null.
						String linkCross = json1.optString("linkCroos");
						if (!TextUtils.isEmpty(linkCross)) {
							List<LatLng> lls = SCTXUtil.parseLatLngList(linkCross);
							area.setPoints(lls);
						}
						areas.add(area);
					}
					response.setForbidInfos(areas);
				}
			}
			errCode = 0;
		}
		response.setErrorCode(errCode);
		return response;
	}

	public String buildRequestJson() {
		try {
			if (entity != null) {
				JSONObject jsonObject = new JSONObject();
				// Android's JSONObject.put removes the key when the value is null, so a missing
				// order id, linkIds or uuid is left out of the body.
				jsonObject.put("cpOrderId", entity.getCpOrderId());
				LatLng point = entity.getStartPoint();
				if (point != null) {
					jsonObject.put("startLon", point.longitude);
					jsonObject.put("startLat", point.latitude);
				} else {
					// Missing coordinates are sent as the string "0", not as a number.
					jsonObject.put("startLon", "0");
					jsonObject.put("startLat", "0");
				}
				point = entity.getEndPoint();
				if (point != null) {
					jsonObject.put("endLon", point.longitude);
					jsonObject.put("endLat", point.latitude);
				} else {
					jsonObject.put("endLon", "0");
					jsonObject.put("endLat", "0");
				}
				jsonObject.put("currentStatus", entity.getCurrentStatus());
				jsonObject.put("linkIds", entity.getLinkIds());
				jsonObject.put("uuid", entity.getUuid());
				return jsonObject.toString();
			}
		} catch (Throwable ignore) {
		}
		// Returned for a null entity or any exception, such as JSONObject rejecting a NaN
		// coordinate.
		return null;
	}

	@Override
	public Map<String, String> buildParams() {
		Map<String, String> map = new HashMap<String, String>(8);
		map.put("key", CryptoUtils.getKey(context));
		map.put("cipher", "1");
		return map;
	}

	@Override
	public String getUri() {
		return "v1/transportation/forbid/info";
	}
}
