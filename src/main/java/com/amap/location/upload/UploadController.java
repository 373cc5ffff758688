/*
 * Runs a loop that takes batches of data from a CollectionSource and uploads them on a worker
 * thread, with at most one upload in flight at a time. All loop logic runs on the looper passed to
 * start: MSG_COLLECT drives tryCollect, which checks each gate and then either reschedules itself
 * or starts an UploadTask and a timeout message. The task reports back through sendResult, whose
 * messages let processMessage clear the task and either collect again or back off. A read-write
 * lock guards the handler, so that once stop clears it no thread can post to it; start must run
 * first.
 */
package com.amap.location.upload;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UploadController {

    /**
     * Every method except upload is called on the handler's looper thread; upload runs on the
     * ThreadUtils worker.
     */
    public interface CollectionSource {

        /**
         * Receives 1 after success, 0 after failure and -1 after a timeout; it is not called for
         * an upload-limit result.
         */
        void onUploadResult(int result);

        boolean needScreenOn();

        /**
         * The size passed in is the smaller of getCollectSize and getUploadLimit; a null return
         * makes the loop retry later.
         */
        Object collect(long size);

        void removeUploaded(Object data);

        /**
         * Result 1 means success, 0 failure and -1 an upload limit carrying resendDelay; an
         * exception thrown here is logged and replaced by UploadResult.DEFAULT.
         */
        UploadResult upload(Object data);

        void onNetworkChanged();

        long getAvailableSize();

        int getUploadTimeout();

        /**
         * Added to getCollectInterval to give the delay between regular checks.
         */
        long getCheckDelay();

        void onStart();

        /**
         * A value of 0 or less disables the cap; otherwise scheduleCheck stops rescheduling once
         * uploadCount reaches it.
         */
        int getMaxRetryCount();

        long getCollectInterval();

        /**
         * Called after success, failure and timeout, but not after an upload-limit result.
         */
        void onTaskFinished(int netType, Object data);

        long getCollectSize(int netType);

        boolean isNetworkAllowed(int netType);

        /**
         * A value of 0 or less blocks uploads on that network type.
         */
        long getUploadLimit(int netType);

        boolean isCollectDisabled();
    }

    /**
     * Passed as arg1 by scheduleCheckDelayed; MSG_COLLECT messages carrying it reset uploadCount.
     */
    private static final int FLAG_FOR_REGISTER = 1;
    private static final String TAG = "UploadController";

    private static final int MSG_COLLECT = 101;
    private static final int MSG_TASK_SUCCESS = 103;
    private static final int MSG_TASK_FAIL = 104;
    private static final int MSG_START_SOURCE = 105;
    private static final int MSG_RELEASE_TASK = 106;
    private static final int MSG_UPLOAD_LIMIT = 107;
    /**
     * Posted when a task starts and removed when its result arrives, so it fires only if the
     * upload outlives getUploadTimeout.
     */
    private static final int MSG_TASK_TIMEOUT = 102;
    /**
     * One hour in milliseconds; caps the server-supplied resend delay.
     */
    private static final long RESEND_DELAY_MAX = 3600000;

    private boolean paused;
    private CollectionSource source;

    private AmapHandler handler;
    /**
     * Non-null while an upload is in flight; results whose task is not this exact object are
     * ignored.
     */
    private UploadTask currentTask;
    /**
     * 0 means not started, 1 running and 2 stopped; start and stop each act once, and nothing
     * moves the state back to 0.
     */
    private int state = 0;

    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Elapsed-realtime timestamp of the last non-null collect, used to space out partial batches.
     */
    private long lastCollectTime;
    /**
     * Never reset, so counter 100803 is added at most once per controller, as is 100804 through
     * fullReported.
     */
    private boolean limitReported;
    /**
     * Consecutive failures and timeouts; it is reset by a success or by a FLAG_FOR_REGISTER
     * collect message.
     */
    private int uploadCount;
    private boolean fullReported;

    /**
     * 自定义handle消息内容
     */
    private boolean processMessage(int msgId, int arg1, int arg2, Object obj) {
        switch (msgId) {
            case MSG_TASK_SUCCESS:
                ALLog.i(TAG, "collection upload success");
                UploadTask task = (UploadTask) obj;
                // A late result from a task that was already timed out or released no longer
                // matches currentTask and is dropped.
                if (obj == currentTask) {
                    currentTask = null;
                    try {
                        lock.readLock().lock();
                        if (handler != null) {
                            handler.removeMessages(MSG_TASK_TIMEOUT);
                        }
                    } finally {
                        lock.readLock().unlock();
                    }

                    uploadCount = 0;
                    //上传成功才清理掉数据
                    source.onTaskFinished(task.netType, task.collectData);
                    // Only a successful upload removes data; on failure or timeout it stays with
                    // the source for a later collect.
                    source.removeUploaded(task.collectData);

                    //上传成功，说明上传通道可用，尝试继续采集上传
                    source.onUploadResult(1);
                    // Collects again at once instead of after the check delay, so a backlog drains
                    // batch after batch.
                    tryCollect();
                }

                break;

            case MSG_TASK_FAIL:
                ALLog.i(TAG, "collection upload fail");
                if (obj == currentTask) {
                    // onTaskFinished must read the task's fields before currentTask is cleared.
                    source.onTaskFinished(currentTask.netType, currentTask.collectData);
                    currentTask = null;

                    try {
                        lock.readLock().lock();
                        if (handler != null) {
                            handler.removeMessages(MSG_TASK_TIMEOUT);
                        }
                    } finally {
                        lock.readLock().unlock();
                    }

                    uploadCount++;
                    //上传失败，上传通道可能不可用，延迟重试
                    source.onUploadResult(0);
                    scheduleCheck();
                }

                break;

            case MSG_COLLECT:
                // Regular checks send arg1 0, while resume and the upload-limit path send the
                // flag, so those explicit restarts bypass the retry cap.
                if (arg1 == FLAG_FOR_REGISTER) {
                    //连接尝试重试
                    uploadCount = 0;
                }
                tryCollect();
                break;

            case MSG_START_SOURCE:
                source.onStart();
                break;

            case MSG_RELEASE_TASK:
                //在handler线程中释放任务
                releaseTask();
                break;

            case MSG_UPLOAD_LIMIT:
                ALLog.i(TAG, "collection upload limit：" + arg1 + "," + arg2);
                if (obj == currentTask) {
                    currentTask = null;
                    try {
                        lock.readLock().lock();
                        if (handler != null) {
                            handler.removeMessages(MSG_TASK_TIMEOUT);
                        }
                    } finally {
                        lock.readLock().unlock();
                    }
                    // sendResult only posts this message with arg1 -1, so the delayed check always
                    // runs. For example, resendDelay 5000 gives a collect after 6000 ms;
                    // uploadCount is left unchanged.
                    if (arg1 < 0) {
                        //上传限制状态+1s延迟时间
                        scheduleCheckDelayed(arg2 + 1000);
                    }
                }
                break;

            case MSG_TASK_TIMEOUT:
                //上传超时，重新采集
                source.onTaskFinished(currentTask.netType, currentTask.collectData);
                // Cancelling makes the worker drop its result if upload returns later.
                currentTask.cancel();
                currentTask = null;

                uploadCount++;
                source.onUploadResult(-1);
                scheduleCheck();
                break;

        }
        return true;
    }


    public void pause() {
        // A task already in flight keeps running; a later MSG_COLLECT returns early without
        // rescheduling, so the loop stays idle until resume.
        paused = true;

        try {
            lock.readLock().lock();
            if (handler != null) {
                handler.removeMessages(MSG_COLLECT);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 回复采集
     */
    public void resume() {
        paused = false;
        // Uses FLAG_FOR_REGISTER, so resuming also clears the retry count.
        scheduleCheckDelayed(20);
    }

    /**
     * 尝试采集
     */
    private void tryCollect() {
        // Busy and paused states return without rescheduling; every other gate below reschedules
        // through scheduleCheck.
        if (currentTask != null) {
            return;
        }
        if (paused) {
            return;
        }

        //是否关闭采集
        if (source.isCollectDisabled()) {
            scheduleCheck();
            return;
        }

        //是否需要屏幕点亮才能采集
        if (source.needScreenOn() && !AmapContext.getSignalManager().getPhoneStat().isScreenOn()) {
            scheduleCheck();
            return;
        }

        // 0 means offline; the same value is later compared with < in UploadTask.run.
        int boundType = AmapContext.getSignalManager().getTelephony().getNetworkCoarseType();
        if (boundType == 0) {
            //离线情况回复检查
            scheduleCheck();
            return;
        }
        if (!source.isNetworkAllowed(boundType)) {
            //当前网络类型不允许采集，回复检查
            scheduleCheck();
            return;
        }

        //当前采集允许最大上传大小，0 不允许上传
        long limitSize = source.getUploadLimit(boundType);
        if (limitSize <= 0) {
            //当前类型不允许上传，回复检查
            scheduleCheck();
            if (!limitReported) {
                //上报不允许上传的错误
                limitReported = true;
                UpTunnel.addCount(100803);
            }
            return;
        }

        long availableSize = source.getAvailableSize();
        if (availableSize <= 0) {
            //当前没有可上传的数据，稍后检查
            scheduleCheck();
            return;
        }

        //获取采集数据大小
        long collectSize = source.getCollectSize(boundType);

        //当前采集允许最大上传大小小于指定采集数据大小，以允许上传大小为准
        collectSize = Math.min(collectSize, limitSize);

        //数据小于指定大小，且采集间隔小于一定时间，推迟采集
        if (availableSize < collectSize && AmapContext.getPlatformStatus().getElapsedRealtime() - lastCollectTime < source.getCollectInterval()) {
            scheduleCheck();
            return;
        }

        //去获取采集数据
        Object collectData = source.collect(collectSize);
        if (collectData == null) {
            scheduleCheck();
            return;
        }

        // Recorded before the network check below, so a batch discarded there still counts toward
        // the interval.
        lastCollectTime = AmapContext.getPlatformStatus().getElapsedRealtime();

        //网络类型有变化，重新检测
        if (boundType != AmapContext.getSignalManager().getTelephony().getNetworkCoarseType()) {
            source.onNetworkChanged();
            scheduleCheck();
            return;
        }

        try {
            lock.readLock().lock();
            // A null handler means stop ran concurrently; no task is started.
            if (handler == null) {
                return;
            }
            ALLog.i(TAG, "begin collect:" + collectSize);
            currentTask = new UploadTask(this, source, collectData, boundType);
            ThreadUtils.execute(currentTask);
            // Both this timeout and the task's result are handled on the handler thread, so only
            // the first one to arrive acts on currentTask.
            handler.sendEmptyMessageDelayed(MSG_TASK_TIMEOUT, source.getUploadTimeout());
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 检查当前采集状态
     */
    private void scheduleCheck() {
        try {
            lock.readLock().lock();
            if (handler == null) {
                return;
            }

            // For example, with a maximum of 3, the third consecutive failure leaves uploadCount
            // at 3; no further check is posted until resume or an upload-limit result.
            if (source.getMaxRetryCount() > 0 && uploadCount >= source.getMaxRetryCount()) {
                //达到最大尝试次数，上报一次错误
                if (!fullReported) {
                    fullReported = true;
                    UpTunnel.addCount(100804);
                }
                return;
            }

            // Keeps at most one pending check, with a delay of getCollectInterval plus
            // getCheckDelay.
            if (!handler.hasMessages(MSG_COLLECT)) {
                handler.sendMessageDelayed(MSG_COLLECT, 0, 0, null, source.getCollectInterval() + source.getCheckDelay());
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public void scheduleCheckDelayed(long delay) {
        try {
            lock.readLock().lock();
            if (handler != null) {
                // Replaces any pending check, so the given delay wins over a longer regular one.
                handler.removeMessages(MSG_COLLECT);
                handler.sendMessageDelayed(MSG_COLLECT, FLAG_FOR_REGISTER, 0, null, delay);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public void start(CollectionSource collectionSource, AmapLooper looper) {
        if (collectionSource == null || looper == null) {
            throw new RuntimeException("params not be null!");
        }
        try {
            lock.writeLock().lock();
            // Only the first call does anything; calling again after stop has no effect because
            // state is then 2.
            if (state == 0) {
                this.source = collectionSource;
                this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, new OnHandleMessage() {
                    @Override
                    public void handleMessage(int msgId, int arg1, int arg2, Object obj) {
                        try {
                            processMessage(msgId, arg1, arg2, obj);
                        } catch (Exception e) {
                            //handle message 抛出异常的处理，继续检查其他信息
                            scheduleCheck();
                        }
                    }
                });
                // onStart always runs on the looper thread, directly when the caller is already on
                // it and otherwise through a posted message.
                if (AmapContext.getHandlerThreadManager().getMyLooperObject() == looper.getAndroidLooperObject()) {
                    //在该looper中
                    this.source.onStart();
                } else {
                    this.handler.sendMessage(MSG_START_SOURCE);
                }

                state = 1;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void stop() {
        try {
            lock.writeLock().lock();
            if (state == 1) {
                state = 2;
                // Clears queued checks, timeouts and results before MSG_RELEASE_TASK is posted, so
                // the release message survives.
                handler.removeCallbacksAndMessages(null);
                //在handler线程中释放任务
                if (AmapContext.getHandlerThreadManager().getMyLooperObject() == handler.getLooper().getAndroidLooperObject()) {
                    releaseTask();
                } else {
                    handler.sendMessage(MSG_RELEASE_TASK);
                }
                // Cleared under the write lock, so later posts from the worker or public methods
                // become no-ops.
                handler = null;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 清理内部使用类
     */
    private void releaseTask() {
        if (currentTask != null) {
            // Marks the task cancelled so the worker drops its result.
            currentTask.cancel();
        }
        source = null;
        currentTask = null;
    }

    /**
     * 发送上传结果
     */
    private void sendResult(UploadTask task, UploadResult result) {
        try {
            lock.readLock().lock();
            if (handler == null) {
                return;
            }
            if (result != null) {
                // For any other value, or a null result, nothing is posted, and the task stays
                // current until its timeout fires.
                if (result.result == 1) {
                    handler.sendMessage(MSG_TASK_SUCCESS, task);
                    return;
                }
                if (result.result == 0) {
                    handler.sendMessage(MSG_TASK_FAIL, task);
                }
                if (result.result == -1) {
                    //延迟时间限制在1小时内
                    int resendDelay = result.resendDelay > RESEND_DELAY_MAX ? (int) RESEND_DELAY_MAX : (int) result.resendDelay;
                    handler.sendMessage(MSG_UPLOAD_LIMIT, result.result, resendDelay, task);
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Holds the controller and source only weakly; if either has been collected, run ends without
     * reporting.
     */
    public static class UploadTask implements Runnable {

        public final int netType;
        public WeakReference<CollectionSource> sourceRef;
        public WeakReference<UploadController> controllerRef;
        public Object collectData;
        /**
         * Written on the handler thread and read on the worker.
         */
        public volatile boolean cancelled;

        public UploadTask(UploadController controller, CollectionSource source, Object collectData, int boundType) {
            this.controllerRef = new WeakReference<>(controller);
            this.sourceRef = new WeakReference<>(source);
            this.collectData = collectData;
            this.netType = boundType;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            UploadController controller = controllerRef.get();
            CollectionSource source = sourceRef.get();
            if (controller == null || source == null) {
                return;
            }
            //上传前检查网络类型
            if (AmapContext.getSignalManager().getTelephony().getNetworkCoarseType() < netType) {
                controller.sendResult(this, UploadResult.DEFAULT);
                return;
            }
            UploadResult result = UploadResult.DEFAULT;
            try {
                result = source.upload(collectData);
            } catch (Throwable e) {
                ALLog.e(TAG, e);
            }
            // Checked again because a timeout or stop may have cancelled the task during upload.
            if (cancelled) {
                return;
            }
            controller.sendResult(this, result);
        }
    }


}
