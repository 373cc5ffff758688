package com.amap.location.signal.impl.util;

import android.os.Handler;
import android.os.Looper;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapLooper;

import java.util.concurrent.Executor;

/**
 * Moves between AmapLooper and Android's Looper.
 */
public class LooperUtil {
    /** The platform looper behind an AmapLooper, or null. */
    public static Object unwrap(AmapLooper looper) {
        return looper == null ? null : looper.getAndroidLooperObject();
    }

    /** The Looper an unwrapped object stands for; the main looper when it is none. */
    public static Looper toLooper(Object looper) {
        return looper instanceof Looper ? (Looper) looper : Looper.getMainLooper();
    }

    /** Runs each task on the SDK's work looper. */
    public static Executor getExecutor() {
        final Handler handler = new Handler(toLooper(unwrap(AmapContext.getWorkLooper())));
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }
}
