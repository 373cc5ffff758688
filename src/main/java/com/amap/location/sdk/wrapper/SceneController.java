/*
 * Lazily builds one SceneSession that pairs a collect Uploader with a CollectConfig and registers
 * a LocatorCallback with ConfigHolder, through which the network locator pulls upload records and
 * reports whether they succeeded. The singleton creates the session only while collection is
 * enabled and not stopped, either from updateConfig or from a task posted 15 seconds after
 * scheduleStart. start, stop, onConfig and updateConfig forward to the session once it exists and
 * leave it untouched before then.
 */
package com.amap.location.sdk.wrapper;

import android.os.Handler;
import android.os.Looper;

import com.amap.location.collect.CollectConfig;
import com.amap.location.collect.Uploader;
import com.amap.location.collect.data.LocationRecord;
import com.amap.location.networklocator.config.ConfigHolder;
import com.amap.location.networklocator.config.ConfigProvider;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;

import org.json.JSONObject;

public class SceneController {
    /**
     * Set from the "cs" key or overwritten by scheduleStart; it is read only when a session is
     * about to be created, so turning it off does not remove an existing session.
     */
    private boolean collectEnabled = true;

    private SceneSession session;

    /**
     * Also set when no session exists yet, so a delayed ensureSession that runs after stop creates
     * nothing.
     */
    private volatile boolean stopped = false;

    public void start() {
        stopped = false;
        // Copied to a local so the null check and the call use the same reference even if
        // ensureSession assigns the field on another thread.
        SceneSession sceneSession = session;
        if (sceneSession != null) {
            sceneSession.start();
        }
    }

    public void stop() {
        stopped = true;
        SceneSession sceneSession = session;
        if (sceneSession != null) {
            sceneSession.stop();
        }
    }

    private static volatile SceneController instance;

    private SceneController() {

    }

    public static SceneController getInstance() {
        if (instance == null) {
            // Double-checked locking on the volatile field: the second check keeps two threads
            // that both saw null from creating two controllers. LOCK is a static final set when
            // the class initialises, so its later declaration does not matter.
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SceneController();
                }
            }
        }
        return instance;
    }

    private static final Object LOCK = new Object();

    public static String getSdkVersion() {
        return Uploader.getVersion();
    }

    public void onConfig(JSONObject config) {
        SceneSession sceneSession = session;
        if (sceneSession != null) {
            sceneSession.updateScene(config);
        }
    }

    public void updateConfig(JSONObject config) {
        if (config != null) {
            try {
                // Only the value 1 enables collection; a missing key defaults to 1, while "cs": 0
                // gives false.
                collectEnabled = config.optInt("cs", 1) == 1;
            } catch (Exception ex) {
                ALLog.d(ex);
            }
        }
        // Runs even for a null config, so the first updateConfig can create the session;
        // applyConfig then receives the config as passed, possibly null.
        ensureSession();
        SceneSession sceneSession = session;
        if (sceneSession != null) {
            sceneSession.applyConfig(config);
        }
    }

    public static class SceneSession {
        public Uploader uploader;
        // collect lc 的配置对象
        public CollectConfig collectConfig;

        public LocationRecord currentRecord;

        public SceneSession() {
            uploader = new Uploader();
            collectConfig = createConfig();
        }

        private CollectConfig createConfig() {
            CollectConfig collectConfig = new CollectConfig();
            // A new session starts with tracking off, log writing on, log upload off and not
            // running; updateScene later changes only the fix level.
            collectConfig.getFpsConfig().setTrackEnabled(false);
            collectConfig.getLogConfig().setWriteEnabled(true);
            collectConfig.getLogConfig().setUploadEnabled(false);
            collectConfig.setRunning(false);
            return collectConfig;
        }

        public void updateScene(JSONObject config) {
            try {
                // A missing "loc_scene" falls back to "0"; a null config throws inside the try and
                // is only logged.
                String scene = config.optString("loc_scene", "0");
                collectConfig.getFpsConfig().setFixLevel(scene);
            } catch (Exception e) {
                ALLog.d(e);
            }
        }

        public void registerProvider() {
            // 激活定位方法
            ConfigHolder.setProvider(new LocatorCallback());
        }

        public void start() {
            if (uploader != null) {
                uploader.start();
            }
        }

        public void stop() {
            if (uploader != null) {
                uploader.stop();
            }
        }

        public void applyConfig(JSONObject config) {
            if (uploader != null) {
                uploader.applyConfig(config);
            }
        }

        public void attachConfig() {
            if (collectConfig != null && uploader != null) {
                uploader.attach(collectConfig);
            }
        }


        public class LocatorCallback implements ConfigProvider {

            @Override
            public byte[] buildRequest() {
                if (uploader != null) {
                    //申请一条数据
                    currentRecord = uploader.takeRecord();

                    if (currentRecord != null) {
                        return currentRecord.toBytes();
                    }
                }
                // Returned when there is no uploader or no record to send.
                return null;
            }

            @Override
            public String getVersion() {
                return Uploader.getVersion();
            }

            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        // A missing "suc" reads as 0 and counts as failure; any non-zero value
                        // counts as success.
                        int optInt = result.optInt("suc");
                        uploader.onResult(optInt != 0, currentRecord);
                    } catch (Exception ex) {
                        ALLog.d(ex);
                    }
                }
            }
        }

    }

    private synchronized void ensureSession() {
        // Synchronized and guarded so the delayed task and updateConfig together create at most
        // one session; once created, it attaches the config, registers the provider and adds count
        // 100230 on the up tunnel.
        if (session == null && collectEnabled && !stopped) {
            session = new SceneSession();
            session.attachConfig();
            session.registerProvider();
            UpTunnel.addCount(100230);
        }
    }

    public void scheduleStart(Looper looper) {
        stopped = false;
        // Product id 3 disables collection; otherwise an existing session re-attaches its config
        // and registers its provider again.
        collectEnabled = (HeaderConfig.getProductId() != 3);
        if (collectEnabled) {
            if (session != null) {
                session.attachConfig();
                session.registerProvider();
            }
        }
        // Creation waits 15000 ms on the given looper; a stop or a disabled flag by then blocks
        // it.
        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {
                ensureSession();
            }
        }, 15 * 1000L);
    }
}
