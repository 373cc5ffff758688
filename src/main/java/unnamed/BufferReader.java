/*
 * BufferProcessor that copies raw bytes out of a source buffer and exposes its own fixed 1024-byte
 * buffer; init and release do nothing.
 */
package unnamed;

public class BufferReader implements BufferProcessor {
    public BufferProcessor.Buffer buffer = BufferProcessor.Buffer.allocate(1024);

    public BufferReader() {
    }

    @Override
    public void init() {
    }

    @Override
    public int read(BufferProcessor.Buffer src, byte[] dst) {
        // Copies src.length bytes from the start of src.data, so dst must be at least that long.
        int size = src.length;
        System.arraycopy(src.data, 0, dst, 0, size);
        return size;
    }

    @Override
    public BufferProcessor.Buffer getBuffer() {
        return this.buffer;
    }

    @Override
    public void release() {
    }
}
