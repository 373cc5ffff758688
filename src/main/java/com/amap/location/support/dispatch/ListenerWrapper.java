package com.amap.location.support.dispatch;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;

/**
 * One listener of a {@link Dispatcher} and the looper it wants its callbacks on: each message sent
 * here is handled on that looper.
 */
public abstract class ListenerWrapper<T> {
    private final T listener;
    private final AmapHandler handler;

    public ListenerWrapper(T listener, AmapLooper looper) {
        this.listener = listener;
        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, new OnHandleMessage() {
            @Override
            public void handleMessage(int what, int arg1, int arg2, Object obj) {
                ListenerWrapper.this.handleMessage(what, arg1, arg2, obj);
            }
        });
    }

    public T getListener() {
        return listener;
    }

    public AmapHandler getHandler() {
        return handler;
    }

    public boolean sendMessage(int what, int arg1, int arg2, Object obj) {
        return handler.sendMessage(what, arg1, arg2, obj);
    }

    /** Drops what is still queued for this listener. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    public abstract void handleMessage(int what, int arg1, int arg2, Object obj);
}
