/*
 * Builds the JSON body of a traffic-event upload from a TrafficAbnormalInfo and an optional
 * picture URL. init must be called before the body is requested. The location points are turned
 * into parallel comma-separated strings, one per measurement, and the body bytes are cached after
 * the first successful build.
 */
package com.amap.api.feedback.core.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.feedback.model.EventLocationInfo;
import com.amap.api.feedback.model.TrafficAbnormalInfo;

import java.util.List;

import org.json.JSONObject;

public class FeedbackRequest extends AbstractBaseRequest {

    private TrafficAbnormalInfo trafficAbnormalInfo;
    private String picUrl;
    /**
     * Caches the body. Once it is set, later changes to the info or the picture URL are not picked
     * up.
     */
    public byte[] mEntities;

    public FeedbackRequest(Context context) {
        super(context);
    }

    /**
     * Must run before getEntityBytes; without it, trafficAbnormalInfo is null and the body build
     * fails inside the try, giving null.
     */
    public void init(TrafficAbnormalInfo trafficAbnormalInfo, String picUrl) {
        this.trafficAbnormalInfo = trafficAbnormalInfo;
        this.picUrl = picUrl;
    }

    @Override
    public String getUri() {
        return "v1/transportation/event/upload";
    }

    @Override
    public String getURL() {
        return super.getURLDomain().append(getUri()).toString();
    }

    @Override
    public byte[] getEntityBytes() {
        if (mEntities != null) {
            return mEntities;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            List<EventLocationInfo> eventLocationInfoList = trafficAbnormalInfo.getEventLocationInfos();
            // An empty point list gives a null body. AMapFeedbackClient already rejects that case
            // before queuing.
            if (eventLocationInfoList == null || eventLocationInfoList.size() == 0){
                return null;
            }
            StringBuilder gpsXBuilder = new StringBuilder();
            StringBuilder gpsYbuilder = new StringBuilder();
            StringBuilder speedBuilder = new StringBuilder();
            StringBuilder directionBuilder = new StringBuilder();
            StringBuilder gpsTimeBuilder = new StringBuilder();
            StringBuilder accuracyBuilder = new StringBuilder();
            for (EventLocationInfo locationInfo :eventLocationInfoList) {
                // Points without coordinates are skipped in all six lists, so the lists stay the
                // same length and aligned by index.
                if (locationInfo.getLatLng() == null) {
                    continue;
                }
                gpsXBuilder.append(locationInfo.getLatLng().longitude).append(",");
                gpsYbuilder.append(locationInfo.getLatLng().latitude).append(",");
                speedBuilder.append(locationInfo.getSpeed()).append(",");
                directionBuilder.append(locationInfo.getDirection()).append(",");
                gpsTimeBuilder.append(locationInfo.getLocationTime()).append(",");
                accuracyBuilder.append(locationInfo.getAccuracy()).append(",");
            }

            // Removes the trailing comma. If every point was skipped, the builders are empty and
            // deleteCharAt(-1) throws. That is caught below, and the method returns null.
            gpsXBuilder = gpsXBuilder.deleteCharAt(gpsXBuilder.length() - 1);
            gpsYbuilder = gpsYbuilder.deleteCharAt(gpsYbuilder.length() - 1);
            speedBuilder = speedBuilder.deleteCharAt(speedBuilder.length() - 1);
            directionBuilder = directionBuilder.deleteCharAt(directionBuilder.length() - 1);
            gpsTimeBuilder = gpsTimeBuilder.deleteCharAt(gpsTimeBuilder.length() - 1);
            accuracyBuilder = accuracyBuilder.deleteCharAt(accuracyBuilder.length() - 1);

            // For example, two points with longitudes 116.1 and 116.2 give gpsX "116.1,116.2";
            // each other field is lined up by index in the same way.
            jsonObject.put("gpsX", gpsXBuilder.toString());
            jsonObject.put("gpsY", gpsYbuilder.toString());
            jsonObject.put("speed", speedBuilder.toString());
            jsonObject.put("direction", directionBuilder.toString());
            jsonObject.put("gpsTime", gpsTimeBuilder.toString());
            jsonObject.put("accuracy", accuracyBuilder.toString());

            jsonObject.put("mainRoad", trafficAbnormalInfo.getMainRoad());
            jsonObject.put("navi", trafficAbnormalInfo.getOnNavi());
            jsonObject.put("driveway", trafficAbnormalInfo.getDriveway());

            jsonObject.put("eventType", trafficAbnormalInfo.getEventType());
            jsonObject.put("label", trafficAbnormalInfo.getEventLabel());

            if(!TextUtils.isEmpty(trafficAbnormalInfo.getContent())) {
                // Content is cut to its first 256 chars by writing the shorter text back into the
                // caller's info object, so the caller sees the trimmed value afterwards.
                if (trafficAbnormalInfo.getContent().length() > 256) {
                    trafficAbnormalInfo.setContent(trafficAbnormalInfo.getContent().substring(0, 256));
                }
                jsonObject.put("content", trafficAbnormalInfo.getContent());
            }

            // picUrl is left out entirely when the upload did not produce a URL.
            if (!TextUtils.isEmpty(picUrl)){
                jsonObject.put("picUrl", picUrl);
            }
            mEntities = jsonObject.toString().getBytes("utf-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mEntities;
    }
}
