/*
 * Runs one upload at a time for an UploadTarget, driven by messages on a looper thread. tryUpload
 * passes a chain of gates (paused, enabled, screen, network, interval, size), picks data, runs an
 * UploadTask on an executor and arms a MSG_UPLOAD_FAIL watchdog. The task reports back through
 * notifyResult and postResult, which post success, failure or rate-limit messages to the looper.
 * processMessage then clears currentTask and either uploads again at once or schedules a retry
 * through scheduleNext. The read-write lock guards the handler: init and destroy set and clear it
 * under the write lock.
 */
package com.amap.location.upload.batch;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.log.ALLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UploadController {

    /**
     * MSG_UPLOAD_FAIL is the delayed watchdog, MSG_UPLOAD_FAIL2 a reported failure and
     * MSG_UPLOAD_FAIL3 a rate-limit reply.
     */
    private static final int MSG_TRY_UPLOAD = 101;

    private static final int MSG_UPLOAD_FAIL = 102;

    private static final int MSG_UPLOAD_SUCCESS = 103;

    private static final int MSG_UPLOAD_FAIL2 = 104;

    private static final int MSG_START = 105;

    private static final int MSG_STOP = 106;

    private static final int MSG_UPLOAD_FAIL3 = 107;

    private static final int STATE_IDLE = 0;

    private static final int STATE_RUNNING = 1;

    private static final int STATE_FINISHED = 2;

    private int state = STATE_IDLE;

    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Non-null while an upload is in flight. Result messages are matched to it by identity, so a
     * result from a task that was already replaced is ignored.
     */
    private UploadTask currentTask;

    private AmapHandler handler;

    private UploadTarget config;

    private Executor executor;

    /**
     * Counts failures since the last success. While getCount() is positive, scheduleNext stops
     * rescheduling once the count reaches it. It is reset by a success and by any MSG_TRY_UPLOAD
     * sent with arg1 == 1.
     */
    private int failureCount;

    private boolean paused;

    /**
     * 0 means no executor yet, 1 one supplied by the target, and 2 a pool built here. Release
     * shuts down only type 2.
     */
    private int executorType = 0;

    /**
     * Elapsed-realtime of the last successful pickData, used to throttle small uploads.
     */
    private long lastRunTime;

    public interface UploadTarget {

        void start();

        void stop();

        long getFlushInterval();

        long getTimeout();

        long getMaxBytes();

        long getIntervalByNetwork(int networkType);

        int getCount();

        int getRetryCount();

        long getLimit(int networkType);

        Object pickData(long limit);

        UploadResult upload(Object data);

        void setState(int state);

        boolean isNetworkAllowed(int networkType);

        void reset();

        Executor getExecutor();

        boolean isEnabled();

        boolean isScreenOnRequired();

        void onResult(int networkType, Object data);

        void releaseData(Object data);
    }

    private void release() {
        config.stop();

        if (currentTask != null) {
            currentTask.cancel();
        }

        if (executorType == 2) {
            ((ExecutorService) executor).shutdown();
        }

        executor = null;
        config = null;
        currentTask = null;
    }

    //尝试上传
    private void tryUpload() {
        //如果已经有上传任务，直接返回
        if (currentTask != null) {
            // Only one task at a time; the result handler calls tryUpload again once the current
            // task finishes.
            return;
        }

        if (paused) {
            return;
        }

        if (!config.isEnabled()) {
            // A disabled target is not dropped: the check is simply repeated after the
            // scheduleNext delay.
            scheduleNext();
            return;
        }

        //如果要求亮屏，并且现在处于黑屏状态，延迟再发
        if (config.isScreenOnRequired() && !AmapContext.getSignalManager().getPhoneStat().isScreenOn()) {
            scheduleNext();
            return;
        }

        //如果无网，延迟再发
        int networkType = AmapContext.getSignalManager().getTelephony().getNetworkCoarseType();
        if (networkType == 0) {
            scheduleNext();
            return;
        }

        //如果不允许上传，延迟再发
        if (!config.isNetworkAllowed(networkType)) {
            scheduleNext();
            return;
        }

        //提取当前网络的最大上报间隔阈值
        long flushInterval = config.getIntervalByNetwork(networkType);
        if (flushInterval <= 0) {
            scheduleNext();
            return;
        }

        //提取当前累积数值
        long totalSize = config.getMaxBytes();
        if (totalSize <= 0) {
            scheduleNext();
            return;
        }

        //提取当前网络的最大上报大小阈值，选取最小的那个
        long maxSize = config.getLimit(networkType);
        // The smaller of the network limit and the network interval value is used as the pick
        // size. For example, a limit of 50000 and an interval value of 30000 give 30000.
        long threshold = Math.min(maxSize, flushInterval);

        // For example, with 10000 stored below a threshold of 30000 and 20000 ms since the last
        // run against a timeout of 60000 ms, the upload waits. Once the timeout has passed, the
        // smaller amount is sent anyway.
        if (totalSize < threshold) {
            //如果存量数据小于上报大小阈值，并且和上次上报间隔小于两次上报间隔，会延迟再发
            if (AmapContext.getPlatformStatus().getElapsedRealtime() - lastRunTime
                    < config.getTimeout()) {
                scheduleNext();
                return;
            }
        }

        //从队列中获取指定大小的数据，如果不存在直接返回null
        Object data = config.pickData(threshold);
        if (data == null) {
            scheduleNext();
            return;
        }
        // Set as soon as data is picked, before the network re-check below.
        lastRunTime = AmapContext.getPlatformStatus().getElapsedRealtime();

        // If the network type changed while the checks ran, the target is reset and the attempt is
        // retried later.
        if (networkType != AmapContext.getSignalManager().getTelephony().getNetworkCoarseType()) {
            config.reset();
            scheduleNext();
            return;
        }

        try {
            // build current upload task, and start.
            lock.readLock().lock();
            if (handler != null) {
                currentTask = new UploadTask(this, config, data, networkType);
                obtainExecutor().execute(currentTask);
                // Watchdog: the delay is taken from getRetryCount(). A result message that arrives
                // first removes it; otherwise MSG_UPLOAD_FAIL treats the upload as failed.
                handler.sendEmptyMessageDelayed(MSG_UPLOAD_FAIL, config.getRetryCount());
            }

        } catch (Throwable ignored) {
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Created lazily on first use and cached until release. A target-supplied executor is
     * preferred over an own pool.
     */
    private Executor obtainExecutor() {
        if (executor != null) {
            return executor;
        }

        Executor executor = config.getExecutor();
        if (executor != null) {
            executorType = 1;
            this.executor = executor;
        } else {
            // One thread with a queue of 1024 runs tasks strictly one after another.
            executor = this.executor = new ThreadPoolExecutor(
                    1, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(1024),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "UploadController");
                        }
                    }
            );
            executorType = 2;
        }
        return executor;
    }

    //延迟再发MSG_TRY_UPLOAD
    private void scheduleNext() {
        try {
            lock.readLock().lock();

            //如果相同的消息已经在队列中，或者失败次数超过最大值，直接返回
            if (handler == null
                    || (config.getCount() > 0 && failureCount >= config.getCount())
                    || handler.hasMessages(MSG_TRY_UPLOAD)) {
                return;
            }

            //最少间隔一个timeout+flushInterval再发
            long delay = config.getTimeout() + config.getFlushInterval();
            handler.sendMessageDelayed(MSG_TRY_UPLOAD, 0, 0, null, delay);

        } finally {
            lock.readLock().unlock();
        }
    }

    public void pause() {
        // Besides cancelling the queued try, the flag makes any tryUpload triggered by a success
        // return early.
        paused = true;
        try {
            lock.readLock().lock();
            if (handler != null) {
                handler.removeMessages(MSG_TRY_UPLOAD);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public void resume() {
        paused = false;
        // The short delay goes through scheduleDelayed, so the try also resets failureCount.
        scheduleDelayed(20);
    }

    /**
     * Runs on the executor thread. The weak references mean a queued task does not keep the
     * controller or target reachable.
     */
    public static class UploadTask implements Runnable {

        public WeakReference<UploadController> controllerRef;

        public WeakReference<UploadTarget> policyRef;

        public Object data;

        public final int networkType;

        /**
         * Volatile because it is written on the looper thread and read on the executor thread.
         */
        public volatile boolean cancelled;

        public UploadTask(UploadController controller, UploadTarget config, Object data,
                int networkType) {
            this.controllerRef = new WeakReference<UploadController>(controller);
            this.policyRef = new WeakReference<UploadTarget>(config);
            this.data = data;
            this.networkType = networkType;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }

            final UploadController controller = controllerRef.get();
            final UploadTarget config = policyRef.get();
            if (controller != null && config != null) {
                //判断上传开始后，数据网络小于开始的网络，就直接丢弃
                if (AmapContext.getSignalManager().getTelephony().getNetworkCoarseType()
                        < networkType) {
                    notifyResult(controller, this, UploadResult.DEFAULT);
                    return;
                }

                UploadResult result = UploadResult.DEFAULT;
                try {
                    result = config.upload(data);
                } catch (Throwable e) {
                    // An exception is logged and the result stays DEFAULT.
                    ALLog.e("UploadController", e);
                }

                // Cancelled during the upload (by the watchdog or by release), so the result is
                // dropped.
                if (cancelled) {
                    return;
                }

                notifyResult(controller, this, result);
            }
        }
    }

    public void init(final UploadTarget config, AmapLooper looper) {
        if (config == null || looper == null) {
            throw new RuntimeException("params not be null!");
        }

        try {
            ALLog.i("UploadController", "init");
            lock.writeLock().lock();

            if (state == STATE_IDLE) {
                this.config = config;
                handler = AmapContext.getHandlerThreadManager().createHandler(
                        looper,
                        new OnHandleMessage() {
                            @Override
                            public void handleMessage(int what, int arg1, int arg2, Object obj) {
                                try {
                                    dispatchMessage(UploadController.this, what, arg1, arg2, obj);
                                } catch (Exception e) {
                                    // If handling a message throws, a retry is still scheduled so
                                    // the upload cycle keeps going.
                                    UploadController.runCycle(UploadController.this);
                                }
                            }
                        });
                if (AmapContext.getHandlerThreadManager().getMyLooperObject()
                        == looper.getAndroidLooperObject()) {
                    this.config.start();
                } else {
                    handler.sendMessage(MSG_START);
                }
                state = STATE_RUNNING;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void destroy() {
        try {
            lock.writeLock().lock();

            if (state == STATE_RUNNING) {
                state = STATE_FINISHED;
                // Drops every pending try and watchdog before stopping. MSG_STOP is then the only
                // message left for release.
                handler.removeCallbacksAndMessages(null);
                if (AmapContext.getHandlerThreadManager().getMyLooperObject()
                        == handler.getLooper().getAndroidLooperObject()) {
                    release();
                } else {
                    handler.sendMessage(MSG_STOP);
                }
                handler = null;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Replaces any pending try. arg1 = 1 makes the handler reset failureCount; callers are resume
     * and the rate-limit path.
     */
    public void scheduleDelayed(long delay) {
        try {
            lock.readLock().lock();
            if (handler != null) {
                handler.removeMessages(MSG_TRY_UPLOAD);
                handler.sendMessageDelayed(MSG_TRY_UPLOAD, 1, 0, null, delay);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void runCycle(UploadController o) {
        o.scheduleNext();
    }

    /**
     * Called from the executor thread; postResult hands the result to the looper.
     */
    public static void notifyResult(UploadController o, UploadTask task, UploadResult result) {
        o.postResult(task, result);
    }

    public static boolean dispatchMessage(UploadController o, int what, int arg1, int arg2,
            Object obj) {
        return o.processMessage(what, arg1, arg2, obj);
    }

    private boolean processMessage(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case MSG_START:
                config.start();
                break;
            case MSG_STOP:
                release();
                break;
            case MSG_TRY_UPLOAD:
                if (arg1 == 1) {
                    failureCount = 0;
                }
                tryUpload();
                break;
            //上传结果回调
            case MSG_UPLOAD_SUCCESS:
                UploadTask task = (UploadTask) obj;
                //响应结果回调
                if (obj == currentTask) {
                    currentTask = null;
                    try {
                        lock.readLock().lock();
                        if (handler != null) {
                            handler.removeMessages(MSG_UPLOAD_FAIL);
                        }
                    } finally {
                        lock.readLock().unlock();
                    }
                    failureCount = 0;
                    // The data goes to onResult and is then released. The next upload starts at
                    // once, without waiting for a timer.
                    config.onResult(task.networkType, task.data);
                    //释放上传成功的数据
                    config.releaseData(task.data);
                    config.setState(1);
                    //预先准备下一次上传
                    tryUpload();
                }
                break;
            case MSG_UPLOAD_FAIL:
                config.onResult(currentTask.networkType, currentTask.data);
                // Cancelling makes a late result from this task stop at the cancelled check in
                // run.
                currentTask.cancel();
                currentTask = null;
                failureCount++;
                //设置状态为超时
                config.setState(-1);
                scheduleNext();
                break;
            case MSG_UPLOAD_FAIL2:
                if (obj == currentTask) {
                    config.onResult(currentTask.networkType, currentTask.data);
                    currentTask = null;
                    try {
                        lock.readLock().lock();
                        if (handler != null) {
                            handler.removeMessages(MSG_UPLOAD_FAIL);
                        }
                    } finally {
                        lock.readLock().unlock();
                    }
                    failureCount++;
                    //设置状态为失败
                    config.setState(0);
                    scheduleNext();
                }
                break;

            case MSG_UPLOAD_FAIL3: //网络限流延时
                // arg2 was capped at 3600000 ms in postResult.
                int delay = arg2;
                ALLog.i("UploadController", "collection upload limit：" + arg1 + "," + delay);
                if (obj == currentTask) {
                    currentTask = null;
                    try {
                        lock.readLock().lock();
                        if (handler != null) {
                            handler.removeMessages(MSG_UPLOAD_FAIL);
                        }
                    } finally {
                        lock.readLock().unlock();
                    }

                    // postResult always sends status -1 as arg1, so this branch runs. For example,
                    // a delay of 5000 becomes a retry after 6000 ms.
                    if (arg1 < 0) {
                        //多延迟1秒
                        delay += 1000;
                        scheduleDelayed(delay);
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Runs on the executor thread. After destroy the handler is null and the result is dropped. A
     * null result or any status other than 1, 0 or -1 posts nothing, and the watchdog handles that
     * task instead.
     */
    private void postResult(UploadTask task, UploadResult result) {
        try {
            lock.readLock().lock();
            if (handler == null) {
                return;
            }

            if (result != null) {
                int status = result.status;
                if (status == 1) {
                    //上传成功
                    handler.sendMessage(MSG_UPLOAD_SUCCESS, task);
                } else if (status == 0) {
                    //上传失败
                    handler.sendMessage(MSG_UPLOAD_FAIL2, task);
                } else if (status == -1) {
                    //网络限流
                    int delay = result.delay > 3600000 ? 3600000 : (int) result.delay;
                    handler.sendMessage(MSG_UPLOAD_FAIL3, status, delay, task);
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }
}
