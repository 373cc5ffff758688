/*
 * Queries a vehicle's recorded track. buildParams turns the TrackQuery entity into query
 * parameters alongside the encoded key. parseString walks the JSON reply from data through tracks
 * to points, building a TrackSummary of TrackSegments of TrackPoints inside a TrackResult. The
 * server's success code is normalized to 0 before being stored.
 */
package com.amap.sctx.request.vehicletrack;

import android.content.Context;
import android.text.TextUtils;

import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CryptoUtils;

public class VehicleTrackRequest extends BaseRequest<TrackQuery, TrackResult> {

    public VehicleTrackRequest(Context context, TrackQuery holder, boolean hasAMapApp) {
        super(context, holder);
        isBinary = true;
    }

    @Override
    public String getUri() {
        return "v1/traffic/track/vehicle/track";
    }

    @Override
    public TrackResult parseString(String body) throws Throwable {
        JSONObject o = new JSONObject(body);
        TrackResult result = new TrackResult();
        // A missing or non-numeric errcode becomes -1, so it can never match the success branch.
        int code = o.optInt("errcode", -1);
        String message = o.optString("errmsg");
        String detail = o.optString("errdetail");
        // Message and detail are stored whatever the code is, so failures still carry the server's
        // explanation.
        result.setMessage(message);
        result.setDetail(detail);
        // Only this exact code leads to parsing data. Any other value is stored unchanged and data
        // stays null.
        if (code == 10000) {
            JSONObject data = o.optJSONObject("data");
            if (data != null) {
                TrackSummary trackSummary = new TrackSummary();
                trackSummary.setDuration(data.optLong("duration"));
                trackSummary.setDistance(data.optLong("distance"));
                trackSummary.setStartTime(data.optLong("startTime"));
                trackSummary.setEndTime(data.optLong("endTime"));
                JSONArray tracks = data.optJSONArray("tracks");
                // An absent or empty tracks array leaves the summary's tracks null rather than an
                // empty list.
                if (tracks != null && tracks.length() > 0) {
                    LinkedList<TrackSegment> segments = new LinkedList<TrackSegment>();
                    for (int i = 0; i < tracks.length(); i++) {
                        // getJSONObject throws if an element is not an object. Because parseString
                        // declares Throwable, that error propagates instead of skipping the
                        // element.
                        JSONObject track = tracks.getJSONObject(i);
                        TrackSegment segment = new TrackSegment();
                        segment.setDuration(track.optLong("duration"));
                        segment.setDistance(track.optLong("distance"));
                        segment.setStartTime(track.optLong("startTime"));
                        segment.setEndTime(track.optLong("endTime"));
                        JSONArray points = track.optJSONArray("points");
                        if (points != null && points.length() > 0) {
                            LinkedList<TrackPoint> pointList = new LinkedList<TrackPoint>();
                            for (int j = 0; j < points.length(); j++) {
                                JSONObject point = points.getJSONObject(j);
                                TrackPoint trackPoint = new TrackPoint();
                                // The raw location string is handed to SCTXUtil.parseLatLng.
                                // Missing numeric fields default to 0 for optLong and NaN for
                                // optDouble.
                                trackPoint.setLocation(SCTXUtil.parseLatLng(point.optString("location")));
                                trackPoint.setLocateTime(point.optLong("locatetime"));
                                trackPoint.setHeight(point.optDouble("height"));
                                trackPoint.setDirection(point.optDouble("direction"));
                                trackPoint.setAccuracy(point.optDouble("accuracy"));
                                trackPoint.setSpeed(point.optDouble("speed"));
                                pointList.add(trackPoint);
                            }
                            segment.setPoints(pointList);
                        }
                        segments.add(segment);
                    }
                    trackSummary.setTracks(segments);
                }
                result.setData(trackSummary);
            }
            // Success is reported to callers as 0, not the server's own code. For example, a reply
            // with errcode 10000 yields a TrackResult whose code is 0.
            code = 0;
        }
        result.setCode(code);
        return result;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> m = new HashMap<String, String>(8);
        String signature = CryptoUtils.getKey(context);
        String encodedSignature = CryptoUtils.encode(signature);
        m.put("key", encodedSignature);
        // Optional filters are added only when non-null and non-empty, so a blank orderId is
        // omitted rather than sent as an empty value.
        if (!TextUtils.isEmpty(entity.getOrderId())) {
            m.put("orderId", entity.getOrderId());
        }

        if (!TextUtils.isEmpty(entity.getVehicleId())) {
            m.put("vehicleId", entity.getVehicleId());
        }

        if (!TextUtils.isEmpty(entity.getOrderStatus())) {
            m.put("orderStatus", entity.getOrderStatus());
        }
        // Both times are always sent. An unset query sends "0" for each.
        m.put("startTime", String.valueOf(entity.getStartTime()));
        m.put("endTime", String.valueOf(entity.getEndTime()));

        return m;
    }

    @Override
    public Map<String, String> getRequestHead() {
        // Starts from the base class headers and overrides only Content-Type, keeping any other
        // headers the parent supplies.
        Map<String, String> m = super.getRequestHead();
        m.put("Content-Type", "application/json");
        return m;
    }
}
