/*
 * Wraps SharedPreferences reads and writes by file name and key, catching every error so callers
 * never see an exception. getPref and putPref choose the typed accessor from the simple class name
 * of the default or value, covering String, Integer, Boolean, Float and Long. putParcelablePref
 * stores a Parcelable as a Base64 string made by SCTXUtil.
 */
package com.amap.sctx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;

public class PreferenceUtils {
    /**
     * Returns null on any failure or for an unsupported default type. A null default also ends
     * here, because reading its class throws and the error is caught. If the stored value has
     * another type than the default, SharedPreferences throws ClassCastException, and this
     * likewise yields null.
     */
    public static Object getPref(Context context, String fileName, String key, Object doft) {
        try {
            SharedPreferences pref;
            String type = doft.getClass().getSimpleName();
            pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

            if ("String".equals(type)) {
                return pref.getString(key, (String) doft);
            } else if ("Integer".equals(type)) {
                return pref.getInt(key, (Integer) doft);
            } else if ("Boolean".equals(type)) {
                return pref.getBoolean(key, (Boolean) doft);
            } else if ("Float".equals(type)) {
                return pref.getFloat(key, (Float) doft);
            } else if ("Long".equals(type)) {
                return pref.getLong(key, (Long) doft);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An unsupported type still reaches apply with nothing changed, and a null value fails on
     * getClass before any write.
     */
    public static void putPref(Context context, String fileName, String key, Object value) {
        try {
            SharedPreferences.Editor editor;

            String type = value.getClass().getSimpleName();
            SharedPreferences pref = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
            editor = pref.edit();
            if ("String".equals(type)) {
                editor.putString(key, (String) value);
            } else if ("Integer".equals(type)) {
                editor.putInt(key, (Integer) value);
            } else if ("Boolean".equals(type)) {
                editor.putBoolean(key, (Boolean) value);
            } else if ("Float".equals(type)) {
                editor.putFloat(key, (Float) value);
            } else if ("Long".equals(type)) {
                editor.putLong(key, (Long) value);
            }

            // apply updates memory at once and writes to disk in the background, so a read right
            // after the call sees the new value.
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is absent or any error occurs.
     */
    public static String getStringPref(Context context, String fileName, String key) {
        String value = null;
        try {
            SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

            value = pref.getString(key, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return value;
    }

    public static void removePref(Context context, String fileName, String key) {
        try {
            SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            pref.edit().remove(key).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as getStringPref, except that it opens the file through the application context;
     * putParcelablePref writes through the application context too.
     */
    public static String getAppStringPref(Context context, String fileName, String key) {
        String value = null;
        try {
            SharedPreferences pref = context.getApplicationContext()
                    .getSharedPreferences(fileName, Context.MODE_PRIVATE);

            value = pref.getString(key, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void putParcelablePref(Context context, String fileName, String key,
                                         Parcelable value) {
        try {
            SharedPreferences.Editor editor;

            SharedPreferences pref =
                    context.getApplicationContext()
                            .getSharedPreferences(fileName, Context.MODE_PRIVATE);
            editor = pref.edit();
            editor.putString(key, SCTXUtil.parcelableToBase64(value));
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
