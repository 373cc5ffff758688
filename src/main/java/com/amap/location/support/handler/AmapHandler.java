/*
 * Handles work without depending on the platform. post and postDelayed queue runnables, and the
 * sendMessage forms queue a what code with optional args and an object for the handler's listener.
 * The remove methods cancel queued items by runnable, code or token.
 */
package com.amap.location.support.handler;

/**
 * Posts work and messages to an {@link AmapLooper}; messages come back through {@link OnHandleMessage}.
 */
public interface AmapHandler {
    Object getAndroidHandlerObject();

    AmapLooper getLooper();

    boolean hasMessages(int what);

    boolean post(Runnable r);

    boolean postDelayed(Runnable r, long delay);

    void removeCallbacks(Runnable r);

    void removeCallbacks(Runnable r, Object token);

    void removeCallbacksAndMessages(Object token);

    void removeMessages(int what);

    boolean sendEmptyMessageDelayed(int what, long delay);

    boolean sendMessage(int what);

    boolean sendMessage(int what, Object obj);

    boolean sendMessage(int what, int arg1, int arg2);

    boolean sendMessage(int what, int arg1, int arg2, Object o);

    boolean sendMessageDelayed(int what, int arg1, int arg2, Object o, long delay);
}
