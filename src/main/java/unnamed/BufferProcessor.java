/*
 * Contract for a processor that is initialised, reads a source Buffer into a byte array, exposes
 * its Buffer, and is released.
 */
package unnamed;

public interface BufferProcessor {
    void init();

    int read(Buffer src, byte[] dst);

    Buffer getBuffer();

    void release();

    class Buffer {
        public byte[] data;
        public int length;

        /**
         * The new Buffer has capacity bytes of data, and its length starts at 0.
         */
        public static Buffer allocate(int capacity) {
            Buffer buffer = new Buffer();
            buffer.data = new byte[capacity];
            return buffer;
        }
    }
}
