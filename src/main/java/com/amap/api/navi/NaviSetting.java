package com.amap.api.navi;

import android.content.Context;

import com.amap.api.navi.core.NaviEngine;

/**
 * Session settings that go straight to the engine.
 */
public class NaviSetting {
    private Context context;
    private NaviEngine engine;

    public NaviSetting(Context context, NaviEngine engine) {
        this.context = context;
        this.engine = engine;
    }

    /** The passenger device id of a shared ride, or null to clear it. */
    public void setPassengerAdiu(String adiu) {
        if (engine != null) {
            engine.setConfig("passenger_adiu", adiu);
        }
    }

    /** The ride-hailing description the server handed over for the route requests. */
    public void setOnlineCarHailingXml(String xml) {
        if (engine != null) {
            engine.setConfig("online_car_hailing_xml", xml);
        }
    }

    public void destroy() {
        engine = null;
        context = null;
    }
}
