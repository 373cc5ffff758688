package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Log switches of one SDK: whether its logs are kept and uploaded (also over mobile data), whether debug logs are
 * written and uploaded, and the filter of log tags. One instance per SDK name.
 */
public final class LogController {
    private static final Map<String, LogController> INSTANCES = new HashMap<>();

    private final SdkConfig sdkConfig;
    private Context context;
    private boolean enabled;
    private boolean mobile;
    private boolean debugWrite;
    private boolean debugUpload;
    private List<String> filter = new ArrayList<>();
    private long lastFlushTime;
    private boolean lastFlushForced;

    private LogController(SdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public static LogController getInstance(SdkConfig sdkConfig) {
        String name = sdkConfig == null ? "" : sdkConfig.getName();
        synchronized (INSTANCES) {
            LogController c = INSTANCES.get(name);
            if (c == null) {
                c = new LogController(sdkConfig);
                INSTANCES.put(name, c);
            }
            return c;
        }
    }

    public synchronized void init(Context context, boolean enabled, boolean mobile, boolean debugWrite,
                                  boolean debugUpload, List<String> filter) {
        setup(context);
        updateConfig(enabled, mobile, debugWrite, debugUpload, filter);
    }

    public synchronized void setup(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public synchronized void updateConfig(boolean enabled, boolean mobile, boolean debugWrite, boolean debugUpload,
                                          List<String> filter) {
        this.enabled = enabled;
        this.mobile = mobile;
        this.debugWrite = debugWrite;
        this.debugUpload = debugUpload;
        this.filter = filter == null ? new ArrayList<>() : new ArrayList<>(filter);
    }

    /** Marks the kept logs for upload: at once when forced, else when uploads are on. */
    public synchronized void flush(boolean force) {
        if (force || enabled) {
            lastFlushTime = System.currentTimeMillis();
            lastFlushForced = force;
            AppLogger.debug("LogController", (sdkConfig == null ? "" : sdkConfig.getName()) + " flush force=" + force);
        }
    }

    /** Whether a log with this tag is kept: all are when no filter is set. */
    public synchronized boolean accepts(String tag) {
        return enabled && (filter.isEmpty() || filter.contains(tag));
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized boolean isMobile() {
        return mobile;
    }

    public synchronized boolean isDebugWrite() {
        return debugWrite;
    }

    public synchronized boolean isDebugUpload() {
        return debugUpload;
    }

    public synchronized List<String> getFilter() {
        return new ArrayList<>(filter);
    }

    public synchronized long getLastFlushTime() {
        return lastFlushTime;
    }

    public synchronized boolean isLastFlushForced() {
        return lastFlushForced;
    }
}
