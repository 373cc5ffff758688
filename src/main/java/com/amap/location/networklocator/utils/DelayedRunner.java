/*
 * Runs one callback after a delay on a given looper, through a handler created for that looper.
 * Each schedule call replaces any pending run. cancel and stop both drop the pending run and leave
 * the runner usable.
 */
package com.amap.location.networklocator.utils;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;

public class DelayedRunner {
    private DelayedTask delayedTask;

    public DelayedRunner(AmapLooper looper, Runnable callback) {
        delayedTask = new HandlerTask(looper, callback);
    }

    public void schedule(long delay) {
        delayedTask.schedule(delay);
    }

    public void cancel() {
        delayedTask.cancel();
    }

    public void stop() {
        delayedTask.stop();
    }

    /**
     * Holds the callback; each subclass decides how the delay is carried out.
     */
    public static abstract class DelayedTask {
        public Runnable callback;

        public DelayedTask(Runnable mCallback) {
            this.callback = mCallback;
        }

        public abstract void stop();

        public abstract void schedule(long delay);

        public abstract void cancel();

    }

    public static class HandlerTask extends DelayedTask {
        private AmapHandler mHandler;

        public HandlerTask(AmapLooper looper, Runnable callback) {
            super(callback);
            // One handler is made per task on the given looper, so the callback runs on that
            // looper's thread.
            mHandler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        }

        @Override
        public void stop() {
            // Same as cancel here; schedule still works afterward.
            mHandler.removeCallbacks(callback);
        }

        @Override
        public void schedule(long delay) {
            // Removing first keeps at most one pending run. For example, schedule(100) then
            // schedule(500) gives a single run about 500 ms after the second call.
            mHandler.removeCallbacks(callback);
            mHandler.postDelayed(callback, delay);
        }

        @Override
        public void cancel() {
            mHandler.removeCallbacks(callback);
        }
    }
}
