/*
 * Lets a caller supply how low-priority work runs asynchronously.
 */
package com.cynetia.bundle.logs.manager;

public interface IALCLogDelegate {
    void executeAsyncLowPriority(Runnable task);
}
