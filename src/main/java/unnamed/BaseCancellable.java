/*
 * Tracks a one-way outcome: each instance ends either complete or cancelled, never both. Whichever
 * of completeEmpty or cancel runs first wins, and later calls to either return false. Cancelling
 * passes on to the parent it follows.
 */
package unnamed;

/**
 * Done or cancelled, once. Cancelling also cancels the parent it follows.
 */
public class BaseCancellable implements CancellableHandle {
    private boolean complete;
    private boolean cancelled;
    private CancellableHandle parent;

    @Override
    public synchronized boolean isDone() {
        return complete;
    }

    @Override
    public synchronized boolean isCancelled() {
        // Also true while this instance itself is unmarked, if the parent it follows reports
        // cancelled.
        return cancelled || (parent != null && parent.isCancelled());
    }

    /** Marks it complete; false when it was already complete or cancelled. */
    public boolean completeEmpty() {
        synchronized (this) {
            if (cancelled || complete) {
                return false;
            }
            complete = true;
            // Completing drops the parent, so a later cancel can no longer reach it.
            parent = null;
        }
        return true;
    }

    @Override
    public boolean cancel() {
        CancellableHandle toCancel;
        synchronized (this) {
            if (complete || cancelled) {
                return false;
            }
            cancelled = true;
            // The parent is taken under this lock but cancelled after it is released, so this
            // instance's lock is not held during the parent's cancel.
            toCancel = parent;
            parent = null;
        }
        if (toCancel != null) {
            toCancel.cancel();
        }
        return true;
    }

    public boolean follow(CancellableHandle parent) {
        synchronized (this) {
            if (complete || cancelled) {
                return false;
            }
            // Replaces any earlier parent; once the instance is finished it refuses and keeps
            // none.
            this.parent = parent;
        }
        return true;
    }
}
