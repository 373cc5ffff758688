package unnamed;

/**
 * A step in a chain of byte filters; next is the step after this one.
 */
public abstract class ByteFilter {
    public ByteFilter next;

    public ByteFilter(ByteFilter next) {
        this.next = next;
    }

    public abstract void write(byte[] data);

    public abstract byte[] takeBytes(byte[] dest);
}
