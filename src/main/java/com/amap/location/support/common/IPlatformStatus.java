/*
 * Abstracts the host platform so SDK code can read and set clocks, query battery, storage and CPU
 * details, create class loaders, extract assets and register broadcast listeners without touching
 * platform classes directly.
 */
package com.amap.location.support.common;

/**
 * Clocks, storage, class loaders and broadcasts of the platform the SDK runs on.
 */
public interface IPlatformStatus {
    int getBatteryPropertyCapacity();

    long getCurrentTimeMillis();

    long getElapsedRealtime();

    void setCurrentTimeMillis(long time);

    void setElapsedRealtime(long time);

    ClassLoader getDexClassLoader(String dexPath, String optDir, String libPath, ClassLoader parent);

    ClassLoader getPathClassLoader();

    String getNativeLibraryDir();

    String getPrimaryCpuAbi();

    boolean isExternalStorageWritable();

    long getSdcardAvailableSpace();

    long getSystemAvailableSpace();

    void registerReceiver(IBroadcastListener listener);

    void unregisterReceiver(IBroadcastListener listener);

    boolean releaseAssetsFile(String assetDir, String filePath);
}
