/*
 * Exercises the async-result and byte-buffer helpers on their own. DeferredResult is checked for
 * mapping, error recovery, timed get and cancellation, and AsyncResultTask for turning the value
 * it is handed into its own result. ByteBufferList is checked for peeking without consuming,
 * reading strings and reading a direct buffer twice. CharsetStringDecoder, the capacity
 * BufferAllocator hands out and a WakeableSelector woken from a second thread are covered too.
 * Each test builds its own objects and shares no state.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RunWith(RobolectricTestRunner.class)
public class FuturesAndBuffersTest {

    @Test
    public void deferredResultsChainRecoverTimeOutAndCancel() throws Exception {
        DeferredResult<Integer> source = new DeferredResult<>();
        // thenMap is attached before setResult, so the mapping must run when the value arrives: 1
        // becomes 2. The raw AsyncResult type makes get return Object, which is compared with a
        // boxed 2.
        AsyncResult mapped = source.thenMap(x -> x + 1);
        source.setResult(1);
        assertEquals(2, mapped.get());

        DeferredResult<Integer> failing = new DeferredResult<>();
        // recover returns an already completed DeferredResult(-1), and the test expects recovered
        // to yield -1 itself, not the nested result, once failing gets its error.
        AsyncResult<Integer> recovered = failing.recover(e -> new DeferredResult<>(-1));
        failing.setError(new Exception("boom"));
        assertEquals(-1, (int) recovered.get());

        DeferredResult<Integer> pending = new DeferredResult<>();
        try {
            // Nothing ever completes pending, so a 10 ms timed get must throw TimeoutException;
            // fail() catches the case where it returns instead.
            pending.get(10, TimeUnit.MILLISECONDS);
            fail();
        } catch (TimeoutException expected) {
        }
        // Cancelling a result that is still pending returns true. A later get is expected to
        // report this as an ExecutionException whose cause is a CancellationException, not as a
        // bare CancellationException.
        assertTrue(pending.cancel());
        try {
            pending.get();
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof CancellationException);
        }
    }

    @Test
    public void asyncTaskTransformsTheResultItIsGiven() throws Exception {
        // onSuccess receives the Integer from upstream and sets a String as the task's own result,
        // so get returns the transformed value: 5 becomes "n=5".
        AsyncResultTask<String, Integer> task = new AsyncResultTask<String, Integer>() {
            @Override
            public void onSuccess(Integer data) {
                setResult("n=" + data);
            }
        };
        // The source is complete from construction, so this checks that a callback added
        // afterwards still gets the value.
        new DeferredResult<>(5).addCallback(task);
        assertEquals("n=5", task.get());
    }

    @Test
    public void byteBufferListPeeksReadsAndDecodes() throws Exception {
        ByteBufferList list = new ByteBufferList();
        list.append(ByteBuffer.wrap(new byte[]{1, 2}));
        list.append(ByteBuffer.wrap(new byte[]{3, 4, 5}));
        // The four bytes span both appended buffers, two from each, giving {1, 2, 3, 4}. Reading
        // through duplicate() leaves peeked's position alone, and size() staying 5 shows that
        // peeking took nothing from the list.
        ByteBuffer peeked = list.peekBuffer(4);
        byte[] first = new byte[4];
        peeked.duplicate().get(first);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, first);
        assertEquals(5, list.size());

        // In UTF-8 "héllo" is 6 bytes because é takes two, so decoding must join them back into 5
        // characters.
        ByteBufferList text = new ByteBufferList("héllo".getBytes(StandardCharsets.UTF_8));
        assertEquals("héllo", text.readString(StandardCharsets.UTF_8));
        assertEquals("héllo", new CharsetStringDecoder(StandardCharsets.UTF_8).decode("héllo".getBytes(StandardCharsets.UTF_8)));
        // A request for 10 bytes is expected to come back with capacity 8192, not 10.
        assertEquals(8192, new BufferAllocator().obtain(10).capacity());
    }

    @Test
    public void readingAStringLeavesADirectBufferToBeReadAgain() {
        // After flip the direct buffer holds 5 readable bytes from position 0. readString is then
        // expected to leave them in the list, since readAllBytes returns the same bytes
        // afterwards.
        ByteBuffer direct = ByteBuffer.allocateDirect(5);
        direct.put("hello".getBytes(StandardCharsets.UTF_8)).flip();
        ByteBufferList list = new ByteBufferList().append(direct);
        assertEquals("hello", list.readString(StandardCharsets.UTF_8));
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), list.readAllBytes());
    }

    @Test
    public void wakeupEndsABlockedSelect() throws Exception {
        // No channel is registered, so select() has nothing to end it but wakeupSafely from the
        // other thread after 50 ms. join makes sure the waker has finished before
        // try-with-resources closes the selector.
        try (WakeableSelector selector = new WakeableSelector(Selector.open())) {
            Thread waker = new Thread(() -> {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
                selector.wakeupSafely();
            });
            long start = System.nanoTime();
            waker.start();
            selector.select();
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
            waker.join();
        }
    }
}
