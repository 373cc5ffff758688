// Stand-in for the navigation SDK's authorization check against the key service: it never approves.
package com.amap.api.col.nightmode;

import android.content.Context;

public final class SdkAuthenticator {
    private static final SdkAuthenticator INSTANCE = new SdkAuthenticator();

    public static SdkAuthenticator getInstance(NaviSdkConfig.SdkInfo sdkInfo) {
        return INSTANCE;
    }

    public boolean isAuthorized(Context context) {
        return false;
    }

    public String getAuthInfo(Context context) {
        return null;
    }
}
