/*
 * Adapts an Android Handler to the AmapHandler interface. Every send or post packs its arguments
 * into a pooled Message and forwards it, and each delivered Message is unpacked into the
 * listener's handleMessage call as what, arg1, arg2 and obj. The looper field acts as a gate
 * shared by all operations: once it is null or reports quit, sends and posts return false and
 * removals do nothing, without touching the Handler. The two constructors differ only in how they
 * choose the thread the Handler runs on.
 */
package com.amap.location.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;

public class HandlerWrapper implements AmapHandler {

    /**
     * Checked by every send, post and remove call, and returned as-is by getLooper.
     */
    private AmapLooper looper;
    private Handler handler;

    /**
     * A real Looper is taken only from an AmapLooperImpl. Any other AmapLooper, a null lp, or an
     * impl whose getLooper returns null falls back to the main looper, while quit checks still
     * consult lp. With a null lp the field is null, so every send returns false.
     */
    public HandlerWrapper(AmapLooper lp, final OnHandleMessage listener) {
        looper = lp;
        Looper realLooper = null;
        if (looper instanceof AmapLooperImpl) {
            realLooper = ((AmapLooperImpl) lp).getLooper();
        }
        if (realLooper == null) {
            realLooper = Looper.getMainLooper();
        }
        // With a null listener, delivered messages are dropped silently.
        handler = new Handler(realLooper) {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null) {
                    listener.handleMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                }
            }
        };
    }

    /**
     * Wraps the raw Looper in a new AmapLooperImpl so the quit gate works here too; the Handler
     * itself is bound directly to lp.
     */
    public HandlerWrapper(Looper lp, final OnHandleMessage listener) {
        looper = new AmapLooperImpl(lp);
        handler = new Handler(lp) {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null) {
                    listener.handleMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                }
            }
        };
    }

    @Override
    public Object getAndroidHandlerObject() {
        return handler;
    }

    @Override
    public AmapLooper getLooper() {
        return looper;
    }

    @Override
    public boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    @Override
    public boolean post(Runnable r) {
        // Returns false without enqueueing whenever the gate is closed; the same check opens every
        // other method in this class.
        if (looper == null || looper.isQuit()) {
            return false;
        } else {
            return handler.post(r);
        }
    }

    @Override
    public boolean postDelayed(Runnable r, long delay) {
        if (looper == null || looper.isQuit()) {
            return false;
        }
        return handler.postDelayed(r, delay);
    }

    @Override
    public void removeCallbacks(Runnable r) {
        if (looper == null || looper.isQuit()) {
            return;
        }
        handler.removeCallbacks(r);
    }

    @Override
    public void removeCallbacksAndMessages(Object token) {
        if (looper == null || looper.isQuit()) {
            return;
        }
        // A null token is passed straight through; Android treats that as removing every callback
        // and message for this handler.
        handler.removeCallbacksAndMessages(token);
    }

    @Override
    public void removeMessages(int what) {
        if (looper == null || looper.isQuit()) {
            return;
        }
        handler.removeMessages(what);
    }

    @Override
    public boolean sendEmptyMessageDelayed(int what, long delay) {
        if (looper == null || looper.isQuit()) {
            return false;
        }
        // Message.obtain reuses a pooled instance. Only what is set, so the listener receives arg1
        // = 0, arg2 = 0 and obj = null.
        Message m = Message.obtain();
        m.what = what;
        return handler.sendMessageDelayed(m, delay);
    }

    @Override
    public boolean sendMessage(int what, int arg1, int arg2, Object o) {
        if (looper == null || looper.isQuit()) {
            return false;
        }
        Message m = Message.obtain();
        m.what = what;
        m.arg1 = arg1;
        m.arg2 = arg2;
        m.obj = o;
        return handler.sendMessage(m);
    }

    @Override
    public boolean sendMessageDelayed(int what, int arg1, int arg2, Object o, long delay) {
        if (looper == null || looper.isQuit()) {
            return false;
        }
        Message m = Message.obtain();
        m.what = what;
        m.arg1 = arg1;
        m.arg2 = arg2;
        m.obj = o;
        return handler.sendMessageDelayed(m, delay);
    }

    @Override
    public void removeCallbacks(Runnable r, Object token) {
        if (looper == null || looper.isQuit()) {
            return;
        }
        handler.removeCallbacks(r, token);
    }


    @Override
    public boolean sendMessage(int what, int arg1, int arg2) {
        if (looper == null || looper.isQuit()) {
            return false;
        }
        // obj stays null, so the listener sees (what, arg1, arg2, null).
        Message m = Message.obtain();
        m.what = what;
        m.arg1 = arg1;
        m.arg2 = arg2;
        return handler.sendMessage(m);
    }

    @Override
    public boolean sendMessage(int what, Object obj) {
        if (looper == null || looper.isQuit()) {
            return false;
        }
        // arg1 and arg2 stay 0; for example sendMessage(5, x) reaches the listener as (5, 0, 0,
        // x).
        Message m = Message.obtain();
        m.what = what;
        m.obj = obj;
        return handler.sendMessage(m);
    }

    @Override
    public boolean sendMessage(int what) {
        if (looper == null || looper.isQuit()) {
            return false;
        }
        Message m = Message.obtain();
        m.what = what;
        return handler.sendMessage(m);
    }


}
