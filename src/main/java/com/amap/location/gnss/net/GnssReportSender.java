/*
 * Packs a solve result, its reference fixes and, optionally, the raw measurements into one JSON
 * object and hands its bytes to UpTunnel under the soft or drift block number. Both report methods
 * share base for the common fields and then add their own. A JSONException while building is
 * logged and nothing is sent.
 */
package com.amap.location.gnss.net;

import com.amap.location.gnss.algo.core.AmapGnssMeasurementsEvent;
import com.amap.location.gnss.algo.core.GnssFixResult;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Uploads the soft-GNSS (block 100714) and drift-check (block 100715) results as JSON through the
 * up-tunnel, with the raw measurements when they are handed in.
 */
public class GnssReportSender {
    public static final int BLOCK_SOFT = 100714;
    public static final int BLOCK_DRIFT = 100715;

    public static void reportSoft(long time, GnssFixResult result, List<AmapGnssMeasurementsEvent> events,
            boolean indoor, AmapLocation gga, String info, String extra, AmapLocation rmc) {
        try {
            // result must not be null, since base reads its status flags directly and only
            // JSONException is caught.
            JSONObject json = base(time, result, events, gga, info, extra);
            json.put("indoor", indoor);
            if (rmc != null) {
                json.put("rmc", fix(rmc));
            }
            UpTunnel.reportBlockData(BLOCK_SOFT, json.toString().getBytes());
        } catch (JSONException e) {
            ALLog.e("gnssalgo", e);
        }
    }

    public static void reportDrift(long time, GnssFixResult result, List<AmapGnssMeasurementsEvent> events,
            AmapLocation gga, String info, String extra, double chipSpeedNoise) {
        try {
            JSONObject json = base(time, result, events, gga, info, extra);
            // org.json rejects NaN or infinite doubles with a JSONException, so such a noise value
            // drops the whole report.
            json.put("chipSpeedNoise", chipSpeedNoise);
            UpTunnel.reportBlockData(BLOCK_DRIFT, json.toString().getBytes());
        } catch (JSONException e) {
            ALLog.e("gnssdrift", e);
        }
    }

    private static JSONObject base(long time, GnssFixResult result, List<AmapGnssMeasurementsEvent> events,
            AmapLocation gga, String info, String extra) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time", time);
        json.put("info", info == null ? "" : info);
        json.put("extra", extra == null ? "" : extra);
        // Position and velocity flags as a two-element array; for example, [1, 0] is a position
        // without velocity.
        json.put("status", new JSONArray().put(result.statusFlags[0]).put(result.statusFlags[1]));
        json.put("type", result.resultType);
        json.put("sat", result.satCount);
        if (result.location != null) {
            json.put("fix", fix(result.location));
        }
        if (gga != null) {
            json.put("gga", fix(gga));
        }
        // With null events the "raw" key is absent; an event without measurements still appears,
        // with an empty "m".
        if (events != null) {
            JSONArray raw = new JSONArray();
            for (AmapGnssMeasurementsEvent event : events) {
                JSONArray one = new JSONArray();
                if (event.measurementList != null) {
                    for (AmapGnssMeasurement m : event.measurementList) {
                        // Each measurement is written as [constellation, svid, C/N0, received SV
                        // time ns, pseudorange rate, state]; a NaN C/N0 would also throw here.
                        one.put(new JSONArray().put(m.constellationType).put(m.svid).put(m.cn0DbHz)
                                .put(m.receivedSvTimeNanos).put(m.pseudorangeRateMetersPerSecond).put(m.state));
                    }
                }
                raw.put(new JSONObject().put("t", event.unixTimeMillis).put("m", one));
            }
            json.put("raw", raw);
        }
        return json;
    }

    private static JSONArray fix(AmapLocation l) throws JSONException {
        // Fixed order [lat, lon, accuracy, speed, bearing, UTC time], shared by the fix, gga and
        // rmc entries.
        return new JSONArray().put(l.getLatitude()).put(l.getLongitude()).put(l.getAccuracy()).put(l.getSpeed())
                .put(l.getBearing()).put(l.getLocationUtcTime());
    }
}
