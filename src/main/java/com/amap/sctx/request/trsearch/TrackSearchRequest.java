/*
 * Queries stored tracks by sending a service id, track name, time range and correction options as
 * request parameters to the track search URI, then turns the JSON reply into a TrSearchResult.
 * Parsing always copies errcode, errmsg and errdetail. Only when errcode is 10000 and the data
 * object reports a positive count does it build an SCTXTraceResult holding its tracks and, for
 * each track, its points. This request is non-binary, and the caller supplies its share-mode flag.
 */
package com.amap.sctx.request.trsearch;

import android.content.Context;

import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.trace.SCTXTrace;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.trace.SCTXTraceResult;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CryptoUtils;

public class TrackSearchRequest extends BaseRequest<TrSearchRequest, TrSearchResult> {
    public TrackSearchRequest(Context context, TrSearchRequest request, boolean shareMode) {
        super(context, request);
        this.isBinary = false;
        this.isShareMode = shareMode;
    }

    @Override
    public TrSearchResult parseString(String result) throws Throwable {
        JSONObject jObject = new JSONObject(result);
        int errCode = -1;
        String errMsg = "";
        String errDetail = "";
        if (jObject.has("errcode")) {
            // getInt and getString throw if errcode is not an int or errmsg is missing, and the
            // exception leaves parseString. Only errdetail is optional.
            errCode = jObject.getInt("errcode");
            errMsg = jObject.getString("errmsg");
            if (jObject.has("errdetail")) {
                errDetail = jObject.getString("errdetail");
            }
        }
        TrSearchResult searchResult = new TrSearchResult();
        searchResult.errorCode = errCode;
        searchResult.errorMessage = errMsg;
        searchResult.errorDetail = errDetail;
        // Only errcode 10000 leads to data parsing. Any other code returns just the error fields,
        // with traceResult left unset.
        if (errCode == 10000 && jObject.has("data")) {
            JSONObject obData = jObject.optJSONObject("data");
            if (obData != null) {
                int counts = obData.optInt("counts");
                // A counts value of 0, or a missing one (optInt gives 0), leaves result unset even
                // if a tracks array is present.
                if (counts > 0) {
                    SCTXTraceResult traceResult = new SCTXTraceResult();
                    traceResult.counts = counts;
                    JSONArray traceArr = obData.optJSONArray("tracks");
                    // When counts is positive but tracks is absent or empty, result is still set
                    // with counts and no tracks list.
                    if (traceArr != null) {
                        int traceCount = traceArr.length();
                        if (traceCount > 0) {
                            List<SCTXTrace> tracks = new ArrayList<>();
                            for (int i = 0; i < traceCount; i++) {
                                SCTXTrace sctxTrace = new SCTXTrace();
                                // getJSONObject throws when an element is not an object, and that
                                // aborts the whole parse.
                                JSONObject obTrace = traceArr.getJSONObject(i);
                                if (obTrace != null) {
                                    sctxTrace.setTraceId(obTrace.optInt("trid"));
                                    sctxTrace.setDistance(obTrace.optDouble("distance"));
                                    sctxTrace.setPointCount(obTrace.optInt("counts"));
                                    sctxTrace.setOrderId(obTrace.optString("trname"));
                                    sctxTrace.setTime(obTrace.optLong("time"));
                                    // Points are read only when the track's own counts is
                                    // positive, so a track with counts 0 gets no points even if
                                    // its array has entries.
                                    if (sctxTrace.getPointCount() > 0) {
                                        JSONArray pointArray = obTrace.optJSONArray("points");
                                        if (pointArray != null) {
                                            int ptCount = pointArray.length();
                                            if (ptCount > 0) {
                                                List<SCTXTraceLocation> trPoints = new ArrayList<>();
                                                for (int j = 0; j < ptCount; j++) {
                                                    // optJSONObject returns null for entries that are
                                                    // not objects, and those are skipped, so trPoints
                                                    // can be shorter than ptCount.
                                                    JSONObject ob = pointArray.optJSONObject(j);
                                                    if (ob != null) {
                                                        SCTXTraceLocation trLoc = new SCTXTraceLocation();
                                                        // location arrives as a string and
                                                        // SCTXUtil.parseLatLng converts it.
                                                        trLoc.setLocation(SCTXUtil.parseLatLng(ob.optString("location")));
                                                        trLoc.setLocatetime(ob.optLong("locatetime"));
                                                        trLoc.setDirection(ob.optDouble("direction"));
                                                        trLoc.setHeight(ob.optDouble("height"));
                                                        trLoc.setSpeed(ob.optDouble("speed"));
                                                        trLoc.setAccuracy(ob.optDouble("accuracy"));
                                                        trPoints.add(trLoc);
                                                    }
                                                }
                                                sctxTrace.setPoints(trPoints);
                                            }
                                        }
                                    }
                                    // Each parsed track is added even when it has no points.
                                    tracks.add(sctxTrace);
                                }
                            }
                            traceResult.tracks = tracks;
                        }
                    }
                    searchResult.traceResult = traceResult;
                }
            }
        }
        return searchResult;
    }

    @Override
    public Map<String, String> buildParams() {
        // All values are strings, so numeric entity fields go through String.valueOf; for example,
        // startTime 0 becomes "0".
        Map<String, String> params = new HashMap(8);
        params.put("key",  CryptoUtils.getKey(this.context));
        params.put("sid", this.entity.userId);
        params.put("trname", this.entity.orderId);
        params.put("starttime", String.valueOf(this.entity.startTime));
        params.put("endtime", String.valueOf(this.entity.endTime));
        params.put("recoup", String.valueOf(this.entity.recoup));
        params.put("gap", String.valueOf(this.entity.gap));
        params.put("ispoints", String.valueOf(this.entity.isPoints));
        // allpoints is always "1", independent of the entity.
        params.put("allpoints", "1");
        // Packs four correction settings into one comma-separated value. For example, values 1, 0,
        // 100 and 2 give denoise=1,mapmatch=0,threshold=100,mode=2.
        params.put("correction", "denoise=" + this.entity.denoise + ",mapmatch=" + this.entity.mapMatch + ",threshold=" + this.entity.threshold + ",mode=" + this.entity.mode);
        return params;
    }

    @Override
    public String getUri()
    {
        return "v1/track/terminal/trsearch";
    }
}
