/*
 * Watches ephemeris file changes through EphemerisManager and keeps a native RTK navigation setup
 * in step with them on the given looper. start registers the listener once, and stop removes it
 * and drops the state back to idle. On each change notification the native side is set up again
 * when the path is new or the previous setup did not return ready. isRtkNavOk reports whether the
 * last setup returned the ready value 1.
 */
package com.amap.location.gnss.algo;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.rtk.EphemerisListener;
import com.amap.location.support.rtk.EphemerisManager;
import com.amap.location.support.util.TextUtils;

public class EphemerisTracker {

    private boolean started;
    private String ephemerisPath;
    private AmapLooper looper;
    private final int STATE_IDLE = 0;
    private final int STATE_READY = 1;
    private int rtkNavState = STATE_IDLE;

    public EphemerisTracker(AmapLooper looper) {
        this.looper = looper;
    }

    public boolean isRtkNavOk() {
        return rtkNavState == STATE_READY;
    }

    public void stop() {
        if (!started) {
            return;
        }
        EphemerisManager.getInstance().removeListener(ephemerisListener);
        this.rtkNavState = STATE_IDLE;
        started = false;
    }

    private EphemerisListener ephemerisListener = new EphemerisListener() {
        @Override
        public void onChange(String currentPath, String brdcFileName) {
            if (TextUtils.isEmpty(currentPath)) {
                return;
            }

            // A repeated path whose state is already ready skips the native call. A Throwable from
            // setupRTKnav leaves the state idle. The returned int is stored as it is, so any value
            // other than 1 makes isRtkNavOk false.
            if (!currentPath.equals(ephemerisPath) || !isRtkNavOk()) {
                try {
                    GnssAlgoConfig.brdcFileName = brdcFileName;
                    rtkNavState = AmapContext.getNativeAbility().setupRTKnav(currentPath);
                } catch (Throwable e) {
                    rtkNavState = STATE_IDLE;

                }
            }
            ephemerisPath = currentPath;
            ALLog.i("gnssalgo", " Ephemeris filePath:" + currentPath + ", " + brdcFileName + ", rtkNavOk :" + rtkNavState);
        }
    };


    public void start() {
        if (started) {
            return;
        }
        EphemerisManager.getInstance().addListener(ephemerisListener, looper);
        started = true;
    }
}
