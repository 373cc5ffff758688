/*
 * Hands out byte buffers from ByteBufferList, sized by a hint clamped to lie between minSize and
 * maxSize; setOffset stores double the bytes last used as the default hint for obtain().
 */
package unnamed;

import java.nio.ByteBuffer;

public class BufferAllocator {
    public int currentSize = 0;
    public int minSize = 4096;
    public final int maxSize = ByteBufferList.maxBufferSize;

    public BufferAllocator() {
    }

    public ByteBuffer obtain() {
        return obtain(currentSize);
    }

    public ByteBuffer obtain(int sizeHint) {
        // Example: with minSize 4096, a hint of 100 gives 4096, and any hint above maxSize gives
        // maxSize.
        int size = Math.min(Math.max(sizeHint, minSize), maxSize);
        return ByteBufferList.obtainBuffer(size);
    }

    public void setOffset(long bytesUsed) {
        this.currentSize = (int) bytesUsed * 2;
    }

    public int getMinSize() {
        return this.minSize;
    }

    public BufferAllocator setMinSize(int minSize) {
        this.minSize = Math.max(0, minSize);
        return this;
    }
}
