/*
 * Wraps a Selector and coordinates wakeups with selection through a semaphore. selectTimed empties
 * the semaphore before blocking and refills it with Integer.MAX_VALUE permits when select returns,
 * so permits exist only between a finished select and the next drain. wakeupSafely uses this to
 * choose between a single wakeup and waiting for permits before waking again.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class WakeableSelector implements Closeable
{
    public Selector selector;
    public AtomicBoolean wakeupPending = new AtomicBoolean(false);
    public Semaphore drainSignal = new Semaphore(0);

    public WakeableSelector(Selector selector)
    {
        this.selector = selector;
    }

    public Selector getSelector()
    {
        return this.selector;
    }

    @Override
    public void close() throws IOException
    {
        this.selector.close();
    }

    public void select() throws IOException
    {
        selectTimed(0);
    }

    public void selectTimed(long timeout) throws IOException
    {
        try
        {
            // After this drain, any wakeupSafely call during the select sees no permits.
            this.drainSignal.drainPermits();
            this.selector.select(timeout);
        }
        finally
        {
            // In finally, so permits return even when select throws.
            this.drainSignal.release(Integer.MAX_VALUE);
        }
    }

    public int selectNow() throws IOException
    {
        return this.selector.selectNow();
    }

    public Set<SelectionKey> selectedKeys()
    {
        return this.selector.selectedKeys();
    }

    public Set<SelectionKey> keys()
    {
        return this.selector.keys();
    }

    public boolean isOpen()
    {
        return this.selector.isOpen();
    }

    // 尝试100次，每次最多等待10毫秒；被中断时返回true
    public boolean awaitDrain()
    {
        for (int i = 0; i < 100; i++)
        {
            try
            {
                // The loop doesn't stop on success: with permits available it takes up to 100 at
                // once, and with none it waits about one second in total.
                this.drainSignal.tryAcquire(10, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return true;
            }
        }

        return false;
    }

    public void wakeupSafely()
    {
        // Fails before any select has returned and while one is in progress; in both cases a
        // single wakeup is all that happens.
        boolean skipSafeWakeup = !drainSignal.tryAcquire();
        selector.wakeup();
        if (skipSafeWakeup)
        {
            return;
        }

        boolean prePending = wakeupPending.getAndSet(true);
        // A concurrent caller is already waiting, so this one only adds a wakeup.
        if (prePending)
        {
            selector.wakeup();
            return;
        }

        try
        {
            awaitDrain();
            selector.wakeup();
        }
        finally
        {
            wakeupPending.set(false);
        }

    }
}
