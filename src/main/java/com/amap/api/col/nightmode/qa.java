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
 * The full-link log store of one SDK, under its short name: records are kept in memory and
 * written to a file per tag under the app's files ("navi_log") when flushed.
 */
public final class qa {
    private static final int MAX_PENDING = 500;
    private static final Map<String, qa> STORES = new HashMap<>();

    private Context context;
    private boolean able = true;
    private boolean encrypt;
    private boolean write = true;
    private boolean upload;
    private final List<pz> pending = new ArrayList<>();

    public static synchronized qa a(NaviSdkConfig.SdkInfo sdkInfo) {
        qa store = STORES.get(sdkInfo.name);
        if (store == null) {
            store = new qa();
            STORES.put(sdkInfo.name, store);
        }
        return store;
    }

    /** Sets the context and the switches: logging on, encryption, debug writing, debug upload. */
    public synchronized void a(Context context, boolean able, boolean encrypt, boolean write, boolean upload) {
        this.context = context == null ? null : context.getApplicationContext();
        a(able, encrypt, write, upload, null);
    }

    /** Sets the switches; a non-null context replaces the one given before. */
    public synchronized void a(boolean able, boolean encrypt, boolean write, boolean upload, Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.able = able;
        this.encrypt = encrypt;
        this.write = write;
        this.upload = upload;
    }

    /** Forced hand-over: writes what is pending now. */
    public void a(boolean forced) {
        if (forced) {
            a();
        }
    }

    public synchronized void a(pz record) {
        if (!able || (record.debug && !write)) {
            return;
        }
        if (pending.size() == MAX_PENDING) {
            pending.remove(0);
        }
        pending.add(record);
    }

    /** Writes the pending records, one JSON line each, to navi_log/<tag>.log. */
    public synchronized void a() {
        if (context == null || pending.isEmpty()) {
            return;
        }
        File dir = new File(context.getFilesDir(), "navi_log");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        int written = 0;
        for (pz record : pending) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, record.tag + ".log"), true)) {
                out.write((record.json + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                ErrorReporter.report(e, "qa", "write");
                pending.subList(0, written).clear();
                return;
            }
            written++;
        }
        pending.clear();
    }

    /** Hand-over when debug upload is on: writes what is pending now. */
    public void b() {
        if (upload) {
            a();
        }
    }
}
