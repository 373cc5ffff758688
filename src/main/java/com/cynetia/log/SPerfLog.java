/*
 * Tracks multi-segment timings per event key and reports them as performance logs. Callers on any
 * thread call start, then addTiming or addTimingRefresh, then end. Each call posts a task to one
 * single-thread executor, so the shared map and every SPerfLogEntity are only touched on that
 * thread, in submission order. Keys outside supportKeyList are ignored before anything is queued,
 * and end hands the entity's result to a PerfLogCallback.
 */
package com.cynetia.log;

import com.cynetia.jni.alc.ALCLogLevel;
import com.cynetia.minimap.alc.ALCLog;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SPerfLog {

    /**
     * 单线程执行队列
     */
    public static final Executor LOG_THREAD_POOL = new ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(),
            Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.AbortPolicy());
    // 使用Map来存放记录耗时的方案
    public static ConcurrentHashMap<String, SPerfLogEntity> sPerfLogEntityMap = new ConcurrentHashMap<>();
    /**
     * Whitelist of keys that may be timed. While it is null, every start, addTiming,
     * addTimingRefresh and end call returns at once; it is read on the caller thread.
     */
    public static ArrayList<String> supportKeyList;

    public static void setSupportKeyList(ArrayList<String> list) {
        supportKeyList = list;
    }

    public static void remove(final String key) {
        // Not filtered by supportKeyList; the removal is queued, so it runs after tasks already
        // submitted for the key.
        LOG_THREAD_POOL.execute(() -> sPerfLogEntityMap.remove(key));
    }

    /**
     * 记录计时开始
     *
     * @param key   事件标识
     * @param count 管道计时段数量
     */
    public static void start(final String key, final String firstPipeKey, final int count) {
        if (supportKeyList == null || !supportKeyList.contains(key)) {
            return;
        }
        // A restart discards any unfinished timing for the key and begins a fresh entity with
        // firstPipeKey as its first segment.
        LOG_THREAD_POOL.execute(() -> {
            SPerfLogEntity logEntity = sPerfLogEntityMap.get(key);
            if (logEntity != null) {
                sPerfLogEntityMap.remove(key);
            }
            logEntity = new SPerfLogEntity(key, count);
            sPerfLogEntityMap.put(key, logEntity);
            logEntity.start(firstPipeKey);
        });
    }

    /**
     * 添加计时段
     *
     * @param key         事件标识
     * @param pipeLineKey 计时段
     */
    public static void addTiming(final String key, final String pipeLineKey) {
        if (supportKeyList == null || !supportKeyList.contains(key)) {
            return;
        }
        LOG_THREAD_POOL.execute(() -> {
            SPerfLogEntity sPerfLogEntity = sPerfLogEntityMap.get(key);
            // Segments added before start, or after end has removed the entity, are dropped
            // silently.
            if (sPerfLogEntity != null) {
                sPerfLogEntity.addTiming(pipeLineKey);
            }
        });
    }

    /**
     * 添加计时段（已存在的计时段会刷新时间）
     *
     * @param key         事件标识
     * @param pipeLineKey 计时段
     */
    public static void addTimingRefresh(final String key, final String pipeLineKey) {
        if (supportKeyList == null || !supportKeyList.contains(key)) {
            return;
        }
        LOG_THREAD_POOL.execute(() -> {
            SPerfLogEntity sPerfLogEntity = sPerfLogEntityMap.get(key);
            if (sPerfLogEntity != null) {
                sPerfLogEntity.addTimingRefresh(pipeLineKey);
            }
        });
    }

    /**
     * 结束数据收集，并构造数据输出结构
     *
     * @param key 事件标示
     */
    public static void end(final String key, final PerfLogCallback callback) {
        if (supportKeyList == null || !supportKeyList.contains(key)) {
            return;
        }
        // The callback runs on the log thread and is never called if no entity exists. Otherwise
        // the entity is removed even when end reports a failure, so that end cannot be retried.
        LOG_THREAD_POOL.execute(() -> {
            final SPerfLogEntity logEntity = sPerfLogEntityMap.get(key);
            if (logEntity != null) {
                logEntity.end(callback);
                sPerfLogEntityMap.remove(key);
            }
        });
    }

    /**
     * 上报日志
     *
     * @param cls     接口类名
     * @param content 性能日志打印
     */
    public static void i(String cls, String content) {
        ALCLog.performanceLogWithLevel(ALCLogLevel.LOG_INFO, cls, "", "", 0, content);
    }

    public interface PerfLogCallback {
        void onSuccess();

        void onFail(int code, String message);
    }
}
