/*
 * Holds a queue of ByteBuffers as one logical byte stream, with length counting the unread bytes
 * across all of them. Reads consume from the front buffer and merge several buffers into one when
 * a read spans them. Appends try to copy into the spare room of the last buffer. Drained or
 * replaced buffers go back to a static pool, ordered by size and shared by all instances, from
 * which obtainBuffer hands them out again; the pool is never used on the Android main thread.
 * Buffers given to append or prepend become owned by the list and may be recycled.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.PriorityQueue;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ByteBufferList {
    public BufferDeque<ByteBuffer> buffers;
    public ByteOrder order;
    /**
     * Must equal the sum of remaining() over all buffers; every add or consume path adjusts it,
     * and size() reports it.
     */
    public int length;
    
    /**
     * Ordered by CapacityComparator, so the head is always the smallest pooled buffer; it is
     * changed only while holding poolLock.
     */
    public static PriorityQueue<ByteBuffer> bufferPool = new PriorityQueue<ByteBuffer>(8, new CapacityComparator());
    
    /**
     * Budget (1 MiB) for the total capacity of pooled buffers; poolBytes tracks the current total.
     */
    public static int maxPoolBytes = 1024 * 1024;
    public static int maxBufferSize = 256 * 1024;
    public static int poolBytes = 0;
    /**
     * Upper bound on the capacity of any pooled buffer, reset to 0 when the pool empties.
     * obtainBuffer uses it to skip the pool for requests that no pooled buffer could satisfy.
     */
    public static int largestPooledCapacity  = 0;
    public static final Object poolLock = new Object();

    public static class CapacityComparator implements Comparator<ByteBuffer> {
        @Override
        public int compare(ByteBuffer first, ByteBuffer second) {
            if(first.capacity() == second.capacity())
                return 0;
            if (first.capacity() > second.capacity())
                return 1;
            return -1;
        }

    };

    /**
     * Returns a heap buffer of at least capacity bytes, taking one from the pool when possible.
     * The pool is scanned from the smallest buffer up, and smaller buffers popped along the way
     * are dropped, not put back. Example: pool 8192 and 16384, request 10000: 8192 is discarded
     * and 16384 is returned. A new allocation is never below 8192 bytes, so a request for 100 gets
     * an 8192-byte buffer.
     */
    public static ByteBuffer obtainBuffer(int capacity) {
        int allocSize = 8192;
        allocSize = Math.max(allocSize, capacity);

        if (capacity <= largestPooledCapacity) {
            PriorityQueue<ByteBuffer> pool = getPool();
            if (pool != null) {
                synchronized (poolLock) {
                    while (pool.size() > 0) {
                        ByteBuffer buffer = pool.remove();
                        if (pool.size() == 0)
                            largestPooledCapacity = 0;

                        poolBytes -= buffer.capacity();

                        if (buffer.capacity() >= capacity) {
                            return buffer;
                        }
                    }
                }
            }
        }

        return ByteBuffer.allocate(allocSize);
    }

    public static void recycleBuffer(ByteBuffer b) {
        if (b == null) {
        	return;
        }
        
        // 禁止回收direct byte buffer。
        if (b.isDirect()) {
        	return;
        }
        
        // 不回收slice的buffer。
        if (b.arrayOffset() != 0 || b.array().length != b.capacity()) {
        	return;
        }
        
        // 禁止回收小object。
        if (b.capacity() < 0x2000) {
            return;
        }
		// 禁止回收大object。
        if (b.capacity() > maxBufferSize) {
            return;
        }

        PriorityQueue<ByteBuffer> pool = getPool();
        if (pool == null) {
            return;
        }

        // 对拿到的byte buffer做缓存。
        synchronized (poolLock) {
        	// 从最小的byte buffer开始释放
            while (poolBytes > maxPoolBytes && pool.size() > 0) {
                ByteBuffer top = pool.peek();
                if (top.capacity() >= b.capacity()) {
                    break;
                }
                ByteBuffer head = pool.remove();
                poolBytes -= head.capacity();
            }

            // If the pool is still over budget, every pooled buffer is at least as large as b, so
            // b is dropped. The check runs before b is added, so the pool can exceed maxPoolBytes
            // by one buffer: at exactly 1 MiB pooled, a 64 KiB buffer is still accepted.
            if (poolBytes > maxPoolBytes) {
                return;
            }

            // Reset to position 0 and limit at capacity, so the next obtainBuffer caller receives
            // an empty buffer.
            b.position(0);
            b.limit(b.capacity());

            poolBytes += b.capacity();
            pool.add(b);
            largestPooledCapacity = Math.max(largestPooledCapacity, b.capacity());
        }
    }

    /**
     * Returns null on the main thread. obtainBuffer then allocates a new buffer and recycleBuffer
     * drops the buffer it was given, so main-thread calls never take poolLock.
     */
    public static PriorityQueue<ByteBuffer> getPool(){
        Looper current = Looper.getMainLooper();
        if (current != null && Thread.currentThread() == current.getThread()) {
            return null;
        }

        return bufferPool;
    }

    public void dropEmptyBuffers() {
        // peekBuffer(0) passes the size check at any length, then removes and recycles the leading
        // buffers that have nothing left to read.
        peekBuffer(0);    // 抛弃空缓存
    }

    public ByteBufferList(){
    	buffers = new BufferDeque<ByteBuffer>();
        order = ByteOrder.BIG_ENDIAN;
        length = 0;
    }
    
    public ByteBufferList(byte[] data) {
    	this();
    	
    	ByteBuffer buffer = ByteBuffer.wrap(data);
        this.append(buffer);
    }

    public final void addLength(int length) {
        if (this.size() >= 0) {
            this.length += length;
        }
    }
    
    /**
     * If the last buffer has room between its limit and capacity, the bytes are copied there and
     * the source goes to recycleBuffer; otherwise the buffer itself is queued. Example: last
     * buffer capacity 8192, limit 5000; 3000 appended bytes fit in the 3192 free bytes and are
     * copied.
     */
    public ByteBufferList append(ByteBuffer buffer) {
        if (buffer.remaining() <= 0) {
            recycleBuffer(buffer);
            return this;
        }
        
        addLength(buffer.remaining());
        if (buffers.size() > 0) {
            ByteBuffer last = buffers.getLast();
            if (last.capacity() - last.limit() >= buffer.remaining()) {
                // mark keeps the read position; the data is written after the old limit, the limit
                // is moved to the end of the new data, and reset restores the read position.
                last.mark();
                last.position(last.limit());
                last.limit(last.capacity());
                last.put(buffer);
                last.limit(last.position());
                last.reset();
                recycleBuffer(buffer);
                dropEmptyBuffers();
                return this;
            }
        }

        buffers.add(buffer);

        dropEmptyBuffers();
        return this;
    }

    public ByteBufferList appendAll(ByteBuffer... buffers) {
        for (ByteBuffer b: buffers) {
            this.append(b);
        }
        return this;
    }

    public ByteBufferList setOrder(ByteOrder order) {
        this.order = order;
        return this;
    }

    public void moveAllTo(ByteBufferList list) {
        int size = this.size();
        moveTo(list, size);
    }

    /**
     * Throws if fewer than count bytes are held. Buffers that fit are handed over whole; the
     * buffer that crosses the boundary has its first part copied into a pooled buffer and keeps
     * the rest here. Example: buffers of 5 and 10 bytes with count 8: the 5-byte buffer moves, 3
     * bytes are copied, and 7 bytes stay.
     */
    public void moveTo(ByteBufferList list, int count) {
        int read = 0;

        if (size() < count) {
            throw new IllegalArgumentException("length");
        }

        while (read < count) {
            ByteBuffer b = buffers.remove();
            int remaining = b.remaining();
            if (remaining == 0) {
                recycleBuffer(b);
                continue;
            }

            if (remaining + read <= count) {
                list.append(b);
                read += remaining;
            } else {
                int need = count - read;
                // obtainBuffer may return a larger buffer, so the limit is cut to need before
                // copying into the backing array at index 0.
                ByteBuffer subset = obtainBuffer(need);
                subset.limit(need);
                b.get(subset.array(), 0, need);
                list.append(subset);
                buffers.addFirst(b);
                break;
            }
        }
        this.length -= count;
    }

    
    public byte[] readAllBytes() {
        byte[] bytes = new byte[this.size()];
        this.readBytes(bytes);
        return bytes;
    }
    
    public void readBytes(byte[] data) {
        this.readBytes(data, 0, data.length);
    }

    /**
     * Copies across as many buffers as needed. A null data skips the bytes instead of copying
     * them, and each buffer is recycled as soon as it is drained.
     */
    public void readBytes(byte[] data, int offset, int length) {
        if (this.size() < length) {
            throw new IllegalArgumentException("length");
        }

        int remainingBytes = length;
        while (remainingBytes > 0) {
            ByteBuffer b = buffers.peek();

            int bytesToWrite = Math.min(b.remaining(), remainingBytes);
            if (data != null) {
                b.get(data, offset, bytesToWrite);
            } else {
                b.position(b.position()+bytesToWrite);
            }

            remainingBytes -= bytesToWrite;
            offset += bytesToWrite;

            if (b.remaining() == 0) {
                b = buffers.remove();
                recycleBuffer(b);
            }
        }
        this.length -= length;
    }

    /**
     * Hands over the buffers as they are, without recycling them; the caller owns them and the
     * list is left empty.
     */
    public ByteBuffer[] takeBuffers() {
        ByteBuffer[] ret = new ByteBuffer[buffers.size()];
        ret = buffers.toArray(ret);
        buffers.clear();
        length = 0;
        return ret;
    }

    public String readStringAndClear(Charset charset) {
        String s = readString(charset);
        clear();
        return s;
    }

    /**
     * Decodes each buffer separately and joins the results. Heap buffers are read directly from
     * their backing array at arrayOffset plus position, which leaves their position unchanged. A
     * null charset falls back to Charsets.DEFAULT_CHARSET.
     */
    public String readString(Charset charset) {
        if (charset == null) {
            charset = Charsets.DEFAULT_CHARSET;
        }
        StringBuilder builder = new StringBuilder();
        for (ByteBuffer b: buffers) {
            byte[] bytes;
            int offset;
            int length;
            if (b.isDirect()) {
                bytes = new byte[b.remaining()];
                offset = 0;
                length = b.remaining();
                b.duplicate().get(bytes);
            } else {
                bytes = b.array();
                offset = b.arrayOffset() + b.position();
                length = b.remaining();
            }
            builder.append(new String(bytes, offset, length, charset));
        }
        return builder.toString();
    }

    /**
     * Consumes a single byte and widens it to char; it does not read a two-byte char.
     */
    public char readChar() {
        char v = (char)peekBuffer(1).get();
        length--;
        return v;
    }
    
    public byte readByte() {
        byte v = peekBuffer(1).get();
        length--;
        return v;
    }
    
    /**
     * Returns a buffer whose first peekSize bytes are the next unread bytes, without consuming
     * them or changing length, and sets this list's byte order on it. If the head buffer is too
     * short, bytes from the front buffers are merged into one pooled buffer placed first. Example:
     * buffers of 2 and 6 bytes with peekSize 4: the first is fully copied and recycled, the second
     * goes back with 4 bytes left, and the merged buffer is placed in front.
     */
    public final ByteBuffer peekBuffer(int peekSize) {
        if (this.size() < peekSize) {
            throw new IllegalArgumentException("count : " + this.size() + "/" + peekSize);
        }

        ByteBuffer ret = buffers.peek();
        while (ret != null && !ret.hasRemaining()) {
            recycleBuffer(buffers.remove());
            ret = buffers.peek();
        }

        // When length matches the buffers, this is reached only for peekSize 0 on a list with no
        // unread bytes.
        if (ret == null) {
            return EMPTY_BUFFER;
        }

        if (ret.remaining() >= peekSize) {
            return ret.order(this.order);
        }

        ByteBuffer joined = obtainBuffer(peekSize);
        joined.limit(peekSize);
        byte[] bytes = joined.array();

        int offset = 0;
        ByteBuffer b = null;
        while (offset < peekSize) {
            b = buffers.remove();
            int toRead = Math.min(peekSize - offset, b.remaining());
            b.get(bytes, offset, toRead);
            offset += toRead;

            if (b.remaining() == 0) {
                recycleBuffer(b);
                b = null;
            }
        }

        // 最后一个缓存若仍有剩余数据则放回
        if (b != null && b.remaining() > 0) {
            buffers.addFirst(b);
        }

        buffers.addFirst(joined);

        return joined.order(this.order);
    }

    public boolean hasBytes() {
        return this.size() > 0;
    }

    public boolean isEmpty() {
        return this.length == 0;
    }

    public void clear() {
        while (buffers.size() > 0) {
            ByteBuffer b = buffers.remove();
            recycleBuffer(b);
        }
        this.length = 0;
    }

    public int size() {
        return this.length;
    }

    public ByteBuffer removeFirstBuffer() {
        ByteBuffer b = buffers.remove();
        this.length -= b.remaining();
        return b;
    }

    public int bufferCount() {
        return buffers.size();
    }

    public static final ByteBuffer EMPTY_BUFFER = ByteBuffer.allocate(0);
    /**
     * peekBuffer merges every unread byte into one front buffer, which is then removed. An empty
     * list returns the shared zero-capacity EMPTY_BUFFER.
     */
    public ByteBuffer readBuffer() {
        if (this.size() == 0) {
            return EMPTY_BUFFER;
        }
        peekBuffer(this.size());
        return removeFirstBuffer();
    }

    /**
     * If the first buffer's already-read space before its position is large enough, the new bytes
     * are written there and the position moves back; otherwise the buffer is queued in front.
     * Example: with the first buffer at position 10, prepending 4 bytes moves the position to 6
     * and writes bytes 6 to 9.
     */
    public void prepend(ByteBuffer buffer){
        if(buffer.remaining() <= 0){
            recycleBuffer(buffer);
            return ;
        }
        addLength(buffer.remaining());

        if(buffers.size() > 0){
            ByteBuffer last = buffers.getFirst();

            if(last.position() >= buffer.remaining()){
                last.position(last.position() - buffer.remaining());
                // The mark sits at the new start, so reset returns the position there after put
                // has advanced it.
                last.mark();
                last.put(buffer);
                last.reset();
                recycleBuffer(buffer);
                return;
            }
        }

        buffers.addFirst(buffer);
    }
}
