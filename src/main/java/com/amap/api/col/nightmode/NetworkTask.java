/*
 * run logs any Throwable from runTask, so a failing job does not propagate to the executor;
 * subclasses implement only runTask.
 */
package com.amap.api.col.nightmode;

/**
 * A job for the SDK's background executor.
 */
public abstract class NetworkTask implements Runnable {
    public abstract void runTask();

    @Override
    public final void run() {
        try {
            runTask();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass().getSimpleName(), "runTask");
        }
    }
}
