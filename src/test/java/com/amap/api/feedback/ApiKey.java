/*
 * Test helper that writes an API key into the application's meta-data under
 * CryptoUtils.META_API_KEY. It edits the package info that Robolectric's shadow package manager
 * keeps, so later meta-data reads in the same test see the key.
 */
package com.amap.api.feedback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import unnamed.CryptoUtils;

/** Puts an API key into the app's manifest meta-data, where the requests read it. */
public final class ApiKey {
    public static void set(String key) {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the shadow's internal mutable package info, so the edit changes what later lookups
        // return instead of a copy.
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // An app whose manifest declares no meta-data has a null bundle, which must be created
        // before putString.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(CryptoUtils.META_API_KEY, key);
    }
}
