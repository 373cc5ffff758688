// Stand-in for the host app's global holder: keeps the application and top activity the host hands it.
package com.autonavi.amap.app;

import android.app.Activity;
import android.app.Application;

public class AMapAppGlobal {
    private static Application application;
    private static Activity topActivity;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Activity getTopActivity() {
        return topActivity;
    }

    public static void setTopActivity(Activity activity) {
        topActivity = activity;
    }
}
