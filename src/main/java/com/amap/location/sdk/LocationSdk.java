/*
 * Builds the SDK's runtime once per application context. start stores the context and registers
 * the factories for threads, storage and databases. It then starts the work thread, registers the
 * rest, and ends with the cloud configuration on that thread's looper. The started context is
 * recorded only on the last line, so a start that throws part way is run again in full on the next
 * call.
 */
package com.amap.location.sdk;

import android.content.Context;
import android.os.Process;

import com.amap.location.gnss2.NativeAbilityImpl;
import com.amap.location.handler.HandlerThreadFactory;
import com.amap.location.platform.HttpNetwork;
import com.amap.location.platform.PhonePlatformStatus;
import com.amap.location.platform.PreferenceStorer;
import com.amap.location.runtime.AppInfo;
import com.amap.location.runtime.ContextProvider;
import com.amap.location.runtime.ProcessUtil;
import com.amap.location.runtime.db.LocationDbHelper;
import com.amap.location.sdk.uptunnel.UpTunnelProvider;
import com.amap.location.sdk.wrapper.CloudService;
import com.amap.location.sdk.wrapper.GatewayNetwork;
import com.amap.location.sdk.wrapper.LogFilter;
import com.amap.location.sdk.wrapper.UpTunnelWrapper;
import com.amap.location.signal.AmapSignalManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.IDbManager;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.log.ILog;
import com.amap.location.support.storage.IKeyValueStorerManager;
import com.amap.location.support.storage.KeyValueStorer;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.tunnel.TunnelConfig;
import com.amap.location.tunnel.UpTunnelService;

/**
 * Starts the location SDK in an Android app: fills AmapContext with the Android implementations
 * (threads, clocks, databases, storage, signals, native core, network) on one work thread, and starts the
 * statistics channel and the cloud configuration.
 */
public class LocationSdk {
    /**
     * The application context of the last completed start, compared by identity to decide whether
     * start has work to do.
     */
    private static Context sStartedIn;

    public static synchronized void start(Context context) {
        start(context, null);
    }

    /**
     * log: where the SDK's log lines go (debug lines dropped); null keeps Android's log. Starting again
     * in the same application does nothing; in another application context everything is built anew.
     */
    public static synchronized void start(Context context, ILog log) {
        ContextProvider.setContext(context);
        // The check runs after setContext, so an Activity and its application count as the same. A
        // null context before any start also matches and returns at once.
        if (sStartedIn == ContextProvider.getContext()) {
            return;
        }
        // The log is installed only by a start that goes on to build; a repeat start in the same
        // application leaves the earlier log in place.
        if (log != null) {
            ALLog.setLog(new LogFilter(log));
        }
        HandlerThreadFactory threads = new HandlerThreadFactory();
        AmapContext.setHandlerThreadManager(threads);
        AmapContext.setPlatformStatus(new PhonePlatformStatus());
        AmapContext.setKeyValueStorerManager(new IKeyValueStorerManager() {
            @Override
            public KeyValueStorer create(String name) {
                return new PreferenceStorer(name);
            }
        });
        AmapContext.setDbManager(new IDbManager() {
            @Override
            public IDbHelper getDbHelper(String name, int version) {
                return new LocationDbHelper(name, version);
            }
        });
        // The thread manager is registered first because this thread comes from it. The work
        // looper must be set before CloudService.init reads it at the end.
        AmapHandlerThread work = threads.createHandlerThread("amap_location_work",
                Process.THREAD_PRIORITY_DEFAULT, null);
        work.start();
        AmapContext.setWorkLooper(work.getAmapLooper());
        AmapContext.setNetwork(new GatewayNetwork(new HttpNetwork()));
        AmapContext.setNativeAbility(new NativeAbilityImpl());

        // The package name comes from the context passed in, not from the stored application
        // context.
        HeaderConfig.setPackageName(context.getPackageName());
        HeaderConfig.setProcessName(ProcessUtil.getProcessName());
        HeaderConfig.setProductVersion(AppInfo.getVersionInfo()[0]);

        AmapContext.setSignalManager(new AmapSignalManager());
        // A tunnel the program set is kept. A fresh UpTunnelService is installed only when none is
        // set or the current one is an UpTunnelService from an earlier start.
        if (!UpTunnelProvider.isSet() || UpTunnelProvider.getUpTunnel() instanceof UpTunnelService) {
            UpTunnelProvider.setUpTunnel(new UpTunnelService(TunnelConfig.createDefault()));
        }
        UpTunnel.setUpTunnel(new UpTunnelWrapper());
        CloudService.init(false, AmapContext.getWorkLooper());
        sStartedIn = ContextProvider.getContext();
    }
}
