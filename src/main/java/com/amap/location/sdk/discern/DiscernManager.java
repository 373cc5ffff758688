/*
 * Runs a configured chain of detection rules against a location and reports the first hit, either
 * at once or, for code 9, again after a delay. The singleton reads its configuration once,
 * building the ordered stage list and filling DiscernConfig. discern stores the location and
 * listener, then calls runStages. On code 9, Scheduler starts every stage and posts a task on the
 * work looper that reruns the chain on the stored location, tells the listener, and stops the
 * stages.
 */
package com.amap.location.sdk.discern;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.api.listener.IVALocationDiscernListener;
import com.amap.location.sdk.discern.rule.AppInstalledDiscern;
import com.amap.location.sdk.discern.rule.SelfAppDiscern;
import com.amap.location.sdk.discern.rule.UidDiscern;
import com.amap.location.sdk.discern.rule.UidPkgDiscern;
import com.amap.location.sdk.discern.track.DiscernStage31;
import com.amap.location.sdk.verify.basic.DiagnosisCheck;
import com.amap.location.sdk.verify.basic.NetworkProviderCheck;
import com.amap.location.sdk.verify.wifi.WifiDistanceCheck;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscernManager {
    private AmapLooper looper = AmapContext.getWorkLooper();

    /**
     * The delayed rerun posts here, so it runs on the work looper, not on the thread that called
     * discern.
     */
    private AmapHandler handler = AmapContext.getHandlerThreadManager().createHandler(this.looper, null);

    /**
     * Set by each discern call and read later by the delayed task, so a newer call replaces the
     * listener an earlier pending check reports to.
     */
    private IVALocationDiscernListener listener;

    private Location lastLocation;

    /**
     * Fixed when the singleton is built; when false, every discern call returns code -1 at once.
     */
    private boolean cloudEnabled;

    private Scheduler scheduler = new Scheduler();

    /**
     * Copy-on-write, so the delayed task can walk the list while the constructor-time rebuild
     * leaves no gap.
     */
    private List<AbstractDiscern> stages = new CopyOnWriteArrayList();

    private DiscernManager() {
        this.cloudEnabled = loadConfig();
    }

    private boolean loadConfig() {
        String content = GlobalStorageSync.getString("VALoc", "");
        JSONObject json = null;
        // Stored text that is empty or not JSON throws here; the empty object below then makes
        // every field take its default.
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
        }
        if (json == null) {
            json = new JSONObject();
        }
        boolean enable = (json.optInt("enable", 1) == 1);
        if (!enable) {
            ALLog.i("VALocationDiscern", "config error:" + enable);
            return false;
        }
        // The order of ids here is the order runStages tries the stages, so earlier ids win in
        // normal mode.
        String[] arrayOfString = json.optString("stagy", "11,12,13,14,15,21,29,31").split(",");
        this.stages.clear();
        for (String stage : arrayOfString) {
            AbstractDiscern discern = createStage(stage);
            if (discern != null) {
                this.stages.add(discern);
            } else {
                ALLog.i("VALocationDiscern", "config error:" + stage);
            }
        }
        // If no id is known the whole feature turns off, the same as enable set to 0.
        if (this.stages.size() == 0) {
            ALLog.w("VALocationDiscern", "stagy config in 0");
            return false;
        }
        String[] pcs = json.optString("apps", "").split(",");
        if (pcs != null && pcs.length > 0) {
            DiscernConfig.packages = pcs;
        }
        // Each value keeps its current setting when the key is absent.
        DiscernConfig.timeoutSeconds = json.optInt("time", DiscernConfig.timeoutSeconds);

        DiscernConfig.testMode = json.optBoolean("test", DiscernConfig.testMode);
        return true;
    }

    public void stop() {
        this.scheduler.stop();
    }

    private AbstractDiscern createStage(String stage) {
        byte b1 = -1;
        // Matches the id by hash and then equals, giving an index for the second switch; any other
        // string keeps -1.
        switch (stage.hashCode()) {
            case 1568:
                if (stage.equals("11")) {
                    b1 = 0;
                    break;
                }
                break;
            case 1569:
                if (stage.equals("12")) {
                    b1 = 1;
                    break;
                }
                break;
            case 1570:
                if (stage.equals("13")) {
                    b1 = 2;
                    break;
                }
                break;
            case 1571:
                if (stage.equals("14")) {
                    b1 = 3;
                    break;
                }
                break;
            case 1572:
                if (stage.equals("15")) {
                    b1 = 4;
                    break;
                }
                break;
            case 1599:
                if (stage.equals("21")) {
                    b1 = 5;
                    break;
                }
                break;
            case 1607:
                if (stage.equals("29")) {
                    b1 = 6;
                    break;
                }
                break;
            case 1630:
                if (stage.equals("31")) {
                    b1 = 7;
                    break;
                }
                break;
        }
        AbstractDiscern discern = null;
        switch (b1) {
            // Unknown ids return null, which loadConfig logs and skips.
            default:
                return discern;
            case 0:
                // The second argument becomes the result code: 1 for ids 11 to 15, 2 for 21 and
                // 29, 3 for 31.
                return new DiagnosisCheck(this.looper, 1, 11);
            case 1:
                return new NetworkProviderCheck(this.looper, 1, 12);
            case 2:
                return new SelfAppDiscern(this.looper, 1, 13);
            case 3:
                return new UidDiscern(this.looper, 1, 14);
            case 4:
                return new UidPkgDiscern(this.looper, 1, 15);
            case 5:
                return new WifiDistanceCheck(this.looper, 2, 21);
            case 6:
                return new AppInstalledDiscern(this.looper, 2, 29);
            case 7:
                // Index 7 leaves the switch and falls through to the stage built below.
                break;
        }
        return new DiscernStage31(this.looper, 3, 31);
    }

    public static DiscernManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public VALocationResult discern(Location location, IVALocationDiscernListener listener) {
        VALocationResult result = new VALocationResult();
        try {
            if (!this.cloudEnabled) {
                result.code = -1;
                result.msg = "cloud error";
                return result;
            }
            if (location == null) {
                result.code = -2;
                return result;
            }
            // Kept for the delayed rerun, which has no location of its own.
            this.lastLocation = location;
            this.listener = listener;
            result = runStages(location);
            // code 9: start the stages and check again after the configured delay
            if (result.code == 9) {
                this.scheduler.start();
            }
            return result;
        } catch (Exception e) {
            ALLog.e("VALocationDiscern", e);
        }
        return result;
    }

    /**
     * Tries each stage in list order. In normal mode the first result with a non-zero code is
     * returned at once and later stages never run. If nothing hits, a fresh empty result is
     * returned; the caller treats its code as no hit.
     */
    private VALocationResult runStages(Location location) {
        VALocationResult lastRsult = null;
        try {
            for (int i = 0; i < this.stages.size(); i++) {
                AbstractDiscern stage = this.stages.get(i);
                if (stage != null) {
                    VALocationResult result = stage.discern(location);

                    // Code 0 means the stage found nothing, so the loop moves on.
                    if (result != null && result.code != 0) {
                        if (!DiscernConfig.testMode) {
                            return result;
                        }
                        // in test mode all stages run, the first hit is kept
                        if (lastRsult == null) {
                            lastRsult = result;
                        }
                    }
                    if (DiscernConfig.testMode && result != null)
                        ALLog.s("VALocationDiscern", "type:" + stage.discernType + "," + result.toJson().toString());
                }
            }
        } catch (Throwable e) {
            // Any error, including one thrown by a stage, ends the chain with code 7 and the error
            // message.
            lastRsult = new VALocationResult();
            lastRsult.code = 7;
            lastRsult.msg = e.getMessage();
            UpTunnel.reportBlockData(102143, String.valueOf(e.getMessage()).getBytes());
            return lastRsult;
        }
        if (lastRsult == null) {
            lastRsult = new VALocationResult();
        }

        return lastRsult;
    }

    /**
     * Keeps stages running between the first check and the delayed recheck; running stops a second
     * start from resetting the timer.
     */
    public class Scheduler {
        public boolean running;

        public void start() {
            if (this.running) {
                return;
            }
            for (int i = 0; i < DiscernManager.this.stages.size(); i++) {
                AbstractDiscern st = DiscernManager.this.stages.get(i);
                if (st != null) {
                    st.start();
                }
            }
            // Clearing first means at most one pending task; for example, timeoutSeconds 3 gives
            // one rerun after 3000 ms.
            DiscernManager.this.handler.removeCallbacks(this.scheduleTask);
            DiscernManager.this.handler.postDelayed(this.scheduleTask, (DiscernConfig.timeoutSeconds * 1000));
            this.running = true;
        }

        public void stop() {
            if (!this.running) {
                return;
            }
            // Cancelling before stopping the stages stops a pending rerun from firing against
            // stopped stages.
            DiscernManager.this.handler.removeCallbacks(this.scheduleTask);
            for (int i = 0; i < DiscernManager.this.stages.size(); i++) {
                AbstractDiscern st = DiscernManager.this.stages.get(i);
                if (st != null) {
                    st.stop();
                }
            }
            this.running = false;
        }

        private Runnable scheduleTask = new Runnable() {
            @Override
            public void run() {
                // With no listener there is nothing to report, so the task only stops the
                // scheduler.
                if (DiscernManager.this.listener != null) {
                    VALocationResult result = DiscernManager.this.runStages(DiscernManager.this.lastLocation);
                    if (result.code == 9) {
                        // A code 9 still present after the wait is sent as 8, so the listener
                        // never sees the pending code from the delayed path.
                        result.code = 8;
                    }
                    if (result.code != 0)
                        UpTunnel.reportEvent(102142, result.toJson().toString().getBytes());
                    DiscernManager.this.listener.onResult(result);
                }
                // Runs on both paths, so stages are stopped once the delayed check ends.
                DiscernManager.Scheduler.this.stop();
            }
        };
    }
    public static class InstanceHolder {
        /**
         * Built when the holder class first loads, so the configuration is read on the first
         * getInstance call.
         */
        private static final DiscernManager instance = new DiscernManager();

        public static DiscernManager getInstance() {
            return instance;
        }
    }
}
