/*
 * Runs GNSS measurement algorithms on a dedicated handler thread. Each raw measurement batch goes
 * to at most one registered algorithm, together with the latest GPS fix, network fix, satellite
 * list and fusion result. init starts the thread, and only once its looper is ready does it build
 * the handler, the ephemeris tracker, the rotation sensor helper and, when the 3DMA config enables
 * it, the fusion algorithm; running becomes true only at that point. Public request methods become
 * handler messages, so registration, removal, start, stop and teardown all run on that thread.
 * shutdown posts a final message that releases everything and quits the looper.
 */
package com.amap.location.gnss;

import com.amap.location.gnss.algo.AgnssSoftReporter;
import com.amap.location.gnss.algo.AlgoScheduler;
import com.amap.location.gnss.algo.EphemerisTracker;
import com.amap.location.gnss.algo.GnssAlgo;
import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.gnss.algo.GnssDriftChecker;
import com.amap.location.gnss.algo.SoftAlgo;
import com.amap.location.gnss.algo.core.AmapGnssMeasurementsEvent;
import com.amap.location.gnss.algo.motion.GameRotationSensor;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class GnssAlgoManager {
    /**
     * Set on the handler thread once the looper is ready and cleared by shutdown; the public
     * request methods drop calls while it is false, including calls made between init and looper
     * preparation.
     */
    private volatile boolean running = false;
    private AmapHandlerThread handlerThread;
    private AmapHandler handler;
    private AmapLooper looper;
    /**
     * Guards handler: sendMessage holds the read lock and shutdown holds the write lock while
     * nulling handler, so no message can be posted once teardown begins.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private EphemerisTracker rtkAlgo;
    private GameRotationSensor algoHelper;
    private FusionAlgo fusionAlgo;
    /**
     * Approximate seconds since type 1 was registered: each tick adds 1 in fast mode (1 s period)
     * or 5 otherwise (5 s period).
     */
    private int tickCount;
    private boolean fastMode = false;
    /**
     * Static, so the measurement registration and native RTK init are shared by every instance;
     * startGnss and stopGnss act only on a real change of this flag.
     */
    private static boolean globalStarted;
    /**
     * Rolling window of the newest measurement batches, capped at
     * GnssAlgoConfig.maxMeasurementCount; the last element is the most recent.
     */
    private List<AmapGnssMeasurementsEvent> measurements = new CopyOnWriteArrayList<>();
    /**
     * Result of rtkNativeInit; dispatch proceeds only when it equals 1, and stopGnss resets it to
     * 0.
     */
    private int rtkState;
    private boolean tickScheduled;
    private AmapLocation gpsLocation;
    private AmapLocation networkLocation;
    private long locationTimeMillis;
    private long locationElapsedTime;
    private List<AmapSatellite> satellites;
    private long satelliteElapsedRealtime;
    private long satelliteTimeMillis;
    private SoftAlgo type0Algo;
    private AgnssSoftReporter type1Algo;
    private GnssDriftChecker type2Algo;
    private AlgoScheduler type3Algo;
    /**
     * Registered requests keyed by type; a second request of the same type replaces the first.
     * Dispatch serves at most one type per batch, in the order 3, 0, 2, 1.
     */
    private HashMap<Integer, GnssAlgo> algos = new HashMap<>();

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            int mode;

            // Removal or shutdown clears this flag, so a tick already queued does nothing and does
            // not repost.
            if (!tickScheduled) {
                return;
            }
            tickCount += (fastMode ? 1 : 5);

            // Fast and slow mode report under different base counter ids, with 1 to 5 added by
            // bucket.
            if (fastMode) {
                mode = 100780;
            } else {
                mode = 100790;
            }

            // 按累计时长分档上报计数
            if (tickCount < 2) {
                // Example: the first slow tick makes tickCount 5, which fails the <5 test and
                // lands in base+3; after twelve slow ticks tickCount is 60 and every later tick
                // reports base+5.
                UpTunnel.addCount(mode + 1);
            } else if (tickCount < 5) {
                UpTunnel.addCount(mode + 2);
            } else if (tickCount < 30) {
                UpTunnel.addCount(mode + 3);
            } else if (tickCount < 60) {
                UpTunnel.addCount(mode + 4);
            } else {
                UpTunnel.addCount(mode + 5);
            }

            // Reads handler once; after shutdown nulls it the chain ends instead of reposting. The
            // delay follows the current mode, so setFastMode takes effect from the next tick.
            AmapHandler currentHandler = handler;

            if (null != currentHandler) {
                currentHandler.postDelayed(tickRunnable, fastMode ? 1000 : 5000);
            }
        }
    };

    private AmapGnssMeasurementListener measurementListener = new AmapGnssMeasurementListener() {
        @Override
        public void onGnssMeasurementsReceived(List<AmapGnssMeasurement> meas, AmapGnssClock clock) {
            // Registered with the manager's looper in startGnss. Appends the batch and drops the
            // oldest once the window exceeds the cap (cap 10: the 11th batch evicts the first),
            // then attempts a dispatch for every batch.
            AmapGnssMeasurementsEvent event = new AmapGnssMeasurementsEvent(meas, clock);
            measurements.add(event);
            if (measurements.size() > GnssAlgoConfig.maxMeasurementCount) {
                measurements.remove(0);
            }
            dispatchToAlgo();
        }

        @Override
        public void onStatusChanged(int status) {
        }
    };

    private AmapSatelliteStatusListener satelliteListener = new AmapSatelliteStatusListener() {
        @Override
        public void onSatelliteChanged(int totalSvCount, float totalCn0, List<AmapSatellite> satellites) {
            // Only stores the latest list with both clock stamps; the elapsed-realtime stamp is
            // what isEventFresh compares for the type 3 path.
            GnssAlgoManager.this.satellites = satellites;
            satelliteElapsedRealtime = AmapContext.getPlatformStatus().getElapsedRealtime();
            satelliteTimeMillis = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        }

        @Override
        public void onFirstFix(int ttff) {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
        }
    };

    public GnssAlgoManager() {
    }

    /**
     * Executes the manager's messages on the handler thread: 0 start, 1 stop, 2 register (arg1
     * type, obj algorithm), 3 remove (arg1 type), 4 teardown.
     */
    public final class AlgoMessageHandler implements OnHandleMessage {
        private AlgoMessageHandler() {
        }

        @Override
        public final void handleMessage(int msgType, int arg1, int arg2, Object obj) {
            switch (msgType) {
                case 0:
                    startGnss();
                    break;
                case 1:
                    stopGnss();
                    break;
                case 2:
                    // A register message without an algorithm object is ignored.
                    if (obj == null) {
                        return;
                    }
                    registerAlgo(arg1, (GnssAlgo) obj);
                    break;
                case 3:
                    removeAlgo(arg1);
                    break;
                case 4:
                    // Teardown stops measurements and drops the satellite listener and the native
                    // 3DMA state. It then stops the tracker and the sensor helper, and quits the
                    // looper last so these steps still run on this thread.
                    stopGnss();
                    AmapContext.getSignalManager().getGnss().unregisterSatelliteStatusCallback(satelliteListener);
                    AmapContext.getNativeAbility().destroy3DMA();
                    if (rtkAlgo != null) {
                        rtkAlgo.stop();
                    }
                    if (algoHelper != null) {
                        algoHelper.release();
                    }
                    if (looper != null) {
                        looper.quit();
                    }
                    break;
            }
        }
    }

    private void startGnss() {
        // Registration and native RTK init happen only on the transition from stopped, so repeated
        // calls from registerAlgo are no-ops. Measurement callbacks need system version 26 or
        // later, the same bound dispatchToAlgo checks.
        if (!globalStarted) {
            if (HeaderConfig.getSystemVersionInt() >= 26) {
                AmapContext.getSignalManager().getGnss().registerGnssMeasurementsCallback(measurementListener, looper);
            }
            rtkAlgo.start();
            // Any value other than 1 blocks every algorithm even though GNSS stays started.
            rtkState = AmapContext.getNativeAbility().rtkNativeInit();
            ALLog.i("gnssalgo", "rgm start");
        }
        globalStarted = true;
    }

    private void stopGnss() {
        // Undoes startGnss only when started; the flag is cleared in either case.
        if (globalStarted) {
            if (HeaderConfig.getSystemVersionInt() >= 26) {
                AmapContext.getSignalManager().getGnss().unregisterGnssMeasurementsCallback(measurementListener);
            }
            AmapContext.getNativeAbility().rtkNativeUnInit();
            rtkState = 0;
            ALLog.i("gnssalgo", "rgm stop");
        }
        globalStarted = false;
    }

    /**
     * True only if a batch exists and its tickTime lies within 1200 ms of both the last GPS fix
     * and the last satellite update. Example: tickTime 10000, fix 9000 and satellites 8500 differ
     * by 1000 and 1500, so the result is false. Before any fix, locationElapsedTime is 0, so the
     * test fails unless tickTime is at most 1200.
     */
    private boolean isEventFresh() {
        AmapGnssMeasurementsEvent event = latestMeasurement();
        if (event == null) {
            return false;
        }

        long currentTime = event.tickTime;
        if (Math.abs(currentTime - locationElapsedTime) > 1200) {
            return false;
        }

        if (Math.abs(currentTime - satelliteElapsedRealtime) > 1200) {
            return false;
        }

        return true;
    }

    /**
     * Serves one algorithm and returns. Type 3 wins when the fusion algorithm is ready and
     * isEventFresh holds; otherwise the order is 0, then 2, then 1, so a type 3 request with stale
     * data falls through to the lower types. The processing objects are created lazily on first
     * use.
     */
    private void dispatchToAlgo() {
        if (!globalStarted) {
            return;
        }
        if (HeaderConfig.getSystemVersionInt() < 26) {
            return;
        }
        if (rtkState != 1) {
            return;
        }

        if (algos.size() == 0) {
            return;
        }

        if (!rtkAlgo.isRtkNavOk()) {
            return;
        }

        if (algos.containsKey(3)
                && fusionAlgo != null
                && fusionAlgo.isReady()
                && isEventFresh()) {

            GnssAlgo algo = algos.get(3);
            if (algo == null) {
                return;
            }

            // Type 3 receives the full context: the measurement window, both fixes with their
            // timestamps, the fusion result and the satellite list.
            algo.setMeasurements(measurements);
            algo.setGpsLocation(gpsLocation);
            algo.setLocationTime(locationTimeMillis);
            algo.setLocationElapsedTime(locationElapsedTime);
            algo.setNetworkLocation(networkLocation);
            algo.setFusionResult(fusionAlgo.getResult());
            algo.setSatellites(satellites, satelliteElapsedRealtime, satelliteTimeMillis);

            if (type3Algo == null) {
                type3Algo = new AlgoScheduler();
            }

            type3Algo.process(algo);
            return;
        }

        if (algos.containsKey(0)) {
            GnssAlgo algo = algos.get(0);
            if (algo == null) {
                return;
            }

            algo.setMeasurements(measurements);
            algo.setGpsLocation(gpsLocation);
            algo.setLocationTime(locationTimeMillis);
            algo.setLocationElapsedTime(locationElapsedTime);
            algo.setNetworkLocation(networkLocation);
            // Buffered sensor samples are drained into the request before sampling is started
            // below; the helper thread is initialised only once, when SoftAlgo is first created.
            algo.setSensorSamples(algoHelper.drainSamples());

            if (type0Algo == null) {
                type0Algo = new SoftAlgo();
                algoHelper.initThread();
            }

            algoHelper.startSampling();
            type0Algo.process(algo);
            return;
        }

        if (algos.containsKey(2)) {
            GnssAlgo algo = algos.get(2);
            if (algo == null) {
                return;
            }

            algo.setMeasurements(measurements);
            algo.setGpsLocation(gpsLocation);
            algo.setFastMode(fastMode);
            algo.setLocationTime(locationTimeMillis);
            algo.setLocationElapsedTime(locationElapsedTime);

            if (type2Algo == null) {
                type2Algo = new GnssDriftChecker();
            }

            // Once a fix exists, if it is more than 1200 ms old on the wall clock the type 2
            // request removes itself, which stops GNSS when nothing else is registered and no
            // keep-measuring flag is set. Before any fix (time 0) it simply waits.
            if (0 != locationTimeMillis
                    && AmapContext.getPlatformStatus().getCurrentTimeMillis()
                    - locationTimeMillis > 1200) {
                removeAlgo(2);
                return;
            }

            AmapGnssMeasurementsEvent event = latestMeasurement();
            if (event == null) {
                return;
            }

            // 测量数据时间与定位点时间相差小于500ms时才处理
            if (Math.abs(event.unixTimeMillis - locationTimeMillis) < 500) {
                // Example: a fix at 1000 and a batch at 1400 differ by 400 ms and are checked; a
                // batch at 1600 is skipped.
                type2Algo.checkDrift(algo);
            }

            return;
        }

        if (algos.containsKey(1)) {
            GnssAlgo algo = algos.get(1);
            if (algo == null) {
                return;
            }

            algo.setMeasurements(measurements);
            algo.setGpsLocation(gpsLocation);
            algo.setNetworkLocation(networkLocation);
            algo.setLocationTime(locationTimeMillis);
            algo.setLocationElapsedTime(locationElapsedTime);
            algo.setFastMode(fastMode);

            if (type1Algo == null) {
                type1Algo = new AgnssSoftReporter();
            }

            // Type 1 is reached only when none of types 3, 0 or 2 was chosen.
            type1Algo.report(algo);
        }
    }

    /**
     * Returns the newest batch, or null when the window is empty.
     */
    private AmapGnssMeasurementsEvent latestMeasurement() {
        List<AmapGnssMeasurementsEvent> list = measurements;

        if (null == list || list.size() == 0) {
            return null;
        } else {
            list = measurements;

            return list.get(list.size() - 1);
        }
    }

    /**
     * Callable from any thread. The write lock nulls handler before any later sendMessage can read
     * it; queued ticks and requests are then dropped, so teardown is the last message handled.
     */
    public void shutdown() {
        if (!running) {
            return;
        }
        tickScheduled = false;
        lock.writeLock().lock();
        AmapHandler currentHandler = handler;
        handler = null;
        lock.writeLock().unlock();
        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
            currentHandler.sendMessage(4);
        }
        running = false;
    }

    /**
     * Does nothing outside the remote process or when already running. The thread starts
     * asynchronously, so handler, the algorithms and running exist only after
     * onAmapLooperPrepared, and requests made before then are dropped.
     */
    public void init(JSONObject cloud, final boolean remoteProcess) {
        if (!remoteProcess) {
            return;
        }
        if (running) {
            return;
        }
        if (HeaderConfig.getProductId() == 8) {
            ALLog.d("gnssalgo", "init");
        }
        handlerThread = AmapContext.getHandlerThreadManager().createHandlerThread("GnssAlgoManager",
                10, new OnLooperPrepared() {
                    @Override
                    public void onAmapLooperPrepared(AmapLooper threadLooper) {
                        if (HeaderConfig.getProductId() == 8) {
                            ALLog.d("gnssalgo", "onAmapLooperPrepared, isRemoteProcess:" + remoteProcess + ", localCloud:" + cloud);
                        }
                        looper = threadLooper;
                        handler = AmapContext.getHandlerThreadManager().createHandler(looper, new AlgoMessageHandler());
                        rtkAlgo = new EphemerisTracker(looper);
                        algoHelper = new GameRotationSensor();
                        // Absent config sections become empty objects. A parse exception is logged
                        // and leaves fusionAlgo unset, which keeps the type 3 path disabled.
                        if (remoteProcess && cloud != null) {
                            try {
                                GnssAlgoConfig.parseRtk(optJsonObject(cloud, "gnssrtk"));
                                GnssAlgoConfig.parseSoft(optJsonObject(cloud, "gnsssoft"));
                                GnssAlgoConfig.parseDrift(optJsonObject(cloud, "gnssdrift"));
                                GnssAlgoConfig.parse3dma(optJsonObject(cloud, "gnss3dma"));

                                if (HeaderConfig.getProductId() == 8) {
                                    ALLog.d("gnssalgo", "GnssAlgoConfig.s3dmaEnable:" + GnssAlgoConfig.s3dmaEnable);
                                }

                                if (GnssAlgoConfig.s3dmaEnable) {
                                    fusionAlgo = new FusionAlgo(looper);
                                }

                            } catch (Exception e) {
                                ALLog.d(e);
                            }
                        } else {
                            ALLog.i("gnssalgo", "no basic cloud");
                        }
                        // Set even when config is missing or fails to parse, so requests are then
                        // accepted with the default config.
                        running = true;
                    }
                });
        handlerThread.start();
    }

    /**
     * Runs on the handler thread; GNSS is always ensured started before the request is stored.
     */
    private void registerAlgo(int type, GnssAlgo algo) {
        startGnss();
        algos.put(type, algo);
        if (type == 3) {
            AmapContext.getSignalManager().getGnss().registerSatelliteStatusCallback(satelliteListener, looper);
        }
        ALLog.i("gnssalgo", "request gnss algo type is : " + type);
        // Type 1 restarts the usage tick chain from zero; removing any queued tick first keeps a
        // single chain.
        if (type == 1) {
            AmapHandler currentHandler = handler;
            if (currentHandler != null) {
                tickCount = 0;
                tickScheduled = true;
                if (currentHandler != null) {
                    currentHandler.removeCallbacks(tickRunnable);
                    currentHandler.postDelayed(tickRunnable, fastMode ? 1000 : 5000);
                }
            }
        }
        // A new type 2 request is tried at once unless type 0 is registered, since type 0 would
        // take precedence in dispatch.
        if (!algos.containsKey(0) && type == 2) {
            dispatchToAlgo();
        }
    }

    private void removeAlgo(int type) {
        algos.remove(type);
        ALLog.i("gnssalgo", "remove gnss algo type is : " + type);
        if (type == 3) {
            AmapContext.getSignalManager().getGnss().unregisterSatelliteStatusCallback(satelliteListener);
        }
        // GNSS stays started with no requests when either keep-measuring flag is set.
        if (algos.size() == 0 && !GnssAlgoConfig.rtkKeepMeasuring && !GnssAlgoConfig.driftKeepMeasuring) {
            stopGnss();
        }
        if (type == 1) {
            AmapHandler currentHandler = handler;
            if (currentHandler != null) {
                currentHandler.removeCallbacks(tickRunnable);
                tickScheduled = false;
            }
        }
    }

    /**
     * Concurrent callers share the read lock while shutdown is excluded; with handler null the
     * message is dropped.
     */
    private void sendMessage(int msgType, int arg1, Object obj) {
        lock.readLock().lock();
        try {
            AmapHandler currentHandler = handler;
            if (currentHandler != null) {
                currentHandler.sendMessage(msgType, arg1, 0, obj);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public void startMeasurements() {
        if (!running) {
            return;
        }
        sendMessage(0, 0, null);
    }

    public void requestAlgo(int type, GnssAlgo algo) {
        if (!running) {
            return;
        }
        sendMessage(2, type, algo);
    }

    public void removeAlgoRequest(int type) {
        if (!running) {
            return;
        }
        sendMessage(3, type, null);
    }

    public void stopMeasurements() {
        if (!running) {
            return;
        }
        sendMessage(1, 0, null);
    }

    /**
     * Returns an empty object when the key is missing or not an object, so the config parsers
     * never receive null.
     */
    private static JSONObject optJsonObject(JSONObject object, String key) {
        JSONObject subObj = object.optJSONObject(key);
        if (subObj != null) {
            return subObj;
        }
        return new JSONObject();
    }

    /**
     * Stores a copy stamped with the current wall-clock time, while the fusion algorithm receives
     * the original object.
     */
    public void onNetworkLocation(AmapLocation location) {
        networkLocation = new AmapLocation(location);
        networkLocation.setLocationUtcTime(AmapContext.getPlatformStatus().getCurrentTimeMillis());

        if (null != fusionAlgo) {
            fusionAlgo.updateLocation(location);
        }
    }

    /**
     * The threshold is 90% of the interval: 900 ms in fast mode, 4500 ms otherwise. A tick already
     * queued keeps its old delay.
     */
    public void setFastMode(boolean enabled) {
        fastMode = enabled;

        int interval = enabled ? 1000 : 5000;
        GnssAlgoConfig.intervalThreshold = ((float) interval) * 0.9f;
    }

    /**
     * Keeps the fix by reference with two stamps: the wall-clock one drives the type 2 staleness
     * and drift checks, the elapsed-realtime one the type 3 freshness check.
     */
    public void onGpsLocation(AmapLocation location) {
        gpsLocation = location;
        locationTimeMillis = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        locationElapsedTime = AmapContext.getPlatformStatus().getElapsedRealtime();

        if (null != fusionAlgo) {
            fusionAlgo.updateLocation(location);
        }
    }
}
