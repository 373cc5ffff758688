/*
 * Collects the settings for the native logging engine. Callers chain Builder setters, then build()
 * checks that a version and a save directory are present, fills defaults for file count, file size
 * and network, and returns the object. ALCManager.init then reads the object through its getters.
 * LogConfig itself has no setters, so all values come from the Builder.
 */
package com.cynetia.bundle.logs;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.cynetia.jni.alc.ALCDefaultNetwork;
import com.cynetia.jni.alc.inter.IALCCloudStrategy;
import com.cynetia.jni.alc.inter.IALCNetwork;
import com.cynetia.network.api.INetworkService;

import java.security.InvalidParameterException;

public class LogConfig {
    /**
     * Default for mExpirationTime when setExpirationTime is never called; build() does not check
     * this value.
     */
    public static final int EXPIRATION_TIME = 7;
    /**
     * Output flags are bits: CONSOLE_AND_FILE is 0x01 | 0x02 = 0x03, and it is the default for
     * mOutPutFlag.
     */
    public static final int OUTPUT_FLAG_CONSOLE = 0x01;
    public static final int OUTPUT_FLAG_FILE = 0x02;
    public static final int OUTPUT_FLAG_CONSOLE_AND_FILE = 0x03;

    /**
     * build() uses these when the configured count or size is zero or negative; DEFAULT_FILE_SIZE
     * is 1024 * 150 = 153600.
     */
    private static int DEFAULT_FILE_COUNT = 20;
    private static int DEFAULT_FILE_SIZE = 1024 * 150;

    /**
     * The level and group masks start at 0 and reach the native engine through ALCManager.init.
     */
    private int mRecordLogLevel = 0;
    private long mRecordGroup = 0;
    private int mExpirationTime = EXPIRATION_TIME;
    /**
     * Starts as an empty LongSparseArray, but setLogAllInGroupEnable replaces the reference, and
     * can set it to null.
     */
    private LongSparseArray mGroupsSwitch;
    private int mOutPutFlag = OUTPUT_FLAG_CONSOLE_AND_FILE;
    private IALCNetwork mNetwork;
    private INetworkService mNetworkService;
    private boolean mBDebug = false;
    private String mDIV;
    private String mLogSaveDir;
    private int mMaxFiles;
    private int mMaxFileSize;
    /**
     * getCloudStrategy and getLogCloudStartegy both return this same field.
     */
    private IALCCloudStrategy mLogCloudStartegy;
    private IALCCloudStrategy mLogAllInCloudStartegy;

    public LogConfig() {
        mGroupsSwitch = new LongSparseArray();
    }

    public IALCCloudStrategy getCloudStrategy() {
        return mLogCloudStartegy;
    }

    public int getExpirationTime() {
        return mExpirationTime;
    }

    public LongSparseArray getGroupSwitchList() {
        return mGroupsSwitch;
    }

    public IALCCloudStrategy getLogAllInCloudStartegy() {
        return mLogAllInCloudStartegy;
    }

    public IALCCloudStrategy getLogCloudStartegy() {
        return mLogCloudStartegy;
    }

    public int getMaxFile() {
        return mMaxFiles;
    }

    public int getMaxFileSize() {
        return mMaxFileSize;
    }

    public IALCNetwork getNetwork() {
        return mNetwork;
    }

    public INetworkService getNetworkService() {
        return mNetworkService;
    }

    public int getOutPutFlag() {
        return mOutPutFlag;
    }

    public long getRecordGroupMask() {
        return mRecordGroup;
    }

    public int getRecordLogLevel() {
        return mRecordLogLevel;
    }

    public String getSavePath() {
        return mLogSaveDir;
    }

    public String getVersion() {
        return mDIV;
    }

    public boolean isDebug() {
        return mBDebug;
    }

    public static final class Builder {
        private LogConfig mParam;

        /**
         * Each Builder fills exactly one LogConfig. build() returns that same object without
         * copying it, so setter calls made after build() still change it, and a second build()
         * returns it again.
         */
        public Builder() {
            mParam = new LogConfig();
        }

        public LogConfig build() {

            // TextUtils.isEmpty treats null and a zero-length string alike, so a missing version
            // or save directory throws InvalidParameterException before any default is applied.
            if (TextUtils.isEmpty(mParam.mDIV) || TextUtils.isEmpty(mParam.mLogSaveDir)) {
                throw new InvalidParameterException(
                        "Logs日志参数设置错误!");
            }

            // Example: setMaxFiles(0) or setMaxFiles(-3) yields 20 files, while setMaxFiles(5)
            // keeps 5.
            if (mParam.mMaxFiles <= 0) {
                mParam.mMaxFiles = DEFAULT_FILE_COUNT;
            }

            if (mParam.mMaxFileSize <= 0) {
                mParam.mMaxFileSize = DEFAULT_FILE_SIZE;
            }

            // If no network is set, the engine gets ALCDefaultNetwork, whose requests do nothing
            // and return null.
            if (mParam.mNetwork == null) {
                mParam.mNetwork = new ALCDefaultNetwork();
            }
            return mParam;
        }

        public Builder setDebug(boolean bDebug) {
            mParam.mBDebug = bDebug;
            return this;
        }

        public Builder setExpirationTime(int time) {
            mParam.mExpirationTime = time;
            return this;
        }

        public Builder setINetwork(IALCNetwork network) {
            mParam.mNetwork = network;
            return this;
        }

        public Builder setLogAllInCloudStartegy(
                IALCCloudStrategy logAllInCloudStartegy) {
            mParam.mLogAllInCloudStartegy = logAllInCloudStartegy;
            return this;
        }

        /**
         * Stores the caller's array itself, replacing the one made in the constructor.
         */
        public Builder setLogAllInGroupEnable(LongSparseArray arrays) {
            mParam.mGroupsSwitch = arrays;
            return this;
        }

        public Builder setLogCloudStartegy(IALCCloudStrategy logCS) {
            mParam.mLogCloudStartegy = logCS;
            return this;
        }

        public Builder setLogSaveDir(String dir) {
            mParam.mLogSaveDir = dir;
            return this;
        }

        public Builder setMaxFileSize(int maxSize) {
            mParam.mMaxFileSize = maxSize;
            return this;
        }

        public Builder setMaxFiles(int maxFiles) {
            mParam.mMaxFiles = maxFiles;
            return this;
        }

        public Builder setNetworkService(INetworkService networkService) {
            mParam.mNetworkService = networkService;
            return this;
        }

        public Builder setOutputFlag(int flag) {
            mParam.mOutPutFlag = flag;
            return this;
        }

        public Builder setRecordGroupMask(long maskGroup) {
            mParam.mRecordGroup = maskGroup;
            return this;
        }

        public Builder setRecordLogLevelMask(int recordLogLevel) {
            mParam.mRecordLogLevel = recordLogLevel;
            return this;
        }

        public Builder setVersion(String div) {
            mParam.mDIV = div;
            return this;
        }
    }
}
