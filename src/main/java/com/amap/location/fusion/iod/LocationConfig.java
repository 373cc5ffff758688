package com.amap.location.fusion.iod;

import com.amap.location.support.cloud.AmapCloudManager;

import org.json.JSONObject;

/**
 * The location cloud configuration the sources are built with (forgery, restrictor, gnssrtk, ...).
 */
public class LocationConfig {

    public static JSONObject getConfig() {
        return AmapCloudManager.getInstance().getAll();
    }
}
