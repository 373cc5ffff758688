/*
 * Collects items and hands them to a listener in batches, either as soon as their summed sizes
 * reach the listener's threshold or after the listener's delay. The public methods add, flushNow,
 * start and stop may be called from any thread: each checks whether the caller is already on the
 * handler's looper and either does the work directly or posts a message that processMessage
 * handles on that looper. The read-write lock guards the handler reference: start and stop take
 * the write lock to set or clear it, and the other paths take the read lock. start must come
 * first, and stop is final.
 */
package com.amap.location.upload.batch;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BatchBuffer<Item extends BatchBuffer.BufferItem> {

    /**
     * getSize values are summed into pendingSize and compared with the listener's threshold.
     */
    public interface BufferItem {

        long getSize();

    }

    public interface BufferListener<Item extends BufferItem> {

        void onFlush(ArrayList<Item> items);

        long getThreshold();

        long getDelay();

        /**
         * Receives the accumulated size at flush time; returning false discards the batch, because
         * flushItems clears the items either way.
         */
        boolean shouldFlush(long size);

        void onStart();

        void onStop();
    }

    private static final int MSG_START = 4;

    private static final int MSG_ADD = 1;

    private static final int MSG_FLUSH = 2;

    private static final int MSG_STOP = 3;

    private static final int STATE_IDLE = 0;

    private static final int STATE_RUNNING = 1;

    private static final int STATE_FINISHED = 2;

    /**
     * Moves only IDLE to RUNNING to FINISHED, since start acts only in IDLE and stop only in
     * RUNNING, so one instance can run only once.
     */
    private int state = STATE_IDLE;

    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private BufferListener<Item> listener;

    private ArrayList<Item> items = new ArrayList<Item>();

    /**
     * Sum of getSize over the items added since the last flush.
     */
    private long pendingSize;

    /**
     * Keeps at most one delayed MSG_FLUSH outstanding; flushItems clears it so the next add arms a
     * new timer.
     */
    private boolean flushScheduled;

    private AmapHandler handler;

    /**
     * Delivers whatever is still buffered before onStop, then drops the listener.
     */
    private void release() {
        flushItems();
        listener.onStop();
        listener = null;
    }

    private void flushItems() {
        flushScheduled = false;
        if (listener.shouldFlush(pendingSize)) {
            // The listener gets its own copy because items is cleared right after.
            listener.onFlush(new ArrayList<Item>(items));
        }
        items.clear();
        pendingSize = 0;
    }

    private void scheduleFlush() {
        if (flushScheduled) {
            return;
        }

        try {
            lock.readLock().lock();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_FLUSH, listener.getDelay());
            }

        } finally {
            lock.readLock().unlock();
        }

        flushScheduled = true;
    }

    public void flushNow() {
        try {
            lock.readLock().lock();

            if (handler != null) {
                // Same-looper check: work runs inline only on the handler's own thread, so the
                // buffer fields are not touched from two threads at once.
                if (AmapContext.getHandlerThreadManager().getMyLooperObject()
                        == handler.getLooper().getAndroidLooperObject()) {
                    handler.removeMessages(MSG_FLUSH);
                    flushItems();
                } else {
                    handler.removeMessages(MSG_FLUSH);
                    // Posting the flush keeps it in order behind any MSG_ADD messages already
                    // queued.
                    handler.sendMessage(MSG_FLUSH);
                }
            }

        } finally {
            lock.readLock().unlock();
        }
    }

    public void start(BufferListener<Item> listener, AmapLooper looper) {
        if (listener == null || looper == null) {
            throw new RuntimeException("business 和 looper 都不能为 null");
        }

        try {
            lock.writeLock().lock();

            if (state == STATE_IDLE) {
                this.listener = listener;
                handler = AmapContext.getHandlerThreadManager().createHandler(
                        looper,
                        new OnHandleMessage() {
                            @Override
                            public void handleMessage(int what, int arg1, int arg2, Object obj) {
                                try {
                                    dispatchMessage(BatchBuffer.this, what, arg1, arg2, obj);
                                } catch (Exception ignored) {
                                }
                            }
                        });
                if (AmapContext.getHandlerThreadManager().getMyLooperObject()
                        == looper.getAndroidLooperObject()) {
                    // Already on the looper, so onStart runs now; otherwise MSG_START runs it
                    // there before any later queued add.
                    this.listener.onStart();
                } else {
                    handler.sendMessage(MSG_START);
                }
                state = STATE_RUNNING;
            }

        } finally {
            lock.writeLock().unlock();
        }
    }

    private void addItem(Item item) {
        items.add(item);
        pendingSize += item.getSize();
        // For example, with a threshold of 100 and sizes 40, 40 and 30, the third add brings the
        // total to 110, so all three items are flushed at once instead of waiting for the timer.
        if (pendingSize >= listener.getThreshold()) {
            try {
                lock.readLock().lock();
                if (handler != null) {
                    // The armed timer is cancelled because the flush below empties the buffer.
                    handler.removeMessages(MSG_FLUSH);
                }

            } finally {
                lock.readLock().unlock();
            }

            flushItems();
            return;
        }

        scheduleFlush();
    }

    public void stop() {
        lock.writeLock().lock();

        try {
            if (state == STATE_RUNNING) {
                state = STATE_FINISHED;
                handler.removeMessages(MSG_FLUSH);

                if (AmapContext.getHandlerThreadManager().getMyLooperObject()
                        == handler.getLooper().getAndroidLooperObject()) {
                    // On the looper, every queued message is dropped and release flushes and stops
                    // at once. From another thread, MSG_STOP is queued behind the earlier adds, so
                    // they still reach the final flush.
                    handler.removeCallbacksAndMessages(null);
                    release();
                } else {
                    handler.sendMessage(MSG_STOP);
                }
                // Cleared under the write lock, so later add and flushNow calls see null and do
                // nothing.
                handler = null;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void add(Item item) {
        try {
            lock.readLock().lock();

            if (handler != null) {
                if (AmapContext.getHandlerThreadManager().getMyLooperObject()
                        == handler.getLooper().getAndroidLooperObject()) {
                    addItem(item);
                } else {
                    handler.sendMessage(MSG_ADD, item);
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Static entry used by the anonymous handler callback to reach the private processMessage.
     */
    public static boolean dispatchMessage(BatchBuffer o, int what, int arg1, int arg2, Object obj) {
        return o.processMessage(what, arg1, arg2, obj);
    }

    private boolean processMessage(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case MSG_START:
                listener.onStart();
                break;
            case MSG_STOP:
                release();
                break;
            case MSG_ADD:
                addItem((Item) obj);
                break;
            case MSG_FLUSH:
                flushItems();
                break;
        }
        return true;
    }
}
