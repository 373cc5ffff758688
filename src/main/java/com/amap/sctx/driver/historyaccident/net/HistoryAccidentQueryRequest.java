/*
 * Builds and parses one history accident query on top of BaseRequest, using the inherited entity
 * and context. getEntityBytes turns the HistoryAccidentRequest entity into JSON through
 * buildRequestJson, encrypts it with SCTXUtil and caches the result. buildParams adds the encoded
 * key and cipher flag, and getRequestHead marks the body as JSON. parseString maps the response
 * body into a HistoryAccidentWrapper made of HistoryAccidentData entries, each with its
 * HistoryAccidentEventInfo list.
 */
package com.amap.sctx.driver.historyaccident.net;

import android.content.Context;

import com.amap.sctx.driver.historyaccident.HistoryAccidentData;
import com.amap.sctx.driver.historyaccident.HistoryAccidentEventInfo;
import com.amap.sctx.driver.historyaccident.HistoryAccidentWrapper;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.CallLog;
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

public class HistoryAccidentQueryRequest extends BaseRequest<HistoryAccidentRequest, HistoryAccidentWrapper> {

    /**
     * Encrypted request body, filled by the first getEntityBytes call that succeeds and returned
     * as-is afterwards.
     */
    private byte[] entityBytes;
    /**
     * Passed to every SdkLogger.logError call in this class.
     */
    private final boolean logEnabled;

    public HistoryAccidentQueryRequest(Context context,HistoryAccidentRequest mHistoryAccidentRequest, boolean logEnabled) {
        super(context, mHistoryAccidentRequest);
        this.logEnabled = logEnabled;
    }

    @Override
    public HistoryAccidentWrapper parseString(String body) throws Throwable {
        // Only errcode 10000 is treated as success, and it is rewritten to 0 before it reaches the
        // wrapper. Any other code passes through unchanged. For example,
        // {"errcode":500,"errmsg":"x"} yields code 500 and message "x" with no data list.
        JSONObject resp = new JSONObject(body);
        HistoryAccidentWrapper wrapper = new HistoryAccidentWrapper();

        // A missing errcode becomes -1, so a body without one counts as a failure.
        int errorCode = resp.optInt("errcode", -1);
        String errorMsg = resp.optString("errmsg");
        String errorDetail = resp.optString("errdetail");
        wrapper.setErrMsg(errorMsg);
        wrapper.setErrDetail(errorDetail);
        if (errorCode == 10000) {
            JSONArray jsonArray = resp.optJSONArray("data");
            // A missing or empty data array leaves the wrapper's list unset, yet the error code
            // still becomes 0.
            if (null != jsonArray && jsonArray.length() > 0) {
                List<HistoryAccidentData> historyAccidentDataList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, and the exception
                    // leaves parseString through its throws clause.
                    JSONObject dataObj = jsonArray.getJSONObject(i);
                    HistoryAccidentData historyAccidentData = new HistoryAccidentData();
                    historyAccidentData.setEventNum(dataObj.optInt("eventNum"));
                    historyAccidentData.setTraceId(dataObj.optString("traceId"));

                    JSONArray eventDataArray = dataObj.optJSONArray("eventInfos");

                    // Event infos are set only when the array is non-empty, so an entry may carry
                    // no event list at all.
                    if (null != eventDataArray && eventDataArray.length() > 0) {
                        List<HistoryAccidentEventInfo> historyAccidentEventInfoList = new ArrayList<>();
                        for (int j = 0; j < eventDataArray.length(); j++) {
                            JSONObject eventJson = eventDataArray.getJSONObject(j);
                            HistoryAccidentEventInfo historyAccidentEventInfo = new HistoryAccidentEventInfo();
                            // Missing numeric fields default to 0 and a missing roadName defaults
                            // to "", so a zero lng or lat can mean "absent".
                            historyAccidentEventInfo.setEventId(eventJson.optLong("eventId", 0));
                            historyAccidentEventInfo.setUpdateTime(eventJson.optLong("updateTime", 0));
                            historyAccidentEventInfo.setEvtTypeSubId(eventJson.optInt("evtTypeSubId", 0));
                            historyAccidentEventInfo.setRoadName(eventJson.optString("roadName", ""));
                            historyAccidentEventInfo.setStartDate(eventJson.optLong("startDate", 0));
                            historyAccidentEventInfo.setLng(eventJson.optDouble("lng", 0));
                            historyAccidentEventInfo.setLat(eventJson.optDouble("lat", 0));
                            historyAccidentEventInfoList.add(historyAccidentEventInfo);
                        }
                        historyAccidentData.setEventInfos(historyAccidentEventInfoList);
                    }
                    historyAccidentDataList.add(historyAccidentData);
                }
                wrapper.setHistoryAccidentDataList(historyAccidentDataList);
            }
            errorCode = 0;
        }

        wrapper.setErrorCode(errorCode);
        return wrapper;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>(8);
        
            // The key comes from the context through CryptoUtils, and cipher is the fixed value
            // "1".
            params.put("key", CryptoUtils.encodeKey(CryptoUtils.getKey(context)));
        params.put("cipher","1");
        return params;
    }
    
    @Override
    public byte[] getEntityBytes() {
        // Locking on this means concurrent callers build and encrypt the body only once and then
        // share the cached bytes.
        synchronized (this) {
            if(null != entityBytes) {
                return entityBytes;
            }
            String payload = buildRequestJson();
            // A null payload, from a null entity or a JSON error, returns null and caches nothing,
            // so the next call tries again.
            if (null == payload) {
                return null;
            }
            try {
                // Only bytes encrypted from UTF-8 are cached.
                entityBytes = SCTXUtil.encryptPayload(payload.getBytes("utf-8"));
                return entityBytes;
            } catch (Throwable e) {
                SdkLogger.logError(logEnabled,"getEntityBytes 异常！！", LogRecord.create(null, new CallLog(false, "HistoryAccidentQueryHandler", "getEntityBytes")),e);
                // Falls back to the platform default charset, and this result is not cached, so
                // every later call repeats the whole build.
                return  SCTXUtil.encryptPayload(payload.getBytes());
            } 
        }
        
    }

    @Override
    public Map<String, String> getRequestHead() {
        // Adds the header to the map returned by the base class rather than to a copy.
        Map<String, String> requestHead = super.getRequestHead();
        requestHead.put("Content-Type", "application/json");
        return requestHead;
    }

    public String buildRequestJson() {
        // Returns null when entity is null or when any step throws; the exception is logged.
        // startTime and endTime are sent only when both are non-null, while "paths" is always
        // sent, possibly as an empty array. For example, a startTime with a null endTime and two
        // paths gives {"paths":[{...},{...}]} with no times.
        String requestJson = null;
        try {
            if (null != entity) {
                JSONObject jsonObject = new JSONObject();
                if(null != entity.getStartTime() && null != entity.getEndTime()) {
                    jsonObject.put("startTime", entity.getStartTime());
                    jsonObject.put("endTime", entity.getEndTime());
                }
                List<AccidentPath> accidentPathList = entity.getPaths();
                
                JSONArray jsonArray = new JSONArray();
                if(null != accidentPathList && 0 != accidentPathList.size()) {
                    for (int i = 0; i < accidentPathList.size(); ++i) {
                        JSONObject accidentObj = new JSONObject();
                        // Link id text that is not a JSON array throws here, which aborts the
                        // whole body and makes the method return null.
                        accidentObj.put("linkIds" , new JSONArray(accidentPathList.get(i).getLinkIds()));
                        accidentObj.put("traceId" , accidentPathList.get(i).getTraceId());
                        jsonArray.put(accidentObj);
                    }
                }
                jsonObject.put("paths", jsonArray);
                requestJson = jsonObject.toString();
            }
        } catch (Throwable e) {
            SdkLogger.logError(logEnabled,"buildRequestJson 异常！！", LogRecord.create(null, new CallLog(false, "HistoryAccidentQueryHandler", "buildRequestJson")),e);
        }
        return requestJson;
    }

    @Override
    public String getUri() {
        return "v1/transportation/event";
    }
}
