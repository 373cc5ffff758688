/*
 * Reads and writes cloud config values, their versions and the last location as strings in one
 * private SharedPreferences file. A config's value is stored under its key and its version under
 * the key plus "_version", so both share one namespace with the location key.
 */
package com.amap.sctx.cloudconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.sctx.SCTXConfig;

public class CloudConfigPrefs {
    private static final String SP_NAME = "log_cloud_control_space";

    private static final String KEY_LAST_LOCATION = "last_location_key";

    public static String getCloudConfigValue(String key) {
        SharedPreferences sharedPreferences = SCTXConfig.getApplicationContext().getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns null when nothing was ever stored, and an empty string after the manager clears
        // the key.
        return sharedPreferences.getString(key, null);
    }

    public static String getCloudConfigVersion(String key) {
        // Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same file as the other
        // methods.
        SharedPreferences sharedPreferences = SCTXConfig.getApplicationContext().getApplicationContext().getSharedPreferences(SP_NAME, 0);
        return sharedPreferences.getString(key + "_version", null);
    }

    public static void saveLocationKey(String value) {
        SharedPreferences sharedPreferences = SCTXConfig.getApplicationContext().getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_LAST_LOCATION, value);
        // apply updates the in-memory map at once and writes to disk asynchronously, so a read
        // right afterwards already sees the new value.
        editor.apply();
    }

    public static void saveCloudConfigValue(String key, String value) {
        SharedPreferences sharedPreferences = SCTXConfig.getApplicationContext().getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveCloudConfigVersion(String key, String value) {
        SharedPreferences sharedPreferences = SCTXConfig.getApplicationContext().getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key + "_version", value);
        editor.apply();
    }

    public static String getLastLocationKey() {
        SharedPreferences sharedPreferences = SCTXConfig.getApplicationContext().getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_LAST_LOCATION, null);
    }
}
