package com.amap.api.col.nightmode;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The full-link log store of one SDK: records are kept in memory and
 * written to a file per tag under the app's files ("navi_log") when flushed.
 */
public final class FullLinkLogStore {
    private static final int MAX_PENDING = 500;
    private static final Map<String, FullLinkLogStore> STORES = new HashMap<>();

    private Context context;
    private boolean able = true;
    private boolean encrypt;
    private boolean write = true;
    private boolean upload;
    private final List<FullLinkLogRecord> pending = new ArrayList<>();

    public static synchronized FullLinkLogStore getInstance(NaviSdkConfig.SdkInfo sdkInfo) {
        FullLinkLogStore store = STORES.get(sdkInfo.name);
        if (store == null) {
            store = new FullLinkLogStore();
            STORES.put(sdkInfo.name, store);
        }
        return store;
    }

    /** Sets the context and the switches: logging on, encryption, debug writing, debug upload. */
    public synchronized void init(Context context, boolean able, boolean encrypt, boolean write, boolean upload) {
        this.context = context == null ? null : context.getApplicationContext();
        configure(able, encrypt, write, upload, null);
    }

    /** Sets the switches; a non-null context replaces the one given before. */
    public synchronized void configure(boolean able, boolean encrypt, boolean write, boolean upload, Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.able = able;
        this.encrypt = encrypt;
        this.write = write;
        this.upload = upload;
    }

    /** Forced hand-over: writes what is pending now. */
    public void handOver(boolean forced) {
        if (forced) {
            flush();
        }
    }

    public synchronized void add(FullLinkLogRecord record) {
        if (!able || (record.debug && !write)) {
            return;
        }
        if (pending.size() == MAX_PENDING) {
            pending.remove(0);
        }
        pending.add(record);
    }

    /** Writes the pending records, one JSON line each, to navi_log/<tag>.log. */
    public synchronized void flush() {
        if (context == null || pending.isEmpty()) {
            return;
        }
        File dir = new File(context.getFilesDir(), "navi_log");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        int written = 0;
        for (FullLinkLogRecord record : pending) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, record.tag + ".log"), true)) {
                out.write((record.json + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                ErrorReporter.report(e, "FullLinkLogStore", "write");
                pending.subList(0, written).clear();
                return;
            }
            written++;
        }
        pending.clear();
    }

    /** Hand-over when debug upload is on: writes what is pending now. */
    public void handOverIfUploading() {
        if (upload) {
            flush();
        }
    }
}
