/*
 * Works as a static registry: each getter returns what the matching setter last stored, and null
 * until then. Nothing is validated or defaulted. The fields are volatile so values stored during
 * start-up are visible on other threads. The Android context is not stored here but read from
 * ContextProvider on each call.
 */
package com.amap.location.support;

import com.amap.location.runtime.ContextProvider;
import com.amap.location.support.common.IPlatformStatus;
import com.amap.location.support.db.IDbManager;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.HandlerThreadManager;
import com.amap.location.support.network.INetwork;
import com.amap.location.support.nl.INetworkLocator;
import com.amap.location.support.security.INativeAbility;
import com.amap.location.support.signal.ISignalManager;
import com.amap.location.support.storage.IKeyValueStorerManager;

/**
 * Where the location SDK finds its platform: the Android context, the work looper, and the
 * implementations of threads, clocks, databases, storage, signals, native core, network and network
 * locator. The start fills it before any other part of the SDK runs.
 */
public class AmapContext {
    /**
     * The shared worker looper; for example, the Wi-Fi scan receiver is dispatched on it.
     */
    private static volatile AmapLooper sWorkLooper;
    private static volatile HandlerThreadManager sHandlerThreadManager;
    /**
     * The clock source; for example, Wi-Fi records are stamped with its current time.
     */
    private static volatile IPlatformStatus sPlatformStatus;
    private static volatile IDbManager sDbManager;
    /**
     * Used to create named key-value stores; GlobalStorageSync depends on it being set before
     * first use.
     */
    private static volatile IKeyValueStorerManager sKeyValueStorerManager;
    /**
     * The signal implementation the rest of the SDK queries for radio data.
     */
    private static volatile ISignalManager sSignalManager;
    private static volatile INativeAbility sNativeAbility;
    private static volatile INetwork sNetwork;
    private static volatile INetworkLocator sNetworkLocator;

    /** The Android Context, as an Object so that callers outside Android code need not name it. */
    public static Object getContext() {
        // Always reflects the current ContextProvider context rather than a copy taken at
        // start-up.
        return ContextProvider.getContext();
    }

    public static AmapLooper getWorkLooper() {
        return sWorkLooper;
    }

    public static void setWorkLooper(AmapLooper looper) {
        sWorkLooper = looper;
    }

    public static HandlerThreadManager getHandlerThreadManager() {
        return sHandlerThreadManager;
    }

    public static void setHandlerThreadManager(HandlerThreadManager manager) {
        sHandlerThreadManager = manager;
    }

    public static IPlatformStatus getPlatformStatus() {
        return sPlatformStatus;
    }

    public static void setPlatformStatus(IPlatformStatus platformStatus) {
        sPlatformStatus = platformStatus;
    }

    public static IDbManager getDbManager() {
        return sDbManager;
    }

    public static void setDbManager(IDbManager dbManager) {
        sDbManager = dbManager;
    }

    public static IKeyValueStorerManager getKeyValueStorerManager() {
        return sKeyValueStorerManager;
    }

    public static void setKeyValueStorerManager(IKeyValueStorerManager manager) {
        sKeyValueStorerManager = manager;
    }

    public static ISignalManager getSignalManager() {
        return sSignalManager;
    }

    public static void setSignalManager(ISignalManager signalManager) {
        sSignalManager = signalManager;
    }

    public static INativeAbility getNativeAbility() {
        return sNativeAbility;
    }

    public static void setNativeAbility(INativeAbility nativeAbility) {
        sNativeAbility = nativeAbility;
    }

    public static INetwork getNetwork() {
        return sNetwork;
    }

    public static void setNetwork(INetwork network) {
        sNetwork = network;
    }

    public static INetworkLocator getNetworkLocator() {
        return sNetworkLocator;
    }

    /**
     * Despite its name, this behaves like the other setters: a later call replaces the stored
     * locator.
     */
    public static void initNetworkLocator(INetworkLocator networkLocator) {
        sNetworkLocator = networkLocator;
    }
}
