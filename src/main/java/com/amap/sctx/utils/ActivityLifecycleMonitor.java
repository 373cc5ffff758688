/*
 * Tracks whether the app has any started activity and tells one listener when the app comes to the
 * foreground or goes to the background. register stores the listener and adds the lifecycle
 * callbacks to the Application. The callbacks count started activities and report foreground when
 * the count goes from 0 to 1 and background when it drops back to 0. A single shared instance
 * comes from the holder class.
 */
package com.amap.sctx.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * activity生命周期监听
 */

public class ActivityLifecycleMonitor {

    /**
     * Only one listener is kept; a later register call replaces it, and it may be null, which both
     * callbacks check before calling it.
     */
    private ForegroundListener listener;

    private ActivityLifecycleMonitor() {
    }

    public static ActivityLifecycleMonitor getInstance() {
        return SingletonHolder.getInstance();
    }

    public void register(Application app, ForegroundListener listener) {
        this.listener = listener;
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {

                // Holds started minus stopped activities. Moving between two activities of the app
                // keeps it above zero, because Android starts the new activity before it stops the
                // old one.
                private int startedCount = 0;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // 由后台到前台
                    if (++startedCount == 1) {
                        if (listener != null) {
                            listener.onForeground();
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // 由前台到后台
                    if (--startedCount == 0) {
                        if (listener != null) {
                            listener.onBack();
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };

    /**
     * 前后台回调
     */
    public interface ForegroundListener {
        void onForeground();

        void onBack();
    }

    public static class SingletonHolder {

        private static final ActivityLifecycleMonitor INSTANCE =
                new ActivityLifecycleMonitor();

        public static ActivityLifecycleMonitor getInstance() {
            return INSTANCE;
        }
    }
}
