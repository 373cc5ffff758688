/*
 * Wraps a JNI logging engine in a lazily created singleton whose constructor loads the native
 * library. Each instance method forwards to a private native method. Callers get the singleton
 * with getInstance, call init once with a built LogConfig, then record, scene-log, configure or
 * upload. uninit clears the init flag so that init can run again. The two native handles are
 * cached in fields during init and are read back through the getters without another native call.
 */
package com.cynetia.jni.alc;

import android.text.TextUtils;
import android.util.Log;

import com.cynetia.bundle.logs.LogConfig;
import com.cynetia.jni.alc.inter.IALCNetwork;
import com.cynetia.jni.alc.inter.ISceneLog;
import com.cynetia.jni.alc.inter.ISceneLogObserver;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public final class ALCManager {
    /**
     * Bit constants: NONE sets no bit and CPU_TIME sets the lowest one.
     */
    public static final int ALC_SCENELOG_PERF_MASK_CPU_TIME = 0x01;
    public static final int ALC_SCENELOG_PERF_MASK_NONE = 0x00;
    private static final String TAG = "ALCManager";
    /**
     * Volatile, so the double-checked locking in getInstance never hands a partly built instance
     * to another thread.
     */
    private static volatile ALCManager instance = null;
    /**
     * These handles stay 0 until init stores what nativeGetAlcLogInstance and
     * nativeGetSceneLogInstance return; the getters only read these fields.
     */
    private long mNativeAlcLogInstance = 0;
    private long mNativeSceneLogInstance = 0;
    /**
     * Guards init: it is true from the start of an init call with a non-null config until uninit,
     * so repeated init calls are ignored.
     */
    private volatile boolean sIsInited = false;

    /**
     * The library is loaded here, before any native method can be reached through the singleton.
     */
    private ALCManager() {
        loadAlclogSo();
    }

    public static ALCManager getInstance() {
        // The first, unlocked check skips the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (ALCManager.class) {
                if (instance == null) {
                    instance = new ALCManager();
                }
            }
        }

        return instance;
    }

    public static void loadAlclogSo() {
        // A load failure is only logged, not rethrown, and every native call after that throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("amaplog");
        } catch (Throwable e) {
            Log.e(TAG, "Failed to load native library amaplog", e);
        }
    }

    public void clearAllBizFlowLogs() {
        nativeClearAllBizFlowLogs();
    }

    public void dumpMessagesStat() {
        nativeDumpMessagesStat();
    }

    public String fetchAllBizFlowLogs() {
        return nativeFetchAllBizFlowLogs();
    }

    public long getAAEImplPtr() {
        return nativeGetAAEImplPtr();
    }

    public String getALCVersion() {
        return nativeGetALCVersion();
    }

    public long getAlcLogInstance() {
        return mNativeAlcLogInstance;
    }

    public String getDebugGroupConfig() {
        return nativeGetDebugGroupConfig();
    }

    public long getSceneLogInstance() {
        return mNativeSceneLogInstance;
    }

    public void init(LogConfig logConfig) {
        // A null config is ignored and leaves the flag unset, so a later init with a real config
        // still runs.
        if (logConfig == null) {
            return;
        }
        if (sIsInited) {
            return;
        }
        // The flag is set before the native call, so if nativeInit throws, init will not run again
        // until uninit.
        sIsInited = true;

        // The argument order must match the nativeInit declaration: file size comes before file
        // count, and the last argument is the fixed string "1".
        nativeInit(logConfig.getVersion(), logConfig.getSavePath(),
                logConfig.getMaxFileSize(), logConfig.getMaxFile(),
                logConfig.getNetwork(), logConfig.getRecordGroupMask(),
                logConfig.getRecordLogLevel(), "1");

        mNativeAlcLogInstance = nativeGetAlcLogInstance();
        mNativeSceneLogInstance = nativeGetSceneLogInstance();
    }

    public void record(ALCLogLevel logLevel, long msg, String file,
            String method, int ln, String text) {
        // logLevel is turned into its numeric code with getNum(), so a null level throws
        // NullPointerException before reaching native code. msg is forwarded as the native group
        // argument.
        nativeRecord(logLevel.getNum(), msg, file, method, ln, text);
    }

    public void recordPrefSlog(ALCLogLevel logLevel, long threadId,
            String fileName, String method, String date, String time,
            String level, String tag, String desc, int flag, String content) {
        // Same shape as recordSlog but through the perf native entry: the type argument is fixed
        // at 0, and flag is passed as the native index parameter.
        nativeRecordSPerfLog(logLevel.getNum(), 0, threadId, fileName, method,
                date, time, level, tag, desc, flag, content);
    }

    public void recordSlog(ALCLogLevel logLevel, long threadId, String fileName,
            String method, String date, String time, String level, String tag,
            String desc, int flag, String content) {
        // The date, time and level strings are forwarded as given; nothing is formatted on the
        // Java side.
        nativeRecordSLog(logLevel.getNum(), 0, threadId, fileName, method, date,
                time, level, tag, desc, flag, content);
    }

    public void recordUpload(int isGuaranteed) {
        nativeRecordUpload(isGuaranteed);
    }

    public void sceneLog(long time, int host, int scene, String msg,
            String desc, String value, int idx) {
        nativeSceneLog(time, host, scene, msg, desc, value, idx);
    }

    public void sceneLogEx(long time, int host, int scene, String msg,
            String desc, String value, int idx, int code) {
        nativeSceneLogEx(time, host, scene, msg, desc, value, idx, code);
    }

    public void setALCEngineCloudConfig(String value) {
        nativeSetALCCloudConfig(value);
    }

    public void setAssertOptions(int value) {
        nativeSetAssertOptions(value);
    }

    public void setCustomGroup(long group, boolean close) {
        nativeSetCustomGroup(group, close);
    }

    public String setDebugGroupConfig(String config) {
        // A null or empty config never reaches native code; the caller gets this fixed message
        // instead of the native reply string.
        if (TextUtils.isEmpty(config)) {
            return "config json is empty";
        }

        return nativeSetDebugGroupConfig(config);
    }

    public void setNetEnv(int value) {
        nativeSetNetEnv(value);
    }

    public void setPLevelCloudConfig(String strategy) {
        nativeSetCloudConfig(strategy);
    }

    public void setRecordCloudConfig(String config) {
        nativeSetRecordCloudConfig(config);
    }

    public void setRecordGroupMask(long maskGroup) {
        nativeSetRecordGroupMask(maskGroup);
    }

    public void setRecordLogLevelMask(int recordLogLevel) {
        nativeSetRecordLogLevelMask(recordLogLevel);
    }

    public void setSceneLogLevel(int level) {
        nativeSceneLogSetLevel(level);
    }

    public void setSceneLogPerfMask(int mask) {
        nativeSceneLogSetPerfMask(mask);
    }

    public void setService() {
        // Two native steps: nativeNetworkServiceImpl yields a native pointer, which is then handed
        // straight to nativeSetService.
        nativeSetService(nativeNetworkServiceImpl());
    }

    public void setSwitchRecordConsole(boolean close) {
        nativeSwitchRecordConsole(close);
    }

    public void setSwitchRecordCustomGroup(long group, String msg,
            boolean close) {
        nativeSwitchRecordCustomGroup(group, msg, close);
    }

    public void setSwitchRecordStorage(boolean close) {
        nativeSwitchRecordStorage(close);
    }

    public void setThreadFactory(long factory) {
        nativeSetThreadFactory(factory);
    }

    public void uninit() {
        // Native teardown runs first, and clearing the flag afterwards lets a later init call
        // configure the engine again.
        nativeUninit();
        sIsInited = false;
    }

    public void upload(int isGuaranteed) {
        nativeUpload(isGuaranteed);
    }

    /**
     * stat and ed become the native start and end arguments, in that order.
     */
    public void uploadEx(String traceId, long stat, long ed) {
        nativeUploadRecordsEx(traceId, stat, ed);
    }

    public void uploadGroupLog(String traceId, int push) {
        nativeuploadRecordsExPush(traceId, push);
    }

    /**
     * These native entry points are bound through JNI to the library loaded in the constructor.
     * Their names and signatures must match the native symbols, and the Keep annotations stop
     * shrinkers from renaming them.
     */
    private native void nativeAppActivityRecord(int type, String record);

    private native void nativeBackgroundEvent();

    private native void nativeClearAllBizFlowLogs();

    private native void nativeDumpMessagesStat();

    private native String nativeFetchAllBizFlowLogs();

    private native long nativeGetAAEImplPtr();

    private native String nativeGetALCVersion();

    private native long nativeGetAlcLogInstance();

    private native String nativeGetDebugGroupConfig();

    private native long nativeGetSceneLogInstance();

    /**
     * The native side fixes this parameter order, and init passes its values in exactly this
     * order.
     */
    private native void nativeInit(String version, String savePath, int maxFileSize, int maxFiles,
            IALCNetwork network, long recordGroupMask, int recordLogLevel, String flag);

    private native void nativeInitAppActivityRecord(String path);

    private native void nativeLog(int level, String tag, String file,
            String method, String time, String text);

    private native long nativeNetworkServiceImpl();

    private native void nativeRecord(int level, long group, String file,
            String method, int line, String text);

    private native void nativeRecordBizFlow(int type, String content);

    private native void nativeRecordSLog(int logLevel, int type, long threadId,
            String fileName, String method, String date, String time,
            String level, String tag, String desc, int index, String content);

    private native void nativeRecordSPerfLog(int logLevel, int type,
            long threadId, String fileName, String method, String date,
            String time, String level, String tag, String desc, int index,
            String content);

    private native void nativeRecordUpload(int isGuaranteed);

    private native void nativeRecordWithSubTag(int level, int subTag, long group,
            String file, String method, String tag, int line, String text);

    private native void nativeSaveAppActivityRecord();

    private native void nativeSaveAppActivityRecordTo(String path);

    private native void nativeSceneLog(long time, int host, int scene,
            String msg, String desc, String value, int idx);

    private native void nativeSceneLogEx(long time, int host, int scene,
            String msg, String desc, String value, int idx, int code);

    private native void nativeSceneLogSetCallback(ISceneLog callback);

    private native void nativeSceneLogSetLevel(int level);

    private native void nativeSceneLogSetObserver(ISceneLogObserver observer);

    private native void nativeSceneLogSetPerfMask(int mask);

    private native void nativeSetAAEImplPtrToALC(long ptr);

    private native void nativeSetALCCloudConfig(String config);

    private native void nativeSetAssertOptions(int options);

    private native void nativeSetCloudConfig(String strategy);

    private native void nativeSetCustomGroup(long group, boolean close);

    private native String nativeSetDebugGroupConfig(String config);

    private native void nativeSetNetEnv(int env);

    private native void nativeSetRecordCloudConfig(String config);

    private native void nativeSetRecordGroupMask(long maskGroup);

    private native void nativeSetRecordLogLevelMask(int recordLogLevel);

    private native void nativeSetService(long service);

    private native void nativeSetThreadFactory(long factory);

    private native void nativeSwitchRecordConsole(boolean close);

    private native void nativeSwitchRecordCustomGroup(long group, String msg,
            boolean close);

    private native void nativeSwitchRecordStorage(boolean close);

    private native void nativeUninit();

    private native void nativeUpload(int isGuaranteed);

    private native void nativeUploadRecordsEx(String traceId, long start,
            long end);

    private native void nativeUrlEvent(String url, int event);

    private native void nativeuploadRecordsExPush(String traceId, int push);
}
