/*
 * A gate that stays shut until it is released: await blocks before then, and afterwards each
 * waiter, present or later, gets a permit and passes.
 */
package unnamed;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Lets waiters block until it is released.
 */
public class CompletionSignal {
    private final Semaphore semaphore = new Semaphore(0);

    public void release() {
        // Adds Integer.MAX_VALUE / 2 permits (1073741823), enough that every later await or
        // awaitTimeout passes without blocking.
        semaphore.release(Integer.MAX_VALUE / 2);
    }

    public void await() throws InterruptedException {
        semaphore.acquire();
    }

    public boolean awaitTimeout(long timeout, TimeUnit unit) throws InterruptedException {
        // Returns false if the timeout elapses before a release.
        return semaphore.tryAcquire(timeout, unit);
    }
}
