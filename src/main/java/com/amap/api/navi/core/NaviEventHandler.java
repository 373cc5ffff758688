package com.amap.api.navi.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.navi.AMapNaviListener;

/**
 * The main-thread handler of the navigation core: it runs the posted callbacks and tells the
 * listeners of the current engine whether GPS is on (message 0x23, obj Boolean).
 */
public final class NaviEventHandler extends Handler {
    public static final int MSG_GPS_STATUS = 0x23;
    private static NaviEventHandler instance;
    private static volatile NaviEngine engine;

    private NaviEventHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized NaviEventHandler getInstance() {
        if (instance == null) {
            instance = new NaviEventHandler();
        }
        return instance;
    }

    public static Handler getHandler() {
        return getInstance();
    }

    static void setEngine(NaviEngine e) {
        engine = e;
    }

    static void clearEngine(NaviEngine e) {
        if (engine == e) {
            engine = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        NaviEngine e = engine;
        if (msg.what == MSG_GPS_STATUS && e != null && msg.obj instanceof Boolean) {
            for (AMapNaviListener l : e.getNaviListeners()) {
                l.onGpsOpenStatus((Boolean) msg.obj);
            }
        }
    }
}
